/*
 * Concrete application that is also the React Native host owner. One DefaultReactNativeHost is
 * built at construction and returned by getReactNativeHost. The onAppStarted hook initialises
 * SoLoader and Flipper only after AbstractApplication's shared startup in onCreate has finished.
 */
package it.evrinex.rainews.app

import com.brarira.BrariraPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.norbelia.BuildConfig
import com.norbelia.ReactNativeFlipper
import com.selrono.SelroNoPackage
import com.telrevio.ReactNativeTelreVioPackage
import com.zenvotor.ZenvotorPackage
import it.evrinex.rainews.AbstractApplication

open class ApplicationImpl : AbstractApplication(), ReactApplication {
    private val mReactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {
        // Developer support follows the build's debug flag.
        override fun getUseDeveloperSupport() = BuildConfig.DEBUG

        // A new list of packages is built on every call, so each caller gets fresh package
        // instances.
        override fun getPackages(): List<ReactPackage> = listOf(
            MainReactPackage(),
            ReactNativeTelreVioPackage(),
            BrariraPackage(),
            ZenvotorPackage(),
            SelroNoPackage()
        )

        override fun getJSMainModuleName() = "index"

        override val isNewArchEnabled: Boolean = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED

        override val isHermesEnabled: Boolean = BuildConfig.IS_HERMES_ENABLED
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

    override fun onAppStarted() {
        //Here goes transversal startup code
        SoLoader.init(this, false)
        // This runs after SoLoader.init, and reactNativeHost is the Kotlin property for
        // getReactNativeHost, so Flipper gets the instance manager of this same host.
        ReactNativeFlipper.initializeFlipper(this, reactNativeHost.reactInstanceManager)
    }
}
