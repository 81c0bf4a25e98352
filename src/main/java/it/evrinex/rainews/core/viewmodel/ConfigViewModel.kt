package it.evrinex.rainews.core.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.modules.core.utils.config.ConfigProvider
import app.modules.core.utils.model.config.AppConfig

/** Hands the screens the config of the registry's repository. */
class ConfigViewModel : ViewModel() {
    private val config = MutableLiveData<AppConfig>()
    val configLiveData: LiveData<AppConfig> = config

    /** Emits the config the repository has now (stored or bundled). */
    fun load(context: Context) = emit()

    /** Emits the config the repository has just fetched. */
    fun refreshConfig(context: Context) = emit()

    private fun emit() {
        ConfigProvider.current()?.let { config.value = it }
    }
}
