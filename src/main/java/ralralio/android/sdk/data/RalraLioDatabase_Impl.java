/*
 * Implements a Room database that keeps tracking rows in tracking_data and their key and value
 * parameters in custom_params, linked by a foreign key that deletes the parameters together with
 * their row. createOpenHelper gives Room the schema at version 11: it creates the tables, turns on
 * foreign keys at each open, and during validation checks that the stored tables match the
 * expected columns, keys and indices. The invalidation tracker watches both tables, clearAllTables
 * empties them, and each DAO getter creates its DAO on first use and returns that same instance
 * afterward.
 */
package ralralio.android.sdk.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ralralio.android.sdk.data.dao.CustomParamDao;
import ralralio.android.sdk.data.dao.CustomParamDao_Impl;
import ralralio.android.sdk.data.dao.TrackRequestDao;
import ralralio.android.sdk.data.dao.TrackRequestDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RalraLioDatabase_Impl extends RalraLioDatabase {
  // Volatile so that a DAO assigned inside the synchronized block is seen fully built by threads
  // that read it on the unlocked fast path.
  private volatile TrackRequestDao _trackRequestDao;

  private volatile CustomParamDao _customParamDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 11. The two strings passed after it are the identity
    // hash and a legacy hash; at open, Room compares them with the value stored in
    // room_master_table to detect a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The NOT NULL columns here must match the notNull flags in onValidateSchema, or
        // validation fails when the database is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tracking_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `context_name` TEXT NOT NULL, `api_level` TEXT, `os_version` TEXT, `device_manufacturer` TEXT, `device_model` TEXT, `country` TEXT, `language` TEXT, `screen_resolution` TEXT, `time_zone` TEXT, `time_stamp` TEXT, `force_new_session` TEXT NOT NULL, `app_first_open` TEXT NOT NULL, `caldalin_version` TEXT NOT NULL, `app_version_name` TEXT, `app_version_code` TEXT, `request_state` TEXT NOT NULL, `ever_id` TEXT, `sid` TEXT NOT NULL, `xClientUserAgent` TEXT NOT NULL, `geoCity` TEXT NOT NULL, `geoCountry` TEXT NOT NULL, `anonym` TEXT NOT NULL, `carrier` TEXT NOT NULL, `session_start` TEXT NOT NULL, `media_time_stamp` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_params` (`custom_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `track_id` INTEGER NOT NULL, `param_key` TEXT NOT NULL, `param_value` TEXT NOT NULL, FOREIGN KEY(`track_id`) REFERENCES `tracking_data`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the foreign key column so that cascades and lookups by track_id avoid a full
        // scan; onValidateSchema expects exactly this index name and column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_params_track_id` ON `custom_params` (`track_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash under the fixed row id 42; INSERT OR REPLACE keeps a single row
        // even when the tables are created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8b7353a868237251caf1ebc88f947570')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs during destructive migration, then notifies each registered callback so it can
        // react to the data loss.
        _db.execSQL("DROP TABLE IF EXISTS `tracking_data`");
        _db.execSQL("DROP TABLE IF EXISTS `custom_params`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before anything else so that the invalidation tracker and the
        // callbacks work on this connection.
        mDatabase = _db;
        // SQLite leaves foreign keys off by default and the setting is per connection, so it must
        // be turned on at every open for the cascade to apply.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step and drops the FTS sync triggers that Room maintains, so
        // that a migration does not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and compares it with the one read from the
      // database, returning on the first mismatch with both versions in the message. Each Column
      // gives its name, type, notNull flag and primary key position, so "id" is (INTEGER, true, 1)
      // and "api_level" is (TEXT, false, 0).
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTrackingData = new HashMap<String, TableInfo.Column>(26);
        _columnsTrackingData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("context_name", new TableInfo.Column("context_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("api_level", new TableInfo.Column("api_level", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("os_version", new TableInfo.Column("os_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("device_manufacturer", new TableInfo.Column("device_manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("device_model", new TableInfo.Column("device_model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("screen_resolution", new TableInfo.Column("screen_resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("time_zone", new TableInfo.Column("time_zone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("time_stamp", new TableInfo.Column("time_stamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("force_new_session", new TableInfo.Column("force_new_session", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("app_first_open", new TableInfo.Column("app_first_open", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("caldalin_version", new TableInfo.Column("caldalin_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("app_version_name", new TableInfo.Column("app_version_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("app_version_code", new TableInfo.Column("app_version_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("request_state", new TableInfo.Column("request_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("ever_id", new TableInfo.Column("ever_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("sid", new TableInfo.Column("sid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("xClientUserAgent", new TableInfo.Column("xClientUserAgent", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("geoCity", new TableInfo.Column("geoCity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("geoCountry", new TableInfo.Column("geoCountry", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("anonym", new TableInfo.Column("anonym", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("carrier", new TableInfo.Column("carrier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("session_start", new TableInfo.Column("session_start", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingData.put("media_time_stamp", new TableInfo.Column("media_time_stamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // tracking_data is created without foreign keys or indices, so both expected sets are
        // empty; adding either to the table would break equality.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackingData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackingData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackingData = new TableInfo("tracking_data", _columnsTrackingData, _foreignKeysTrackingData, _indicesTrackingData);
        final TableInfo _existingTrackingData = TableInfo.read(_db, "tracking_data");
        if (! _infoTrackingData.equals(_existingTrackingData)) {
          return new RoomOpenHelper.ValidationResult(false, "tracking_data(ralralio.android.sdk.data.entity.TrackRequest).\n"
                  + " Expected:\n" + _infoTrackingData + "\n"
                  + " Found:\n" + _existingTrackingData);
        }
        final HashMap<String, TableInfo.Column> _columnsCustomParams = new HashMap<String, TableInfo.Column>(4);
        _columnsCustomParams.put("custom_id", new TableInfo.Column("custom_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomParams.put("track_id", new TableInfo.Column("track_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomParams.put("param_key", new TableInfo.Column("param_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomParams.put("param_value", new TableInfo.Column("param_value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomParams = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the parent table, the on-delete action (CASCADE), the on-update action
        // (NO ACTION), the child columns and the parent columns, mirroring the FOREIGN KEY clause
        // in createAllTables.
        _foreignKeysCustomParams.add(new TableInfo.ForeignKey("tracking_data", "CASCADE", "NO ACTION", Arrays.asList("track_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesCustomParams = new HashSet<TableInfo.Index>(1);
        _indicesCustomParams.add(new TableInfo.Index("index_custom_params_track_id", false, Arrays.asList("track_id"), Arrays.asList("ASC")));
        final TableInfo _infoCustomParams = new TableInfo("custom_params", _columnsCustomParams, _foreignKeysCustomParams, _indicesCustomParams);
        final TableInfo _existingCustomParams = TableInfo.read(_db, "custom_params");
        if (! _infoCustomParams.equals(_existingCustomParams)) {
          return new RoomOpenHelper.ValidationResult(false, "custom_params(ralralio.android.sdk.data.entity.CustomParam).\n"
                  + " Expected:\n" + _infoCustomParams + "\n"
                  + " Found:\n" + _existingCustomParams);
        }
        // Reached only when both tables match, which lets Room go on and open the database.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8b7353a868237251caf1ebc88f947570", "dcc91e5043726f165e2cb4e85daab495");
    // Names the database file from the configuration and attaches the callback above, so table
    // creation, opening and validation all pass through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and the tracker observes
    // only the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tracking_data","custom_params");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows it, because the
    // deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign key checks until commit, so the order of the two deletes cannot fail
      // partway; tracking_data is deleted first and cascades anyway.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `tracking_data`");
      _db.execSQL("DELETE FROM `custom_params`");
      super.setTransactionSuccessful();
    } finally {
      // The cleanup runs even if a delete throws; the transaction then rolls back because
      // setTransactionSuccessful was never reached.
      super.endTransaction();
      // Checkpoints the write-ahead log so that the deleted pages are written back before the file
      // is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller is still inside
      // an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes its implementation needs, so Room can
    // check that they were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TrackRequestDao.class, TrackRequestDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomParamDao.class, CustomParamDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so the set stays empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist, so schema changes must come from migrations added to the
    // configuration or from destructive migration.
    return Arrays.asList();
  }

  @Override
  public TrackRequestDao trackRequestDao() {
    // Double-checked locking: the first check avoids the lock once the DAO exists, and the second,
    // inside the lock, stops two threads that both saw null from each creating one.
    if (_trackRequestDao != null) {
      return _trackRequestDao;
    } else {
      synchronized(this) {
        if(_trackRequestDao == null) {
          _trackRequestDao = new TrackRequestDao_Impl(this);
        }
        return _trackRequestDao;
      }
    }
  }

  @Override
  public CustomParamDao customParamDataDao() {
    // Same lazy creation as trackRequestDao, guarded by the same lock object, so both getters
    // return one shared instance per database.
    if (_customParamDao != null) {
      return _customParamDao;
    } else {
      synchronized(this) {
        if(_customParamDao == null) {
          _customParamDao = new CustomParamDao_Impl(this);
        }
        return _customParamDao;
      }
    }
  }
}
