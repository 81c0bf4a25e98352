package tv.zenvotor.smartclientcore

import com.google.gson.annotations.SerializedName

/**
 * All values of [EVENT].
 */
@Generated
val EVENTS: Array<EVENT>
  get() = EVENT.values()

/**
 * Ad slot events of the core. The @SerializedName value is the name the page sends the event under
 * (AdEvent.type) and the name listeners are registered with on the Bridge.
 */
enum class EVENT {
  @SerializedName("AdSlotStart") ON_AD_SLOT_START,
  @SerializedName("AdSlotStarted") ON_AD_SLOT_STARTED,
  @SerializedName("AdSlotComplete") ON_AD_SLOT_COMPLETE,
  @SerializedName("AdSlotFinished") ON_AD_SLOT_FINISHED,
  @SerializedName("AdStart") ON_AD_START,
  @SerializedName("AdImpression") ON_AD_IMPRESSION,
  @SerializedName("AdCreativeView") ON_AD_CREATIVE_VIEW,
  @SerializedName("AdPlaying") ON_AD_PLAYING,
  @SerializedName("AdPaused") ON_AD_PAUSED,
  @SerializedName("AdFirstQuartile") ON_AD_FIRST_QUARTILE,
  @SerializedName("AdMidPoint") ON_AD_MID_POINT,
  @SerializedName("AdThirdQuartile") ON_AD_THIRD_QUARTILE,
  @SerializedName("AdFinished") ON_AD_FINISHED,
  @SerializedName("AdSkipped") ON_AD_SKIPPED,
  @SerializedName("AdSkippableStateChange") ON_AD_SKIPPABLE_STATE_CHANGE,
  @SerializedName("AdVolumeChanged") ON_AD_VOLUME_CHANGED,
  @SerializedName("AdClicked") ON_AD_CLICKED,
  @SerializedName("AdError") ON_AD_ERROR,
  @SerializedName("NonLinearDetected") ON_NONLINEAR_DETECTED,
  @SerializedName("VerificationDetected") ON_VERIFICATION_DETECTED
}
