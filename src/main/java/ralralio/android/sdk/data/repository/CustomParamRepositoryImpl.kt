/*
 * Wraps each CustomParamDao call so that any thrown error becomes a Result failure instead of
 * reaching the caller.
 */
package ralralio.android.sdk.data.repository

import ralralio.android.sdk.data.dao.CustomParamDao
import ralralio.android.sdk.data.entity.CustomParam

internal class CustomParamRepositoryImpl(private val customParamDao: CustomParamDao) :
    CustomParamRepository {
    override suspend fun addCustomParams(customParams: List<CustomParam>): Result<List<CustomParam>> {
        return try {
            customParamDao.setCustomParams(customParams)
            // On success this returns the input list as passed in, not values read back from
            // storage.
            Result.success(customParams)
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }
    }

    override suspend fun getCustomParamsByTrackId(trackId: Long): Result<List<CustomParam>> {
        return try {
            Result.success(customParamDao.getCustomParamsByTrackId(trackId))
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }
    }
}
