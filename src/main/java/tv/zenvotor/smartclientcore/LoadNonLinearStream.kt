/*
 * Opens a connection to the resource URL and returns its body stream.
 */
package tv.zenvotor.smartclientcore

import java.io.InputStream
import java.net.URL

internal fun loadNonLinearStream(nonLinearResource: NonLinearResource): InputStream =
    URL(nonLinearResource.resource).openConnection().getInputStream()
