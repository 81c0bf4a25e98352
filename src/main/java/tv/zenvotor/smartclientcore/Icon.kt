package tv.zenvotor.smartclientcore

import android.net.Uri
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

/**
 * Contains details for an Icon element of a VAST Extension
 *
 * @see Tracker
 */
data class Icon (
		/**
		 * An alternative text for the icon
		 */
		val altText: String,
		/**
		 * The technology required to play the resource.
		 */
		val apiFramework: String,
		/**
		 * The click-through URL of the icon.
		 */
		val clickThroughURL: Uri,
		/**
		 * An array of clickTracker(s) belonging to that Icon
		 */
		val clickTracker: Array<Tracker>,
		/**
		 * An array of creativeView tracker(s) belonging to that Icon
		 */
		val creativeViewTracker: Array<Tracker>,
		/**
		 * Display duration of the icon
		 */
		val duration: String,
		/**
		 * Flag set to true/false if an Icon has a creative (image / HTML resource)
		 */
		val hasCreative: Boolean,
		/**
		 * Height value of an Icon in pixels.
		 */
		val height: Number,
		/**
		 * A text description for the icon.
		 */
		val hoverText: String,
		/**
		 * The Icon's click-through URL template
		 */
		val iconClickThroughURLTemplate: String,
		/**
		 * An array of the Icon's iconClickTrackingURLTemplates
		 */
		val iconClickTrackingURLTemplates: Array<Tracker>,
		/**
		 * Tracking event (impression) for the Icon
		 */
		val iconViewTrackingURLTemplate: Array<Tracker>,
		val offset: Number,
		/**
		 * The program the icon belongs to
		 */
		val program: String,
		/**
		 * Display ratio for the Icon
		 */
		val pxratio: Any,
		/**
		 * Resources of the Icon
		 */
		val resources: Array<Any>,
		val staticResource: String,
		/**
		 * Type of the icon resource
		 */
		val type: String,
		/**
		 * Width value of an Icon in pixels.
		 */
		val width: Number,
		/**
		 * Which corner of the video screen to load the Icon
		 */
		val xPostion: String,
		/**
		 * Position where the Icon appears in the container using the upper left pixel position of the icon as
		 * the reference point
		 */
		val yPosition: String
) : JSONConvertible
