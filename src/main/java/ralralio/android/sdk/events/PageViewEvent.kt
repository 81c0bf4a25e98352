/*
 * Holds a page view's optional parameter groups and merges them into one key-value map for the
 * request.
 */
package ralralio.android.sdk.events

import ralralio.android.sdk.events.eventParams.PageParameters
import ralralio.android.sdk.events.eventParams.SessionParameters
import ralralio.android.sdk.events.eventParams.UserCategories

/**
 * A page view: its name is the request's context name.
 */
class PageViewEvent(val name: String) {
    var pageParameters: PageParameters? = null
    var userCategories: UserCategories? = null
    var sessionParameters: SessionParameters? = null

    /**
     * Unset groups add nothing. Map + lets later entries win, so a key found in two groups keeps
     * the session value over the user value, and the user value over the page value.
     */
    internal fun toParams(): Map<String, String> =
        pageParameters?.toParams().orEmpty() + userCategories?.toParams().orEmpty() +
            sessionParameters?.toParams().orEmpty()
}
