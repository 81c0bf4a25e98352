/*
 * Inflates layout main and resolves its views once, splitting those of the included toolbar and
 * content layouts into Toolbar and Content. Each lookup searches only that holder's root, so
 * homeButton, present in both, resolves separately in each. A missing id makes construction fail
 * with a NullPointerException.
 */
package app.modules.ui.main.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import it.evrinex.android.rainews.R

/** The views of layout `main`: its included `toolbar` and `content` layouts. */
class MainBinding private constructor(val root: View, val toolbar: Toolbar, val content: Content) {
    class Toolbar(val root: View) {
        val backButton: View = root.findViewById(R.id.backButton)
        val homeButton: View = root.findViewById(R.id.homeButton)
        val logoView: View = root.findViewById(R.id.logoView)
        val titleTab: View = root.findViewById(R.id.titleTab)
        val titleView: TextView = root.findViewById(R.id.titleView)
        val subtitleView: TextView = root.findViewById(R.id.subtitleView)
        val searchButton: View = root.findViewById(R.id.searchButton)
    }

    class Content(val root: View) {
        val webView: WebView = root.findViewById(R.id.webView)
        val shareButton: View = root.findViewById(R.id.shareButton)
        val menuButton: View = root.findViewById(R.id.menuButton)
        val homeButton: View = root.findViewById(R.id.homeButton)
        val sectionButton: View = root.findViewById(R.id.sectionButton)
        val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
        val errorView: View = root.findViewById(R.id.errorView)
    }

    companion object {
        fun inflate(inflater: LayoutInflater): MainBinding {
            // No parent is passed, so the root's own layout_ attributes are not applied;
            // BaseWebActivity attaches the root through setContentView.
            val root = inflater.inflate(R.layout.main, null)
            return MainBinding(root, Toolbar(root.findViewById(R.id.toolbar)), Content(root.findViewById(R.id.content)))
        }
    }
}
