/*
 * Serializes implementers to JSON with a default Gson. The extension parses a JSON string into the
 * reified implementer type, using a Gson configured with a Uri deserializer and modifier
 * exclusions.
 */
package tv.zenvotor.smartclientcore.bridge

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonDeserializer
import java.lang.reflect.Modifier

interface JSONConvertible {
  fun toJSON(): String {
    val gson = Gson()
    return gson.toJson(this)
  }
}

inline fun <reified T : JSONConvertible> String.toObject(): T {
  return try {
    // exclude static, transient and volatile fields
    val gson = Gson()
      .newBuilder()
      .excludeFieldsWithModifiers(
        Modifier.STATIC,
        Modifier.TRANSIENT,
        Modifier.VOLATILE
      ).registerTypeAdapter(
        Uri::class.java,
        JsonDeserializer { json, _, _ ->

          // always use the https scheme
          Uri.parse(json.asString).buildUpon()
            .scheme("https")
            .build()
        }
      )
      .create()
    gson.fromJson(this, T::class.java)
  } catch (
    e: Throwable
  ) {
    // Any failure during parsing is rethrown as a RuntimeException whose message includes the
    // whole input string.
    throw RuntimeException("Failed to parse JSON: $this")
  }
}
