package ralralio.android.sdk.data

import androidx.room.RoomDatabase
import ralralio.android.sdk.data.dao.CustomParamDao
import ralralio.android.sdk.data.dao.TrackRequestDao

/**
 * Tables tracking_data and custom_params (schema version 11); Room's implementation is the
 * checked-in RalraLioDatabase_Impl.
 */
internal abstract class RalraLioDatabase : RoomDatabase() {
    abstract fun trackRequestDao(): TrackRequestDao
    abstract fun customParamDataDao(): CustomParamDao
}
