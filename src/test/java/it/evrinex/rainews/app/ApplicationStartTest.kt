/*
 * Checks that the app starts under Robolectric as it would on a device. The manifest's application
 * class runs, Koin serves the config view model, and the app config cache is filled with the home
 * URL. The breaking news notification channel exists, and the React host lists its packages and
 * creates a native module by name.
 */
package it.evrinex.rainews.app

import android.app.NotificationManager
import android.content.Context
import app.modules.core.remoteconfig.CacheRegistry
import app.modules.core.utils.config.ConfigProvider
import com.brarira.BrariraPackage
import com.facebook.react.shell.MainReactPackage
import com.selrono.SelroNoPackage
import com.telrevio.ReactNativeTelreVioModule
import com.telrevio.ReactNativeTelreVioPackage
import com.zenvotor.ZenvotorPackage
import it.evrinex.rainews.core.viewmodel.ConfigViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.ReactHost

@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {
    @Test
    fun manifestApplicationStartsKoinConfigAndChannel() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric runs TestApplicationImpl, a subclass of ApplicationImpl, so this check holds
        // for the manifest's class.
        assertTrue(app is ApplicationImpl)
        assertTrue(GlobalContext.get().get<ConfigViewModel>() is ConfigViewModel)
        assertTrue(CacheRegistry.cache!!.get("appconfig") != null)
        assertEquals("https://www.example.com", ConfigProvider.current()!!.homeUrl)
        val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel("1")
        assertEquals("Breaking news", channel.name)
    }

    @Test
    fun reactHostListsThePackagesAndCreatesTheirModules() {
        val packages = ReactHost.manager.packages.map { it.javaClass }
        assertTrue(packages.containsAll(listOf(MainReactPackage::class.java, ReactNativeTelreVioPackage::class.java,
            SelroNoPackage::class.java, BrariraPackage::class.java, ZenvotorPackage::class.java)))
        // Looked up by its registered name through the catalyst instance, so this also shows that
        // the package creates the module.
        val module = ReactHost.context().catalystInstance.getNativeModule(ReactNativeTelreVioModule.NAME)
        assertTrue(module is ReactNativeTelreVioModule)
    }
}
