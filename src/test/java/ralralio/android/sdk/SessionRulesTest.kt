/*
 * Checks the tracking SDK's session bookkeeping: each test resets the SDK's lazily built parts,
 * initialises it, drives it with custom events or a simulated restart, and then reads back the
 * cached track requests and the shared preferences the SDK writes.
 */
package ralralio.android.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.TrackingSdk

@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * The test reads everId from this file and backdates last_activity in it to simulate idle time
   * between events.
   */
  private val prefs = app.getSharedPreferences("ralralio_sharedPref", 0)

  private fun init() = RalraLio.getInstance().init(app, RalraLioConfiguration.Builder(listOf("1")).build())

  @Before
  fun setUp() = TrackingSdk.fresh()

  @Test
  fun firstRequestOfSessionAndOfAppAreFlagged() {
    init()
    RalraLio.instance.trackCustomEvent("a", emptyMap())
    RalraLio.instance.trackCustomEvent("b", emptyMap())
    prefs.edit().putLong("last_activity", System.currentTimeMillis() - 31 * 60 * 1000).commit() // idle 31 min
    RalraLio.instance.trackCustomEvent("c", emptyMap())

    val rows = TrackingSdk.rows(3).mapValues { it.value.trackRequest }
    // Pairs of (forceNewSession, appFirstOpen) for a, b and c: only a is flagged as both, b
    // inherits a's session, and c, after the 31-minute gap, starts a new session without being a
    // first open.
    assertEquals(listOf("1", "1", "0", "0", "1", "0"),
      listOf("a", "b", "c").flatMap { rows.getValue(it).let { r -> listOf(r.forceNewSession, r.appFirstOpen) } })
    assertEquals(rows.getValue("a").sid, rows.getValue("b").sid)
    assertNotEquals(rows.getValue("a").sid, rows.getValue("c").sid)
  }

  @Test
  fun everIdIsKeptAcrossRestarts() {
    init()
    val everId = RalraLio.instance.everId!!
    TrackingSdk.fresh() // a new process
    init()
    assertEquals(everId, RalraLio.instance.everId)
    assertEquals(everId, prefs.getString("everId", null))
  }
}
