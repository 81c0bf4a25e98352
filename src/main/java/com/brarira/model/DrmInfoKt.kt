@file:JvmName("DrmInfoKt")

package com.brarira.model

import com.google.android.exoplayer2.C
import java.util.UUID

internal const val DRM_USER_AGENT = "evrinex"

/**
 * Default scheme UUID for both DrmInfo variants; each may override it.
 */
internal val DRM_UUID: UUID = C.WIDEVINE_UUID

const val NAGRA = "nagra";
