package ralralio.android.sdk.util

/**
 * Exception thrown when error file content has an unexpected format
 */
class IncorrectErrorFileFormatException(message: String) : Exception(message)
