package it.evrinex.rainews

import it.evrinex.rainews.core.viewmodel.ConfigViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val appModules: List<Module> = listOf(module { viewModel { ConfigViewModel() } })

/** Room for what a build variant adds. */
val appModuleExtra: Module = module { }
