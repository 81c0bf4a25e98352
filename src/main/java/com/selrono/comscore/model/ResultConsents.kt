/*
 * Groups three non-null string lists; its toString drops the generated class-name wrapper.
 */
package com.selrono.comscore.model

data class ResultConsents(
    val purpose: List<String>,
    val vendor: List<String>,
    val specialFeature: List<String>
){
    override fun toString(): String {
        return "purpose=$purpose, vendor=$vendor, specialFeature=$specialFeature"
    }
}
