package it.evrinex.rainews.app

import android.content.ContentProvider
import android.content.pm.PackageManager
import com.google.firebase.FirebaseApp
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.TestLifecycleApplication
import standin.react.JsCalls
import java.lang.reflect.Method

/**
 * Robolectric runs the manifest's ApplicationImpl through this subclass (its "Test" name). As Android does, it
 * creates the manifest's content providers (androidx.startup, Firebase) before onCreate, which Robolectric leaves
 * out; each test gets a new Application, so the Koin and Firebase that the previous one started are stopped after
 * each test, and the JS stand-in's record starts empty.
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
    }
}
