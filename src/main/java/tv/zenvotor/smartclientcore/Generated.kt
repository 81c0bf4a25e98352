package tv.zenvotor.smartclientcore

/**
 * add this annotation to specify that the current type
 * is automatically generated
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Generated
