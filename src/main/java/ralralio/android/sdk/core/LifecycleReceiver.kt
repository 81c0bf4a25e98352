package ralralio.android.sdk.core

/**
 * Receives the screens AppState reports.
 */
internal interface LifecycleReceiver {
    fun onLifecycleEventReceived(event: Any, trackingEnabled: Boolean)
}
