package ralralio.android.sdk.events.eventParams

import ralralio.android.sdk.BaseParam
import ralralio.android.sdk.extension.withPrefix

/**
 * Page categories go as "cg<n>", page parameters as "cp<n>", the search phrase as "search".
 */
class PageParameters {
    var pageCategory: Map<Int, String> = emptyMap()
    var parameters: Map<Int, String> = emptyMap()
    var search: String? = null

    internal fun toParams(): Map<String, String> =
        pageCategory.withPrefix(BaseParam.PAGE_CATEGORY) + parameters.withPrefix(BaseParam.PAGE_PARAM) +
            listOfNotNull(search?.let { "search" to it })
}
