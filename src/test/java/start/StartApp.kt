package start

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (not part of the test run): Robolectric creates the Application named in the
 * manifest, then the launcher activity the manifest declares, and this prints what started.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    println("Application started: ${app.javaClass.name}")
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    val launcher = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo.name
    val activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(android.app.Activity::class.java), launch)
      .setup().get()
    shadowOf(android.os.Looper.getMainLooper()).idle()
    println("Launcher started: ${activity.javaClass.name}, resumed=${!activity.isFinishing}")
    val context = testsupport.ReactHost.context()
    println("React packages: ${testsupport.ReactHost.manager.packages.map { it.javaClass.simpleName }}")
    println("Native modules: ${context.catalystInstance.nativeModules.map { it.name }.sorted()}")
    println("Calls into JS (stand-in): ${standin.react.JsCalls.calls}")
  }
}
