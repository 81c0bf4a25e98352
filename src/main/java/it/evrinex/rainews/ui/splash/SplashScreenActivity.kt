package it.evrinex.rainews.ui.splash

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import com.norbelia.BuildConfig
import it.evrinex.android.rainews.R
import it.evrinex.android.rainews.databinding.SplashScreenBinding
import app.modules.core.remoteconfig.CacheRef
import app.modules.core.remoteconfig.CacheRegistry
import app.modules.core.remoteconfig.LazyRepository
import app.modules.core.utils.model.config.AppConfig
import it.evrinex.rainews.core.viewmodel.ConfigViewModel
import it.evrinex.rainews.ui.main.MainActivity
import it.evrinex.rainews.ui.tgr.TGrActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Locale

/**
 * This activity is shown while loading the config.
 * The loading progress is shown by a loading animation overlay in the view.
 *
 * In case of a loading error, the progress overlay disappears and a retry button appears.
 */
class SplashScreenActivity : AppCompatActivity() {
    /** This view model is prepared to interact with the remote configuration repository. */
    private val viewModel: ConfigViewModel by viewModel()

    /** View binding property to interact with the view on screen. */
    private lateinit var binding: SplashScreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation =
            if (resources.getBoolean(R.bool.tablet_mode)) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)

        binding = SplashScreenBinding.inflate(layoutInflater).also {
            setContentView(it.root)
            it.versionNameTW.text =
                it.versionNameTW.resources.getString(R.string.app_version, BuildConfig.VERSION_NAME)

            // Non-prod flavors also show the version code next to the version name.
            if (BuildConfig.FLAVOR != "prod") {
                it.versionNameTW.append(
                    it.versionNameTW.resources.getString(
                        R.string.app_version_code,
                        BuildConfig.VERSION_CODE
                    )
                )
            }

            // Retry loading the remote config
            it.retryButton.setOnClickListener {
                // Hide retry and show progress before fetching; the error callback reverses both.
                binding.retryButton.visibility = View.GONE
                binding.progress.visibility = View.VISIBLE
                fetchRemoteConfig()
            }
        }
        val notificationManager = NotificationManagerCompat.from(this)
        var areNotificationsEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            areNotificationsEnabled = notificationManager.areNotificationsEnabled()
        } else {
            val appOps: AppOpsManager = this.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val appInfo: ApplicationInfo = this.applicationInfo
            val pkg = this.applicationContext.packageName
            val uid: Int = appInfo.uid
            try {
                // Before API 24 there is no public notification check, so the hidden
                // checkOpNoThrow is reached by reflection; any failure leaves the flag at true.
                val appOpsClass = Class.forName(AppOpsManager::class.java.name)
                val checkOpNoThrowMethod: Method =
                    appOpsClass.getMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                val opPostNotificationValue: Field = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
                // OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored
                // and the field's own value is read.
                val value: Int = opPostNotificationValue.get(Int::class.javaObjectType)!! as Int
                areNotificationsEnabled = checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED

            } catch (e: Exception) {
                // Notifications are considered enabled when the check is not possible
            }

        }
        if (!areNotificationsEnabled) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions load
            // straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The config loads once the permission dialog closes, whether the permission was
                // granted or denied; registering here in onCreate keeps it before the STARTED
                // state that registerForActivityResult requires.
                registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                    loadConfigAndObserve()
                }.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                loadConfigAndObserve()
            }

        } else {
            loadConfigAndObserve()
        }
    }

    override fun onResume() {
        super.onResume()
        Looper.myLooper()?.also {
            // Runs on every resume, 1.2 s later on the main looper, so returning to this screen
            // fetches the remote config again.
            Handler(it).postDelayed({ fetchRemoteConfig() }, 1200L)
        }
    }


    /**
     * Effective loading and, after that, observe the loading live data and navigate to main
     *
     */
    private fun loadConfigAndObserve() {
        // Invoke load
        viewModel.load(this)
        // Observe on the view model LiveData and go to the next activity
        viewModel.configLiveData.observe(this) {
            // Fires on each configLiveData emission; the incoming deep link and notification URL
            // are passed on before this screen closes.
            navigateToNext(intent.dataString, intent.getStringExtra("notificationUrl"))
            finish()
        }
    }

    /**
     * Fetch the remote [AppConfig]; on failure the retry button is shown
     */
    private fun fetchRemoteConfig() {
        val success: () -> Unit = {
            // Log a debugging message to the terminal
            Timber.d("Remote configuration fetch")
            viewModel.refreshConfig(this)
        }
        val error = {
            // Log an error message the terminal
            Timber.e("Error while fetching remote configuration")
            // Give back status and change to retry state
            binding.progress.visibility = View.GONE
            binding.retryButton.visibility = View.VISIBLE
        }
        // Use the cached config repository, creating and caching it when missing
        val key = AppConfig::class.java.simpleName.lowercase(Locale.getDefault())
        // The key is the lowercased class name of AppConfig, the same key navigateToNext reads
        // from the registry.
        val cached = CacheRegistry.cache?.get(key)
        if (cached != null) {
            // A cached entry gets fresh callbacks, so success and error refer to this activity
            // instance.
            cached.setCallbacks(success, error)
            cached.fetch()
            return
        }
        val repository = LazyRepository(AppConfig::class.java, CacheRegistry.logger)
        // Without a registry cache, a new repository is built on every fetch and never stored.
        if (CacheRegistry.cache != null) {
            CacheRegistry.logger?.log(1, "$key object not cached. Adding now")
            CacheRegistry.cache!!.put(key, repository)
        }
        repository.setCallbacks(success, error)
        repository.fetch()
    }

    /**
     * Navigate to the next activity in the chain
     */
    private fun navigateToNext(mainUrl: String?, notificationUrl: String?) {

        var tgrUrl: String? = null
        // A deep link routes to TGrActivity only when it contains the configured baseUrl followed
        // by "/tgr"; any other link, or none, goes to MainActivity.
        if (mainUrl != null) {
            val key = AppConfig::class.java.simpleName.lowercase(Locale.getDefault())
            var entry: CacheRef<*>? = CacheRegistry.cache?.get(key)
            if (entry == null) {
                entry = LazyRepository(AppConfig::class.java, CacheRegistry.logger)
                if (CacheRegistry.cache != null) {
                    CacheRegistry.logger?.log(1, "$key object not cached. Adding now")
                    CacheRegistry.cache!!.put(key, entry)
                }
            }
            // Navigation follows a config emission, so a config is expected here; a null config
            // makes the !! below throw.
            val config = entry.get() as AppConfig?
            if (mainUrl.contains("${config!!.baseUrl}/tgr")) {
                tgrUrl = mainUrl
            }
        }
        if (tgrUrl != null) {
            // Launch the activity
            Intent(this, TGrActivity::class.java).also {
                it.data = tgrUrl.toUri()
                startActivity(it)
            }
        } else {
            // Launch the activity
            Intent(this, MainActivity::class.java).also {
                mainUrl?.let { url -> it.data = url.toUri() }
                // An empty notification URL is not forwarded.
                if (!notificationUrl.isNullOrEmpty()) {
                    it.putExtra("notificationUrl", notificationUrl)
                }
                startActivity(it)
            }
        }

    }
}
