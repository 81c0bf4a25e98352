/*
 * Holds ad metadata that setAdvertisingMetadata converts into an AdvertisementMetadata.
 */
package com.selrono.comscore.model

data class ComscoreAdvertisingMetadata (
    val mediaType: Int?,
    val relatedContentMetadata: ComscoreContentMetadata?,
    val uniqueId: String?,
    val length: Int?,
)
