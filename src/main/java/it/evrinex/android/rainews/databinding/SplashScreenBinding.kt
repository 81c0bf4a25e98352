/*
 * Inflates layout splash_screen without a parent. Its version label, retry button and progress
 * view are resolved in property initializers, so a missing id fails as soon as the binding is
 * built.
 */
package it.evrinex.android.rainews.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import it.evrinex.android.rainews.R

/** The views of layout `splash_screen`. */
class SplashScreenBinding private constructor(val root: View) {
    val versionNameTW: TextView = root.findViewById(R.id.versionNameTW)
    val retryButton: View = root.findViewById(R.id.retryButton)
    val progress: View = root.findViewById(R.id.progress)

    companion object {
        fun inflate(inflater: LayoutInflater) = SplashScreenBinding(inflater.inflate(R.layout.splash_screen, null))
    }
}
