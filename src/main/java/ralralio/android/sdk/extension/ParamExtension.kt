package ralralio.android.sdk.extension

import ralralio.android.sdk.TrackParams

/**
 * Numbered parameters as tracking keys: {1: "a"} with prefix "cg" gives {"cg1": "a"}.
 */
internal fun Map<Int, String>.withPrefix(prefix: String): Map<String, String> = mapKeys { "$prefix${it.key}" }

/**
 * The annotation's parameters as tracking keys and values.
 */
internal fun Array<TrackParams>.toParam(): Map<String, String> = associate { it.paramKey to it.paramVal }
