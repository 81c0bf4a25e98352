/*
 * Tests the tracking SDK's sending rules against a local track endpoint. Each test starts from
 * TrackingSdk.fresh, initializes the SDK singleton with that endpoint, and records events into its
 * request table, then checks what is kept, sent or scheduled. Sending goes through WorkManager
 * unique works, read back by name, and rows are counted through TrackingSdk.rows. The crash test
 * swaps the default uncaught exception handler and puts the old one back in finally.
 */
package ralralio.android.sdk

import android.app.Activity
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import java.net.InetAddress
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ralralio.android.sdk.core.SchedulerImpl
import ralralio.android.sdk.core.SendRequestsWorker
import ralralio.android.sdk.data.entity.TrackRequest.RequestState
import ralralio.android.sdk.module.AppModule
import ralralio.android.sdk.module.DataModule
import ralralio.android.sdk.module.InteractorModule
import testsupport.TrackingSdk
import testsupport.TrackingSdk.params

@RunWith(RobolectricTestRunner::class)
class SendingRulesTest {
  private val app = RuntimeEnvironment.getApplication()
  private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
  private val sdk = RalraLio.instance
  private val workManager get() = WorkManager.getInstance(app)

  /**
   * The annotation gives auto tracking a context name and parameters; the last test expects a row
   * keyed by "start screen" holding cp1.
   */
  @TrackPageDetail(contextName = "start screen", trackingParams = [TrackParams("cp1", "x")])
  class TrackedActivity : Activity()

  @Before
  fun setUp() = TrackingSdk.fresh()

  @After
  fun tearDown() = server.shutdown()

  // The SDK's defaults (auto tracking on, 15 min interval, connected network) with the local track endpoint
  // (and a client without the default's body logging)
  private fun init(builder: RalraLioConfiguration.Builder.() -> Unit = {}) =
    sdk.init(app, RalraLioConfiguration.Builder(listOf("1"), server.url("/track").toString())
      .setOkHttpClient(OkHttpClient()).apply(builder).build())

  private fun work(name: String) = workManager.getWorkInfosForUniqueWork(name).get()

  @Test
  fun serverErrorKeepsTheRequestForALaterTry() {
    init()
    sdk.trackCustomEvent("a", emptyMap())
    TrackingSdk.rows(1)
    server.enqueue(MockResponse().setResponseCode(500))
    sdk.sendRequestsNowAndClean()
    // A 500 answer keeps the single row and marks it FAILED rather than deleting it.
    TrackingSdk.waitFor { runBlocking { DataModule.trackRequestDao.getTrackRequests() }.single().trackRequest.requestState == RequestState.FAILED }

    server.enqueue(MockResponse())
    sdk.sendRequestsNowAndClean()
    TrackingSdk.rows(0)
    // takeRequest returns requests in arrival order, and both the failed try and the retry carry
    // the name a.
    assertEquals(listOf("a", "a"), List(2) { server.takeRequest().requestUrl!!.queryParameter("name") })
  }

  @Test
  fun initSchedulesPeriodicSendingWithTheConfiguredIntervalAndConstraints() {
    init()
    val id = work(SchedulerImpl.PERIODIC_WORK).single().id.toString()
    var spec: WorkSpec? = null
    // The work database is read on its own thread and joined, so spec is set before it is checked.
    thread { spec = (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(id) }.join()
    // WorkManager times periods by the wall clock, which Robolectric does not advance: the run is not waited for
    assertEquals(listOf(SendRequestsWorker::class.java.name, 15 * 60 * 1000L, NetworkType.CONNECTED),
      spec!!.let { listOf(it.workerClassName, it.intervalDuration, it.constraints.requiredNetworkType) })
  }

  @Test
  fun optOutDeletesCachedRequestsAndStopsCachingAndSending() {
    init()
    sdk.trackCustomEvent("before", emptyMap())
    TrackingSdk.rows(1)
    // Opting out deletes the cached row and cancels the periodic work.
    InteractorModule.optOut(true, AppModule.dispatchers)
    TrackingSdk.rows(0)
    assertEquals(WorkInfo.State.CANCELLED, work(SchedulerImpl.PERIODIC_WORK).single().state)

    sdk.trackCustomEvent("after", emptyMap())
    sdk.sendRequestsNowAndClean()
    // Waits for the send-now work to finish, so the zero request count below is not checked too
    // early.
    TrackingSdk.waitFor { work(SchedulerImpl.SEND_NOW_WORK).single().state.isFinished }
    TrackingSdk.rows(0)
    assertEquals(0, server.requestCount)
  }

  @Test
  fun uncaughtExceptionIsCachedThenHandedToThePreviousHandler() {
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    var handedOn: Throwable? = null
    // Installed before init, so the SDK's handler gets this one as the previous handler to pass
    // the crash to.
    Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
    try {
      init { enableCrashTracking(ExceptionType.ALL) }
      val crash = IllegalStateException("boom")
      // The handler is called directly on this thread instead of throwing, so the test keeps
      // running.
      Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
      assertSame(crash, handedOn)
      // exceptionStack is left out of the comparison because the stack text depends on the run.
      assertEquals(mapOf("ct" to "uncaughtException", "exceptionName" to "java.lang.IllegalStateException", "exceptionMessage" to "boom"),
        TrackingSdk.rows(1).getValue(app.packageName).params - "exceptionStack")
    } finally {
      // Restores the original handler in every case, so later tests see it.
      Thread.setDefaultUncaughtExceptionHandler(previous)
    }
  }

  @Test
  fun autoTrackingCachesEachStartedActivityWithItsAnnotation() {
    init()
    // setup takes the activity through start, and the test expects auto tracking to have recorded
    // it by then.
    Robolectric.buildActivity(TrackedActivity::class.java).setup()
    assertEquals(mapOf("cp1" to "x"), TrackingSdk.rows(1).getValue("start screen").params)
  }
}
