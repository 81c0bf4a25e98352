package ralralio.android.sdk

import android.content.Context
import ralralio.android.sdk.core.RalraLioImpl
import ralralio.android.sdk.data.model.ExtraInformation
import ralralio.android.sdk.events.ActionEvent
import ralralio.android.sdk.events.MediaEvent
import ralralio.android.sdk.events.PageViewEvent

/**
 * The SDK's entry point: one instance per process. Events are cached in the SDK's database and sent
 * by its scheduled work, or at once by [sendRequestsNowAndClean].
 */
abstract class RalraLio {

    /**
     * Every call replaces the configuration; the later one wins.
     */
    abstract fun init(context: Context, configuration: RalraLioConfiguration)
    abstract fun trackPage(event: PageViewEvent)
    abstract fun trackMedia(event: MediaEvent)
    abstract fun trackAction(event: ActionEvent)
    abstract fun trackCustomEvent(eventName: String, trackingParams: Map<String, String>)
    abstract fun sendRequestsNowAndClean()
    abstract val extraInformation: ExtraInformation
    abstract val everId: String?

    companion object {
        @get:JvmName("instance")
        val instance: RalraLio
            get() = RalraLioImpl.instance

        fun getInstance(): RalraLio = instance
    }
}
