package ralralio.android.sdk.core

import ralralio.android.sdk.data.model.ExtraInformation

/**
 * Session id, session start and geo-localization data for the next request.
 */
internal interface ExtraInfoInterface {
    fun getExtraInformation(): ExtraInformation
}
