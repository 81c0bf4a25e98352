/*
 * Wires the Room database, built lazily on first use, to its DAO and repositories, and builds the
 * network data sources. The repositories are created once. The data sources are new objects on
 * each read, built from AppModule.config, so config must be set before they are read.
 */
package ralralio.android.sdk.module

import ralralio.android.sdk.api.datasource.SyncBatchRequestsDataSource
import ralralio.android.sdk.api.datasource.SyncBatchRequestsDataSourceImpl
import ralralio.android.sdk.api.datasource.SyncRequestsDataSource
import ralralio.android.sdk.api.datasource.SyncRequestsDataSourceImpl
import ralralio.android.sdk.data.RalraLioDatabase
import ralralio.android.sdk.data.dao.TrackRequestDao
import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.data.repository.CustomParamRepository
import ralralio.android.sdk.data.repository.CustomParamRepositoryImpl
import ralralio.android.sdk.data.repository.TrackRequestRepository
import ralralio.android.sdk.data.repository.TrackRequestRepositoryImpl
import ralralio.android.sdk.util.buildRoomDatabase

/**
 * The database file "ralralio.db", its repositories, and the data sources that send through the
 * configured OkHttp client (read on each use, so the latest init's client is used).
 */
internal object DataModule {
    /**
     * Lazy, so the database file is opened on first use; LibraryModule.application must be set by
     * then.
     */
    private val database by lazy {
        buildRoomDatabase(LibraryModule.application, "ralralio.db", RalraLioDatabase::class.java)
    }

    /**
     * Asks the database for its DAO on every read. The repository below keeps the DAO it got when
     * it was first created.
     */
    val trackRequestDao: TrackRequestDao
        get() = database.trackRequestDao()

    val trackRequestRepository: TrackRequestRepository by lazy { TrackRequestRepositoryImpl(trackRequestDao) }

    val customParamsRepository: CustomParamRepository by lazy {
        CustomParamRepositoryImpl(database.customParamDataDao())
    }

    /**
     * A getter, not lazy: each read wraps the current config's client in a new data source, and so
     * does the batch source below.
     */
    val syncRequestsDataSource: SyncRequestsDataSource<DataTrack>
        get() = SyncRequestsDataSourceImpl(AppModule.config.okHttpClient)

    val syncBatchRequestsDataSource: SyncBatchRequestsDataSource<List<DataTrack>>
        get() = SyncBatchRequestsDataSourceImpl(AppModule.config.okHttpClient)
}
