package ralralio.android.sdk.module

import android.app.Application

/**
 * The application RalraLio's init was given.
 */
internal object LibraryModule {
    lateinit var application: Application
}
