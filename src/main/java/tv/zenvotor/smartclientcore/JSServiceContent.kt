/*
 * Loads a raw script resource through the application that ApplicationProvider returns, each time
 * toString is called, storing its text in content and returning it.
 */
package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.utils.ApplicationProvider

object JSServiceContent {

	/**
	 * Keeps its last value, or stays empty, when no application or resources are available.
	 */
	var content: String = ""

	// Loads the OMSDK script from the raw resources and returns it
	override fun toString(): String {

		val result = kotlin.runCatching {
			val application = ApplicationProvider.getApplication()
			if (application != null && application.applicationContext != null && application.applicationContext.resources != null) {
				application.applicationContext.resources.openRawResource(R.raw.omsdk_v1)
			} else {
				null
			}
		}

		if (result.isSuccess) {
			result.getOrNull()?.let {
				// Buffer size comes from available(), filled by one read call.
				val bytes = ByteArray(it.available())
				it.read(bytes)
				it.close()
				content = String(bytes)
			}
		}

		// Only failures while finding or opening the resource reach here.
		if (result.exceptionOrNull() != null) {
			throw IllegalStateException("OMSDK failed to load omidJS.")
		}

		return content
	}

}
