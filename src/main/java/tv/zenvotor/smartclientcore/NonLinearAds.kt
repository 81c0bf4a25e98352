/*
 * Describes a non-linear ad as an immutable, JSON-convertible value carrying its normal and
 * expanded sizes, scaling flags, click-through target, click trackers, creative trackers and
 * renderable resources.
 */
package tv.zenvotor.smartclientcore

import android.net.Uri
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

/**
 * Since adParameters is typed Any, nothing in this class constrains its shape, and the size fields
 * accept any Number subtype.
 */
data class NonLinearAds (
    val apiFramework: String,
    val adParameters: Any,
    val clickThroughURL: Uri,
    val clickTracker: Array<Map<String, String>>,
    val creativeTrackers: Map<String, Array<Tracker>>,
    val height: Number,
    val id: String,
    val expandedHeight: Number,
    val expandedWidth: Number,
    val maintainAspectRation: Boolean,
    val minSuggestedDuration: String,
    val resources: Array<NonLinearResource>,
    val scalable: Boolean,
    val width: Number,
) : JSONConvertible
