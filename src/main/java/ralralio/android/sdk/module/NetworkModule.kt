package ralralio.android.sdk.module

import androidx.work.Configuration
import androidx.work.WorkManager
import ralralio.android.sdk.api.datasource.RaiBEService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object NetworkModule {

    /**
     * The app's manifest has no WorkManager initializer: it is initialised here when needed.
     */
    val workManager: WorkManager
        get() {
            if (!WorkManager.isInitialized()) {
                WorkManager.initialize(LibraryModule.application, Configuration.Builder().build())
            }
            return WorkManager.getInstance(LibraryModule.application)
        }

    /**
     * Its only call takes an absolute URL; Retrofit still needs a base URL, never called.
     */
    val raiBEService: RaiBEService by lazy {
        Retrofit.Builder()
            .baseUrl("http://localhost/")
            .client(AppModule.config.okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RaiBEService::class.java)
    }
}
