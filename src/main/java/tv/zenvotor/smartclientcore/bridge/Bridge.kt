package tv.zenvotor.smartclientcore.bridge

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface

import com.google.gson.Gson
import com.google.gson.JsonParser

import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import tv.zenvotor.smartclientcore.interfaces.AdEvent

/**
 * Calls into the page and receives its answers and events.
 *
 * A call runs `SCC.call(<id>, "<method>", [<arguments as JSON>])` in the page through [jsEvaluator], on the main
 * thread. The page answers each call with `SCCBridge.makeCallback({"id":<id>,"result":<value>})`: a string result is
 * handed over as it is, any other value as its JSON text, and no result as null. Events come as
 * `SCCBridge.sendEvent(<AdEvent JSON>)` and go to the listeners registered under the event's type.
 */
class Bridge {
  var jsEvaluator: (String) -> Unit = {}

  private val gson = Gson()
  private val mainHandler = Handler(Looper.getMainLooper())
  private val lastId = AtomicInteger()
  private val pending = ConcurrentHashMap<Int, JsCallback<String?>>()
  private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<EventListener<*>>>()

  private val javascriptInterface = object : BridgeJSInterface {
    @JavascriptInterface
    override fun makeCallback(jsonStr: String) {
      val answer = JsonParser.parseString(jsonStr).asJsonObject
      val result = answer.get("result")
      val value = if (result != null && result.isJsonPrimitive && result.asJsonPrimitive.isString) result.asString else result?.toString()
      pending.remove(answer.get("id").asInt)?.onReceiveValue(value)
    }

    @JavascriptInterface
    override fun sendEvent(jsonStr: String) {
      val type = JsonParser.parseString(jsonStr).asJsonObject.get("type").asString
      val event = jsonStr.toObject<AdEvent>()
      listeners[type]?.forEach {
        @Suppress("UNCHECKED_CAST")
        try {
          (it as EventListener<AdEvent>).callback(event)
        } catch (e: Throwable) {
          Log.e("Bridge", "listener of $type failed", e)
        }
      }
    }
  }

  internal fun getJavascriptInterface(): BridgeJSInterface = javascriptInterface

  private fun send(method: String, args: Array<out Any?>, callback: JsCallback<String?>?) {
    val id = lastId.incrementAndGet()
    callback?.let { pending[id] = it }
    val script = "SCC.call($id, ${gson.toJson(method)}, ${gson.toJson(args)})"
    if (Looper.myLooper() == Looper.getMainLooper()) jsEvaluator(script) else mainHandler.post { jsEvaluator(script) }
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> call(method: String, vararg args: Any?, callback: (T) -> Unit) {
    send(method, args, object : JsCallback<String?> {
      override fun onReceiveValue(ret: String?) = callback(ret as T)
    })
  }

  @Suppress("UNCHECKED_CAST")
  suspend fun <T> call(method: String, vararg args: Any?): T = suspendCoroutine { continuation ->
    send(method, args, object : JsCallback<String?> {
      override fun onReceiveValue(ret: String?) = continuation.resume(ret as T)
    })
  }

  inline fun <reified T> getJsInterface(): T = getJsInterface(T::class.java)

  /**
   * A proxy of [type] whose methods call the page's function of the same name: suspend methods wait for the
   * page's answer, the others return at once.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T> getJsInterface(type: Class<T>): T =
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, arguments ->
      val args = arguments ?: arrayOf()
      when {
        method.declaringClass == Any::class.java -> when (method.name) {
          "equals" -> proxy === args[0]
          "hashCode" -> System.identityHashCode(proxy)
          else -> "${type.simpleName}(page)"
        }
        args.lastOrNull() is Continuation<*> -> {
          val params = args.copyOfRange(0, args.size - 1)
          val answer: suspend () -> Any? = { call<Any?>(method.name, *params) }
          answer.startCoroutineUninterceptedOrReturn(args.last() as Continuation<Any?>)
        }
        else -> {
          send(method.name, args, null)
          null
        }
      }
    } as T

  fun <T> addEventListener(event: String, call: (T) -> Unit): EventListener<T> =
    EventListener(event, call).also { listeners.getOrPut(event) { CopyOnWriteArrayList() }.add(it) }

  /** Removes the one registration [listener]. */
  fun <T> removeEventListeners(event: String?, listener: EventListener<T>) {
    listeners[event ?: listener.event]?.remove(listener)
  }
}
