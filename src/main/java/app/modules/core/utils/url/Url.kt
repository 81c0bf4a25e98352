/*
 * Turns a missing URL into an empty string for callers.
 */
package app.modules.core.utils.url

fun urlOrEmpty(value: String?): String = value ?: ""
