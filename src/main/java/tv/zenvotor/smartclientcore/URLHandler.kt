package tv.zenvotor.smartclientcore

/** Which handler the page fetches ad requests with; DEFAULT is the AndroidUrlHandler bridge. */
enum class URLHandler { DEFAULT }
