package testsupport

import android.app.Activity
import android.os.Looper
import android.view.View
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIImplementation
import com.facebook.react.uimanager.UIManagerModule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.react.JsCalls

/** The app's React Native host as a test uses it (the JS side is the stand-in in stubs/robolectric). */
object ReactHost {
  val manager: ReactInstanceManager
    get() = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager

  /** The app's React context; starts it the way the launcher's React root view does when it does not exist yet. */
  fun context(): ReactApplicationContext {
    if (manager.currentReactContext == null && !manager.hasStartedCreatingInitialContext()) {
      manager.createReactContextInBackground()
    }
    repeat(1000) {
      shadowOf(Looper.getMainLooper()).idle()
      manager.currentReactContext?.let { return it as ReactApplicationContext }
      Thread.sleep(5)
    }
    error("The React context did not start")
  }

  /** The payloads of every RCTDeviceEventEmitter.emit(event, payload) JS received, in order. */
  fun emitted(event: String): List<Any?> = synchronized(JsCalls.calls) {
    JsCalls.calls.filter { it.module == "RCTDeviceEventEmitter" && it.method == "emit" && it.args[0] == event }
      .map { it.args.getOrNull(1) }
  }

  /**
   * Creates the view [viewName] with [tag] as React Native's UI manager does when JS renders it (through its
   * native view hierarchy, so that UIManagerModule.resolveView(tag) finds it).
   */
  fun createView(tag: Int, viewName: String, activity: Activity? = null): View {
    val context = context()
    val uiImplementation = context.getNativeModule(UIManagerModule::class.java)!!.uiImplementation
    val queue = UIImplementation::class.java.getDeclaredMethod("getUIViewOperationQueue")
      .apply { isAccessible = true }.invoke(uiImplementation)
    val hierarchy = queue.javaClass.getDeclaredMethod("getNativeViewHierarchyManager")
      .apply { isAccessible = true }.invoke(queue) as com.facebook.react.uimanager.NativeViewHierarchyManager
    hierarchy.createView(ThemedReactContext(context, activity ?: context), tag, viewName, null)
    return hierarchy.resolveView(tag)
  }
}
