/*
 * Holds content metadata as a plain value object with no logic; the generated equals, hashCode and
 * copy cover all twenty fields.
 */
package com.selrono.comscore.model

/**
 * Every field except labels is nullable, so an absent value is null; labels must always be
 * supplied, possibly as an empty map.
 */
data class ComscoreContentMetadata(
    val mediaType: Int?,
    val uniqueId: String?,
    val length: Int?,
    val dictionaryClassificationC3: String?,
    val dictionaryClassificationC4: String?,
    val dictionaryClassificationC6: String?,
    val stationTitle: String?,
    val stationCode: String?,
    val publisherName: String?,
    val programTitle: String?,
    val programId: String?,
    val episodeTitle: String?,
    val episodeId: String?,
    val episodeSeasonNumber: String?,
    val episodeNumber: String?,
    val timeOfProduction: ComscoreTimeOfProduction?,
    val dateOfTvAiring: ComscoreDateOfTvAiring?,
    val distributionModel: Int?,
    val labels: Map<String, String>,
    val mediaFormat: Int?
)
