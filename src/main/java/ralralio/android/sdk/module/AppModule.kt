/*
 * Holds process-wide singletons: the config and logger set at init, plus dispatchers, shared
 * preferences and app state created when the object is first used.
 */
package ralralio.android.sdk.module

import kotlinx.coroutines.Dispatchers
import ralralio.android.sdk.Config
import ralralio.android.sdk.Logger
import ralralio.android.sdk.core.AppState
import ralralio.android.sdk.data.RalraLioSharedPrefs
import ralralio.android.sdk.data.entity.DataAnnotationClass
import ralralio.android.sdk.util.CoroutineDispatchers

/**
 * The configuration and logger are set by RalraLio's init.
 */
internal object AppModule {
    lateinit var config: Config
    lateinit var logger: Logger
    /**
     * Only config is checked, so logger may still be unset when this is true. Reading either
     * lateinit before it is set throws UninitializedPropertyAccessException.
     */
    val isInitialized get() = ::config.isInitialized
    val dispatchers = CoroutineDispatchers(Dispatchers.Main, Dispatchers.Default, Dispatchers.IO)
    val ralraLioSharedPrefs = RalraLioSharedPrefs()
    val appState = AppState<DataAnnotationClass>()
}
