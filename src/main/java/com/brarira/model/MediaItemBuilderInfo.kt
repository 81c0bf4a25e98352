/*
 * Bundles a stream URL, its DrmInfo and an advUrl; transform builds one and uses an empty advUrl
 * when none is passed.
 */
package com.brarira.model

data class MediaItemBuilderInfo(val url: String, val drmInfo: DrmInfo, val advUrl: String) {
    companion object {
        fun transform(
            uri: String,
            drmInfo: DrmInfo,
            advUri: String = ""
        ): MediaItemBuilderInfo =
            MediaItemBuilderInfo(uri, drmInfo, advUri)
    }
}
