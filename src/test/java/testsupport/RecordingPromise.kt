/*
 * Implements React Native's Promise so that a test can read how a native method settled it.
 * resolve stores the value, and every reject overload funnels into fail, which keeps only a code
 * and a message and drops throwable and userInfo.
 */
package testsupport

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

/** A JS promise as a test sees it: what it was resolved with, or the code and message it was rejected with. */
class RecordingPromise : Promise {
  var resolved: Any? = null
  var rejectCode: String? = null
  var rejectMessage: String? = null
  /**
   * Set by resolve and by fail alike, so a test can tell a promise resolved with null from one
   * that was never settled.
   */
  var settled = false

  override fun resolve(value: Any?) { resolved = value; settled = true }
  override fun reject(code: String?, message: String?) = fail(code, message)
  override fun reject(code: String?, throwable: Throwable?) = fail(code, throwable?.message)
  override fun reject(code: String?, message: String?, throwable: Throwable?) = fail(code, message)
  override fun reject(throwable: Throwable?) = fail(null, throwable?.message)
  override fun reject(throwable: Throwable?, userInfo: WritableMap?) = fail(null, throwable?.message)
  /**
   * This overload carries neither message nor throwable, so rejectMessage stays null.
   */
  override fun reject(code: String?, userInfo: WritableMap) = fail(code, null)
  override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = fail(code, throwable?.message)
  override fun reject(code: String?, message: String?, userInfo: WritableMap) = fail(code, message)
  override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = fail(code, message)
  @Deprecated("as in Promise") override fun reject(message: String?) = fail(null, message)

  private fun fail(code: String?, message: String?) { rejectCode = code; rejectMessage = message; settled = true }
}
