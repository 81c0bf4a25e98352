package ralralio.android.sdk.data.dao

import ralralio.android.sdk.data.entity.CustomParam

/**
 * Room DAO of custom_params; the implementation is the checked-in CustomParamDao_Impl.
 */
internal interface CustomParamDao {
    suspend fun setCustomParams(customParams: List<CustomParam>): List<Long>
    suspend fun getCustomParams(): List<CustomParam>
    suspend fun getCustomParamsByTrackId(trackId: Long): List<CustomParam>
}
