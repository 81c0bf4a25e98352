/*
 * Short query keys for page, session, event and commerce tracking parameters.
 */
package ralralio.android.sdk

object BaseParam {

    const val PAGE_CATEGORY = "cg"
    const val URM_CATEGORY = "uc"
    const val PAGE_PARAM = "cp"
    const val SESSION_PARAM = "cs"
    const val EVENT_PARAM = "ck"
    const val COMMERCE_PARAM = "cb"
}
