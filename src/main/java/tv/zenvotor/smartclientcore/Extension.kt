package tv.zenvotor.smartclientcore

import android.util.Xml

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

/**
 * ```
 * data class Extension(
 *   type: String,
 *   extensionXML: Xml
 * )
 * ```
 * @property type `String` The type of extension.
 * @property extensionXML `Xml` The extension xml element.
 */
@Generated
data class Extension(

  val type: String,

  val extensionXML: Xml,

  ) : JSONConvertible
