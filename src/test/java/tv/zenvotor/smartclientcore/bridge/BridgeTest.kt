/*
 * Tests how Bridge matches answers to calls: each call becomes an SCC.call(id, name, args) script
 * handed to jsEvaluator, and a makeCallback JSON message from the page carrying that id delivers
 * its result to that call's callback as text.
 */
package tv.zenvotor.smartclientcore.bridge

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
  private val bridge = Bridge()
  private val scripts = mutableListOf<String>()
  private val page = bridge.getJavascriptInterface()

  init {
    bridge.jsEvaluator = { scripts.add(it) }
  }

  /**
   * Reads the numeric call id from the script at that index, so answers can be sent in any order.
   */
  private fun id(script: Int) = Regex("""^SCC\.call\((\d+), """).find(scripts[script])!!.groupValues[1]

  @Test
  fun eachAnswerReachesItsOwnCallAsText() {
    val answers = mutableMapOf<String, String?>()
    listOf("getAd", "getRawXML", "connect", "callLoadPromise").forEach { name -> bridge.call<String?>(name, "r1", true) { answers[name] = it } }
    assertEquals("""SCC.call(${id(0)}, "getAd", ["r1",true])""", scripts[0])

    // Answers arrive in reverse order: an absent result reaches its callback as null, a JSON null
    // as the text "null", and an object as its JSON text.
    page.makeCallback("""{"id":${id(3)}}""")
    page.makeCallback("""{"id":${id(2)},"result":null}""")
    page.makeCallback("""{"id":${id(1)},"result":"<VAST/>"}""")
    page.makeCallback("""{"id":${id(0)},"result":{"isSkippable":true}}""")
    assertEquals(mapOf("callLoadPromise" to null, "connect" to "null", "getRawXML" to "<VAST/>", "getAd" to """{"isSkippable":true}"""), answers)
  }
}
