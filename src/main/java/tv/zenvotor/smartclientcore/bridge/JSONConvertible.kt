package tv.zenvotor.smartclientcore.bridge

import com.google.gson.Gson

interface JSONConvertible {
  fun toJSON(): String {
    val gson = Gson()
    return gson.toJson(this)
  }
}
