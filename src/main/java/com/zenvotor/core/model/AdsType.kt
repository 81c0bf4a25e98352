/*
 * Break positions of an ad, plus INIT and ERROR states.
 */
package com.zenvotor.core.model

enum class AdsType {
    PRE,
    POST,
    MID,
    INIT,
    ERROR
}
