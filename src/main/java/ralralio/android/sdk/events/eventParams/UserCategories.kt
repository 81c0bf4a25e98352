/*
 * Collects a user's numbered categories and optional profile fields and flattens them into one map
 * of tracking keys.
 */
package ralralio.android.sdk.events.eventParams

import java.util.Locale
import ralralio.android.sdk.BaseParam
import ralralio.android.sdk.extension.withPrefix

/**
 * User categories go as "uc<n>", plus "customerId", "birthday" (yyyyMMdd) and "gender" (male,
 * female or unknown) when set.
 */
class UserCategories {
    var customerId: String? = null
    var birthday: Birthday? = null
    var gender: Gender? = null
    var customCategories: Map<Int, String> = emptyMap()

    class Birthday(val day: Int, val month: Int, val year: Int)

    enum class Gender { MALE, FEMALE, UNKNOWN }

    /**
     * Birthday(day 5, month 3, year 1990) formats as 19900305; Locale.ROOT keeps the digits ASCII.
     * MALE gives "male". listOfNotNull drops unset fields.
     */
    internal fun toParams(): Map<String, String> = customCategories.withPrefix(BaseParam.URM_CATEGORY) +
        listOfNotNull(
            customerId?.let { "customerId" to it },
            birthday?.let { "birthday" to String.format(Locale.ROOT, "%04d%02d%02d", it.year, it.month, it.day) },
            gender?.let { "gender" to it.name.lowercase() }
        )
}
