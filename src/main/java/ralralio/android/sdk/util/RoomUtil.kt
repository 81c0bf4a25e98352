/*
 * Builds Room databases that share one logging callback and drop existing data when no migration
 * matches the schema change.
 */
package ralralio.android.sdk.util

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import ralralio.android.sdk.core.RalraLioImpl

/**
 * Both hooks log through RalraLioImpl.instance, so that instance must exist before a database
 * built here is first created or destructively migrated.
 */
val callback: RoomDatabase.Callback = object : RoomDatabase.Callback() {
    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        super.onDestructiveMigration(db)
        RalraLioImpl.instance.logger.debug("onDestructiveMigration")
    }

    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        RalraLioImpl.instance.logger.debug("onCreate")
    }
}

fun <T : RoomDatabase> buildRoomDatabase(
    context: Context,
    databaseName: String,
    database: Class<T>
): T {
    // The application context keeps the database from holding on to a shorter-lived context.
    return Room.databaseBuilder(context.applicationContext, database, databaseName)
        .fallbackToDestructiveMigration()
        .addCallback(callback)
        .build()
}
