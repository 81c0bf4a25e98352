/*
 * Acts only on onActivityStarted; the other lifecycle callbacks are empty. When activity auto
 * tracking is on in AppModule.config, each started activity becomes a track request carrying the
 * current everId plus the activity's tracker params. That request goes to the receiver with a flag
 * that is true only while general auto tracking is on and the user has not opted out.
 */
package ralralio.android.sdk.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ralralio.android.sdk.RalraLio
import ralralio.android.sdk.data.entity.DataAnnotationClass
import ralralio.android.sdk.extension.getTrackerParams
import ralralio.android.sdk.extension.toTrackRequest
import ralralio.android.sdk.module.AppModule
import ralralio.android.sdk.module.InteractorModule

/**
 * Reports each started activity to [lifecycleReceiver] as a [DataAnnotationClass] when activity
 * auto tracking is configured; tracking is enabled while auto tracking is on and not opted out.
 */
internal class AppState<T> : Application.ActivityLifecycleCallbacks {
    var lifecycleReceiver: LifecycleReceiver? = null

    override fun onActivityStarted(activity: Activity) {
        val config = AppModule.config
        // Started activities are dropped, not queued, until a receiver is attached.
        val receiver = lifecycleReceiver ?: return
        if (!config.activityAutoTracking) return
        receiver.onLifecycleEventReceived(
            DataAnnotationClass(activity.toTrackRequest(everId = RalraLio.instance.everId), activity.getTrackerParams()),
            config.autoTracking && !InteractorModule.sessions.isOptOut
        )
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
