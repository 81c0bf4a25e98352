/*
 * Suspend-based contract for storing custom params and reading them by track id, with errors
 * reported through Result.
 */
package ralralio.android.sdk.data.repository

import ralralio.android.sdk.data.entity.CustomParam

internal interface CustomParamRepository {
    suspend fun addCustomParams(customParams: List<CustomParam>): Result<List<CustomParam>>
    suspend fun getCustomParamsByTrackId(trackId: Long): Result<List<CustomParam>>
}
