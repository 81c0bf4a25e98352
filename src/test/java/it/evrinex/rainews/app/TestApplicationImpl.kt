package it.evrinex.rainews.app

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import com.google.firebase.FirebaseApp
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.TestLifecycleApplication
import standin.react.JsCalls
import java.lang.reflect.Method

/**
 * Robolectric runs the manifest's ApplicationImpl through this subclass (its "Test" name). As Android does, it
 * creates the manifest's content providers (androidx.startup, Firebase) before onCreate, which Robolectric leaves
 * out. Each test is a new process to the app, but Robolectric keeps static state for the whole run: after each test
 * the process-wide singletons the app uses (Koin, Firebase, androidx.startup, the process lifecycle) are reset as a
 * new process would have them, and the JS stand-in's record starts empty.
 */
class TestApplicationImpl : ApplicationImpl(), TestLifecycleApplication {
    override fun onCreate() {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .sortedByDescending { it.initOrder }
            .forEach { Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority) }
        super.onCreate()
    }

    override fun beforeTest(method: Method?) = JsCalls.calls.clear()
    override fun prepareTest(test: Any?) = Unit
    override fun afterTest(method: Method?) {
        stopKoin()
        FirebaseApp.clearInstancesForTest()
        Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches")
            .apply { isAccessible = true }.invoke(null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val process = ProcessLifecycleOwner.get()
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(process, value)
        }
    }
}
