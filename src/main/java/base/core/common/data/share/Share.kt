package base.core.common.data.share

/** The URL to share for a page: [url] itself, or empty when there is none. */
fun shareUrl(url: String?): String = url.orEmpty()
