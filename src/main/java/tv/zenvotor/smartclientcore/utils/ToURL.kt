package tv.zenvotor.smartclientcore.utils

import java.net.MalformedURLException
import java.net.URL

/** The URL this text names, or null when it names none (e.g. an empty answer). */
fun String.toURL(): URL? = try {
    URL(this)
} catch (e: MalformedURLException) {
    null
}
