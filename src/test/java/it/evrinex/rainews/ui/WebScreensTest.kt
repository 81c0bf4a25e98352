/*
 * Checks the main and regional web screens under Robolectric. Each screen is launched with an
 * optional link as intent data. The test then reads what the WebView last loaded and the toolbar's
 * texts and visibilities, and drives the WebViewClient and buttons by hand. A link is either kept
 * in the WebView, handed to the other screen (which finishes the current one) or opened outside
 * the app. The menu helpers read the popup shown by the last tap and list its item titles.
 */
package it.evrinex.rainews.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import it.evrinex.android.rainews.R
import it.evrinex.rainews.ui.main.MainActivity
import it.evrinex.rainews.ui.tgr.TGrActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebScreensTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun <T : android.app.Activity> launch(type: Class<T>, url: String? = null) =
    Robolectric.buildActivity(type, Intent(app, type).apply { url?.let { data = Uri.parse(it) } }).setup().get()

  private val android.app.Activity.webView get() = findViewById<WebView>(R.id.webView)
  private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
  private fun android.app.Activity.visibility(id: Int) = findViewById<View>(id).visibility
  /** The menu that the last tap showed. */
  private fun shownMenu() = shadowOf(app).latestPopupWindow.contentView as ListView
  /**
   * Reads the titles straight from the adapter in order, so the list matches the menu as shown.
   */
  private fun ListView.names() = List(adapter.count) { (adapter.getItem(it) as android.view.MenuItem).title.toString() }

  @Test
  fun mainScreenLoadsHomeShowsTitlesAndHandsRegionalLinksOn() {
    val main = launch(MainActivity::class.java)
    assertEquals("https://www.example.com", shadowOf(main.webView).lastLoadedUrl)
    assertEquals("News", main.text(R.id.titleView))
    assertEquals("Latest news", main.text(R.id.subtitleView))

    val client = shadowOf(main.webView).webViewClient
    // The client is called by hand as the WebView would call it: the home page hides the share
    // button, and an article shows it.
    client.onPageFinished(main.webView, "https://www.example.com/")
    assertEquals(View.GONE, main.visibility(R.id.shareButton))
    client.onPageFinished(main.webView, "https://www.example.com/news/1")
    assertEquals(View.VISIBLE, main.visibility(R.id.shareButton))

    // false keeps same-site news in the WebView. true means the screen took the link over, here by
    // starting the regional screen and finishing itself.
    assertFalse(client.shouldOverrideUrlLoading(main.webView, "https://www.example.com/news/2"))
    assertTrue(client.shouldOverrideUrlLoading(main.webView, "https://www.example.com/tgr/region-a/3"))
    val next = shadowOf(main).nextStartedActivity
    assertEquals(TGrActivity::class.java.name, next.component!!.className)
    assertEquals("https://www.example.com/tgr/region-a/3", next.dataString)
    assertTrue(main.isFinishing)
  }

  @Test
  fun mainScreenStartsFromTheLinkItWasOpenedWith() {
    val main = launch(MainActivity::class.java, "https://www.example.com/news/9")
    assertEquals("https://www.example.com/news/9", shadowOf(main.webView).lastLoadedUrl)
    // The link the screen opened with, even with a trailing slash, is treated like the home page,
    // so share stays hidden.
    shadowOf(main.webView).webViewClient.onPageFinished(main.webView, "https://www.example.com/news/9/")
    assertEquals(View.GONE, main.visibility(R.id.shareButton))
  }

  @Test
  fun regionalScreenFillsTheToolbarSharesAndSearchesItsRegion() {
    val tgr = launch(TGrActivity::class.java, "https://www.example.com/tgr/region-a/news")
    assertEquals("https://www.example.com/tgr/region-a/news", shadowOf(tgr.webView).lastLoadedUrl)
    assertEquals("Region A", tgr.text(R.id.titleView))
    assertEquals("Regional news", tgr.text(R.id.subtitleView))
    assertEquals(View.VISIBLE, tgr.visibility(R.id.backButton))
    assertEquals(View.GONE, tgr.visibility(R.id.logoView))

    tgr.findViewById<View>(R.id.shareButton).performClick()
    // Share starts a chooser; the intent wrapped in EXTRA_INTENT holds the text, which is the
    // region's URL without the trailing /news.
    val share = shadowOf(tgr).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals("https://www.example.com/tgr/region-a", share.getStringExtra(Intent.EXTRA_TEXT))
    tgr.findViewById<View>(R.id.searchButton).performClick()
    // Search loads the region's /search page in the same WebView.
    assertEquals("https://www.example.com/tgr/region-a/search", shadowOf(tgr.webView).lastLoadedUrl)

    val client = shadowOf(tgr.webView).webViewClient
    // Another region stays in the regional WebView, while a non-regional link goes to the main
    // screen and finishes this one.
    assertFalse(client.shouldOverrideUrlLoading(tgr.webView, "https://www.example.com/tgr/region-b/1"))
    assertTrue(client.shouldOverrideUrlLoading(tgr.webView, "https://www.example.com/sport"))
    assertEquals(MainActivity::class.java.name, shadowOf(tgr).nextStartedActivity.component!!.className)
    assertTrue(tgr.isFinishing)
  }

  @Test
  fun regionWithoutSearchHidesItAndAnUnknownRegionOpensOutside() {
    // region-b has no search, so its search button is gone.
    assertEquals(View.GONE, launch(TGrActivity::class.java, "https://www.example.com/tgr/region-b/1").visibility(R.id.searchButton))

    // An unknown region is sent outside with ACTION_VIEW on the same URL, and the title is left
    // empty.
    val unknown = launch(TGrActivity::class.java, "https://www.example.com/tgr/region-z/1")
    val outside = shadowOf(unknown).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, outside.action)
    assertEquals("https://www.example.com/tgr/region-z/1", outside.dataString)
    assertEquals("", unknown.text(R.id.titleView))
  }

  @Test
  fun menusListTheConfiguredEntriesAndOpenThePickedOneAsALink() {
    val main = launch(MainActivity::class.java)
    main.findViewById<View>(R.id.sectionButton).performClick()
    assertEquals(listOf("Region A", "Region B"), shownMenu().names())
    main.findViewById<View>(R.id.menuButton).performClick()
    // Position 1 of the menu button's list leads to region-b's regional screen.
    shownMenu().performItemClick(null, 1, 1)
    val next = shadowOf(main).nextStartedActivity
    assertEquals(TGrActivity::class.java.name, next.component!!.className)
    assertEquals("https://www.example.com/tgr/region-b", next.dataString)

    val tgr = launch(TGrActivity::class.java, "https://www.example.com/tgr/region-a/news")
    tgr.findViewById<View>(R.id.titleTab).performClick()
    assertEquals(listOf("Region A", "Region B"), shownMenu().names())
    shownMenu().performItemClick(null, 1, 1)
    // In the regional screen the pick loads in place and the screen stays open.
    assertEquals("https://www.example.com/tgr/region-b", shadowOf(tgr.webView).lastLoadedUrl)
    assertFalse(tgr.isFinishing)
  }

  @Test
  fun homeOfTheRegionalScreenGoesToTheMainScreen() {
    val tgr = launch(TGrActivity::class.java, "https://www.example.com/tgr/region-a/news")
    // The home button is looked up inside the toolbar view.
    tgr.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.homeButton).performClick()
    assertEquals(MainActivity::class.java.name, shadowOf(tgr).nextStartedActivity.component!!.className)
    assertTrue(tgr.isFinishing)
  }
}
