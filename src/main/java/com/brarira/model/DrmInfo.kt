/*
 * Models DRM setup for a media item as one of three cases: a Nagra token, a map of query
 * parameters, or no DRM. Both DRM cases default to ExoPlayer's Widevine UUID and a shared user
 * agent.
 */
package com.brarira.model

import com.google.android.exoplayer2.C
import java.util.UUID

sealed class DrmInfo {
    data class NagraDrm(
        val licenseUrl: String,
        val token: String,
        val uuid: UUID = DRM_UUID,
        val userAgent: String = DRM_USER_AGENT,
    ) : DrmInfo()

    data class QueryParamDrm(
        val licenseUrl: String,
        val param: Map<String, String>,
        val uuid: UUID = DRM_UUID,
        val userAgent: String = DRM_USER_AGENT
    ) : DrmInfo()

    object NoDrm : DrmInfo()
}

internal const val DRM_USER_AGENT = "evrinex"

internal val DRM_UUID: UUID = C.WIDEVINE_UUID

const val NAGRA = "nagra";
