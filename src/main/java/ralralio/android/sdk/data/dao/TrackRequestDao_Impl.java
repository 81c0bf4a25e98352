/*
 * Stores and reads tracking rows in the tracking_data table through Room, and pairs each row it
 * reads with its rows from custom_params. Each write method runs an insertion, deletion or update
 * adapter, or one of two shared statements, inside a database transaction and hands that work to
 * CoroutinesRoom.execute, which returns the result through the Continuation. The two read methods
 * query tracking_data and collect the row ids. They load the matching custom_params through
 * __fetchRelationshipCustomParams, then build one DataTrack per row from a TrackRequest and its
 * list of params. The request state enum is stored as text through one RequestStateConverter that
 * the bind and read paths share.
 */
package ralralio.android.sdk.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import ralralio.android.sdk.data.converter.RequestStateConverter;
import ralralio.android.sdk.data.entity.CustomParam;
import ralralio.android.sdk.data.entity.DataTrack;
import ralralio.android.sdk.data.entity.TrackRequest;

/**
 * Implements TrackRequestDao over a single RoomDatabase. Apart from that database, its reusable
 * statements and the converter, the class holds no state, so one instance can serve every caller
 * of the DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackRequestDao_Impl implements TrackRequestDao {
  // Database that every adapter and statement is bound to; each method begins and ends its
  // transaction on this instance.
  private final RoomDatabase __db;

  // Insert statement shared by setTrackRequest and setTrackRequests; its createQuery sets the
  // conflict rule used by both.
  private final EntityInsertionAdapter<TrackRequest> __insertionAdapterOfTrackRequest;

  // Turns TrackRequest.RequestState into text for request_state and back again. Inserts, updates
  // and both read paths use this same instance, so the text written and the text parsed stay
  // consistent.
  private final RequestStateConverter __requestStateConverter = new RequestStateConverter();

  // Deletes by id alone, so getId is the only value it reads from each entity passed in.
  private final EntityDeletionOrUpdateAdapter<TrackRequest> __deletionAdapterOfTrackRequest;

  // Rewrites every column of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<TrackRequest> __updateAdapterOfTrackRequest;

  // Reusable statement for updateEverId; it has no WHERE clause, so it touches the whole table.
  private final SharedSQLiteStatement __preparedStmtOfUpdateEverId;

  // Reusable statement for clearAllTrackRequests; it removes every row.
  private final SharedSQLiteStatement __preparedStmtOfClearAllTrackRequests;

  // Builds each adapter and shared statement once; every DAO method below reuses them against this
  // database.
  public TrackRequestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackRequest = new EntityInsertionAdapter<TrackRequest>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity that still has the default id gets no id
        // chosen by the caller. Any other id is written as given, and INSERT OR REPLACE then
        // replaces any row that conflicts with it on a unique constraint instead of failing.
        return "INSERT OR REPLACE INTO `tracking_data` (`id`,`context_name`,`api_level`,`os_version`,`device_manufacturer`,`device_model`,`country`,`language`,`screen_resolution`,`time_zone`,`time_stamp`,`force_new_session`,`app_first_open`,`caldalin_version`,`app_version_name`,`app_version_code`,`request_state`,`ever_id`,`sid`,`xClientUserAgent`,`geoCity`,`geoCountry`,`anonym`,`carrier`,`session_start`,`media_time_stamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackRequest value) {
        // Positions 1 to 26 follow the column list in createQuery in order. The id is bound as a
        // long, so an id of 0 reaches nullif and is stored as NULL.
        stmt.bindLong(1, value.getId());
        // Each nullable getter is bound as SQL NULL when it returns null and as text otherwise;
        // bindString cannot take a null, which is why the check comes first.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getApiLevel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getApiLevel());
        }
        if (value.getOsVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOsVersion());
        }
        if (value.getDeviceManufacturer() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceManufacturer());
        }
        if (value.getDeviceModel() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceModel());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountry());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLanguage());
        }
        if (value.getScreenResolution() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getScreenResolution());
        }
        if (value.getTimeZone() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTimeZone());
        }
        if (value.getTimeStamp() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTimeStamp());
        }
        if (value.getForceNewSession() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getForceNewSession());
        }
        if (value.getAppFirstOpen() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAppFirstOpen());
        }
        if (value.getCaldalinVersion() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCaldalinVersion());
        }
        if (value.getAppVersionName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAppVersionName());
        }
        if (value.getAppVersionCode() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAppVersionCode());
        }
        // The state goes through the converter first; if the converter returns null, the column is
        // stored as NULL.
        final String _tmp = __requestStateConverter.requestStateToString(value.getRequestState());
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        if (value.getEverId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEverId());
        }
        if (value.getSid() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSid());
        }
        if (value.getXClientUserAgent() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getXClientUserAgent());
        }
        if (value.getGeoCity() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getGeoCity());
        }
        if (value.getGeoCountry() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getGeoCountry());
        }
        if (value.getAnonym() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getAnonym());
        }
        if (value.getCarrier() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getCarrier());
        }
        if (value.getSessionStart() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSessionStart());
        }
        // Position 26 is the last placeholder in VALUES. Adding a column means adding a name, a
        // placeholder and a bind at the same position, or later values shift into the wrong
        // columns.
        if (value.getMediaTimeStamp() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getMediaTimeStamp());
        }
      }
    };
    this.__deletionAdapterOfTrackRequest = new EntityDeletionOrUpdateAdapter<TrackRequest>(__db) {
      @Override
      public String createQuery() {
        // Matches on id only, so an entity whose id is in no row deletes nothing and raises no
        // error.
        return "DELETE FROM `tracking_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackRequest value) {
        // The only parameter; none of the entity's other fields affect what is deleted.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTrackRequest = new EntityDeletionOrUpdateAdapter<TrackRequest>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict abort this statement and throw. The transaction is
        // then never marked successful, so endTransaction rolls back the whole batch.
        return "UPDATE OR ABORT `tracking_data` SET `id` = ?,`context_name` = ?,`api_level` = ?,`os_version` = ?,`device_manufacturer` = ?,`device_model` = ?,`country` = ?,`language` = ?,`screen_resolution` = ?,`time_zone` = ?,`time_stamp` = ?,`force_new_session` = ?,`app_first_open` = ?,`caldalin_version` = ?,`app_version_name` = ?,`app_version_code` = ?,`request_state` = ?,`ever_id` = ?,`sid` = ?,`xClientUserAgent` = ?,`geoCity` = ?,`geoCountry` = ?,`anonym` = ?,`carrier` = ?,`session_start` = ?,`media_time_stamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackRequest value) {
        // Position 1 sets id to the entity's own id, which is the same value used in the WHERE
        // clause.
        stmt.bindLong(1, value.getId());
        // Same null-to-NULL rule and the same order as the insert bind, shifted by nothing, so
        // positions 2 to 26 match the SET list.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getApiLevel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getApiLevel());
        }
        if (value.getOsVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOsVersion());
        }
        if (value.getDeviceManufacturer() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceManufacturer());
        }
        if (value.getDeviceModel() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceModel());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountry());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLanguage());
        }
        if (value.getScreenResolution() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getScreenResolution());
        }
        if (value.getTimeZone() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTimeZone());
        }
        if (value.getTimeStamp() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTimeStamp());
        }
        if (value.getForceNewSession() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getForceNewSession());
        }
        if (value.getAppFirstOpen() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAppFirstOpen());
        }
        if (value.getCaldalinVersion() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCaldalinVersion());
        }
        if (value.getAppVersionName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAppVersionName());
        }
        if (value.getAppVersionCode() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAppVersionCode());
        }
        // Converted exactly as in the insert path, so an update writes the same text that an
        // insert would.
        final String _tmp = __requestStateConverter.requestStateToString(value.getRequestState());
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        if (value.getEverId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEverId());
        }
        if (value.getSid() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSid());
        }
        if (value.getXClientUserAgent() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getXClientUserAgent());
        }
        if (value.getGeoCity() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getGeoCity());
        }
        if (value.getGeoCountry() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getGeoCountry());
        }
        if (value.getAnonym() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getAnonym());
        }
        if (value.getCarrier() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getCarrier());
        }
        if (value.getSessionStart() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSessionStart());
        }
        if (value.getMediaTimeStamp() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getMediaTimeStamp());
        }
        // Position 27 is the WHERE id. For an entity with id 42, the value 42 is bound at 1 and at
        // 27, so the id column keeps its value and only the other columns change. If no row has id
        // 42, nothing is updated.
        stmt.bindLong(27, value.getId());
      }
    };
    this.__preparedStmtOfUpdateEverId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, the single bound value goes into ever_id of every row in the
        // table.
        final String _query = "UPDATE tracking_data SET ever_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllTrackRequests = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unconditional delete of all rows; custom_params is not touched by this statement.
        final String _query = "DELETE FROM tracking_data";
        return _query;
      }
    };
  }

  // Inserts one row and completes the Continuation with the row id that the insert returns, boxed
  // as a Long.
  @Override
  public Object setTrackRequest(final TrackRequest trackRequest,
      final Continuation<? super Long> p1) {
    // Passing true asks Room to run the callable as transactional work; the explicit begin/end
    // below still sets the commit boundary.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // setTransactionSuccessful runs only after the insert returns. If the insert throws,
        // endTransaction in finally ends the transaction without committing it.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfTrackRequest.insertAndReturnId(trackRequest);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Inserts the whole list in one transaction, so if any item throws, none of the list is kept; an
  // empty list inserts nothing and still commits.
  @Override
  public Object setTrackRequests(final List<TrackRequest> trackRequests,
      final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the shared insert statement once per element, with the same replace rule as a
          // single insert.
          __insertionAdapterOfTrackRequest.insert(trackRequests);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Deletes each listed entity by id in one transaction; ids with no matching row are passed over,
  // and a throw rolls back every delete in the call.
  @Override
  public Object clearTrackRequests(final List<TrackRequest> trackRequests,
      final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the delete once per entity and returns the count of affected rows,
          // which is discarded here.
          __deletionAdapterOfTrackRequest.handleMultiple(trackRequests);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Array form of the batch update; it commits all rows together or none of them.
  @Override
  public Object updateTrackRequests(final TrackRequest[] trackRequests,
      final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each entity is updated by its own id; the number of rows changed is not returned to
          // the caller.
          __updateAdapterOfTrackRequest.handleMultiple(trackRequests);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // List form, with the same transaction and conflict behaviour as the array overload above.
  @Override
  public Object updateTrackRequests(final List<TrackRequest> trackRequests,
      final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfTrackRequest.handleMultiple(trackRequests);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Writes everId into ever_id on every row of tracking_data; a null everId sets the column to
  // NULL on all rows.
  @Override
  public Object updateEverId(final String everId, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement. It is bound before the transaction
        // starts and released in finally after endTransaction, so it goes back for reuse even when
        // the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEverId.acquire();
        // The statement has a single placeholder, so index 1 is the only position bound.
        int _argIndex = 1;
        if (everId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, everId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateEverId.release(_stmt);
        }
      }
    }, p1);
  }

  // Empties tracking_data in one transaction, using the shared statement in the same
  // acquire/bind/release order as updateEverId.
  @Override
  public Object clearAllTrackRequests(final Continuation<? super Unit> p0) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllTrackRequests.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAllTrackRequests.release(_stmt);
        }
      }
    }, p0);
  }

  // Returns every tracking row, oldest by time_stamp first, each wrapped in a DataTrack together
  // with its custom params.
  @Override
  public Object getTrackRequests(final Continuation<? super List<DataTrack>> p0) {
    // Rows with the same time_stamp are ordered by ever_id, which gives repeated reads of
    // unchanged data a stable order.
    final String _sql = "SELECT * FROM tracking_data ORDER BY time_stamp, ever_id";
    // The query has no placeholders, so the statement is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to Room so the running query can be stopped when the calling coroutine
    // is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<DataTrack>>() {
      @Override
      public List<DataTrack> call() throws Exception {
        // The main query and the custom_params query run in one transaction, so a write between
        // them cannot leave a DataTrack paired with params from a different state of the table.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Column positions are looked up by name once before the loops; a missing column
            // throws instead of reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "context_name");
            final int _cursorIndexOfApiLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "api_level");
            final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
            final int _cursorIndexOfDeviceManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "device_manufacturer");
            final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
            final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfScreenResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_resolution");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final int _cursorIndexOfForceNewSession = CursorUtil.getColumnIndexOrThrow(_cursor, "force_new_session");
            final int _cursorIndexOfAppFirstOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "app_first_open");
            final int _cursorIndexOfCaldalinVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "caldalin_version");
            final int _cursorIndexOfAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_name");
            final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_code");
            final int _cursorIndexOfRequestState = CursorUtil.getColumnIndexOrThrow(_cursor, "request_state");
            final int _cursorIndexOfEverId = CursorUtil.getColumnIndexOrThrow(_cursor, "ever_id");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfXClientUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "xClientUserAgent");
            final int _cursorIndexOfGeoCity = CursorUtil.getColumnIndexOrThrow(_cursor, "geoCity");
            final int _cursorIndexOfGeoCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "geoCountry");
            final int _cursorIndexOfAnonym = CursorUtil.getColumnIndexOrThrow(_cursor, "anonym");
            final int _cursorIndexOfCarrier = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier");
            final int _cursorIndexOfSessionStart = CursorUtil.getColumnIndexOrThrow(_cursor, "session_start");
            final int _cursorIndexOfMediaTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "media_time_stamp");
            // Maps each track id to the list that will receive its custom params. LongSparseArray
            // keeps its keys sorted, and a repeated id maps to a single list.
            final LongSparseArray<ArrayList<CustomParam>> _collectionCustomParams = new LongSparseArray<ArrayList<CustomParam>>();
            // First pass over the cursor: it only records the ids, so that all their params can be
            // fetched in one query or a few batched ones.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<CustomParam> _tmpRelation = _collectionCustomParams.get(_tmpKey);
              if (_tmpRelation == null) {
                _tmpRelation = new ArrayList<CustomParam>();
                _collectionCustomParams.put(_tmpKey, _tmpRelation);
              }
            }
            // Rewinds to before the first row. Without this, the second loop's first moveToNext
            // would return false and the result would be empty.
            _cursor.moveToPosition(-1);
            // Fills the lists already in the map in place, which is why the second pass can read
            // them straight from _collectionCustomParams.
            __fetchRelationshipCustomParams(_collectionCustomParams);
            // Sized to the row count, because the second pass adds exactly one DataTrack per
            // cursor row.
            final List<DataTrack> _result = new ArrayList<DataTrack>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final long _tmpId;
              // The id column is read as a primitive long; a NULL id would read as 0.
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpName;
              // Each text column is checked with isNull first, so a NULL column becomes a Java
              // null rather than whatever getString returns for it.
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final String _tmpApiLevel;
              if (_cursor.isNull(_cursorIndexOfApiLevel)) {
                _tmpApiLevel = null;
              } else {
                _tmpApiLevel = _cursor.getString(_cursorIndexOfApiLevel);
              }
              final String _tmpOsVersion;
              if (_cursor.isNull(_cursorIndexOfOsVersion)) {
                _tmpOsVersion = null;
              } else {
                _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
              }
              final String _tmpDeviceManufacturer;
              if (_cursor.isNull(_cursorIndexOfDeviceManufacturer)) {
                _tmpDeviceManufacturer = null;
              } else {
                _tmpDeviceManufacturer = _cursor.getString(_cursorIndexOfDeviceManufacturer);
              }
              final String _tmpDeviceModel;
              if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                _tmpDeviceModel = null;
              } else {
                _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
              }
              final String _tmpCountry;
              if (_cursor.isNull(_cursorIndexOfCountry)) {
                _tmpCountry = null;
              } else {
                _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
              }
              final String _tmpLanguage;
              if (_cursor.isNull(_cursorIndexOfLanguage)) {
                _tmpLanguage = null;
              } else {
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
              }
              final String _tmpScreenResolution;
              if (_cursor.isNull(_cursorIndexOfScreenResolution)) {
                _tmpScreenResolution = null;
              } else {
                _tmpScreenResolution = _cursor.getString(_cursorIndexOfScreenResolution);
              }
              final String _tmpTimeZone;
              if (_cursor.isNull(_cursorIndexOfTimeZone)) {
                _tmpTimeZone = null;
              } else {
                _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
              }
              final String _tmpTimeStamp;
              if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
                _tmpTimeStamp = null;
              } else {
                _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
              }
              final String _tmpForceNewSession;
              if (_cursor.isNull(_cursorIndexOfForceNewSession)) {
                _tmpForceNewSession = null;
              } else {
                _tmpForceNewSession = _cursor.getString(_cursorIndexOfForceNewSession);
              }
              final String _tmpAppFirstOpen;
              if (_cursor.isNull(_cursorIndexOfAppFirstOpen)) {
                _tmpAppFirstOpen = null;
              } else {
                _tmpAppFirstOpen = _cursor.getString(_cursorIndexOfAppFirstOpen);
              }
              final String _tmpCaldalinVersion;
              if (_cursor.isNull(_cursorIndexOfCaldalinVersion)) {
                _tmpCaldalinVersion = null;
              } else {
                _tmpCaldalinVersion = _cursor.getString(_cursorIndexOfCaldalinVersion);
              }
              final String _tmpAppVersionName;
              if (_cursor.isNull(_cursorIndexOfAppVersionName)) {
                _tmpAppVersionName = null;
              } else {
                _tmpAppVersionName = _cursor.getString(_cursorIndexOfAppVersionName);
              }
              final String _tmpAppVersionCode;
              if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
                _tmpAppVersionCode = null;
              } else {
                _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
              }
              // The stored text, or null, is read first and then passed to the converter, which
              // decides what a NULL or unknown value becomes.
              final TrackRequest.RequestState _tmpRequestState;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfRequestState)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfRequestState);
              }
              _tmpRequestState = __requestStateConverter.stringToRequestState(_tmp);
              final String _tmpEverId;
              if (_cursor.isNull(_cursorIndexOfEverId)) {
                _tmpEverId = null;
              } else {
                _tmpEverId = _cursor.getString(_cursorIndexOfEverId);
              }
              final String _tmpSid;
              if (_cursor.isNull(_cursorIndexOfSid)) {
                _tmpSid = null;
              } else {
                _tmpSid = _cursor.getString(_cursorIndexOfSid);
              }
              final String _tmpXClientUserAgent;
              if (_cursor.isNull(_cursorIndexOfXClientUserAgent)) {
                _tmpXClientUserAgent = null;
              } else {
                _tmpXClientUserAgent = _cursor.getString(_cursorIndexOfXClientUserAgent);
              }
              final String _tmpGeoCity;
              if (_cursor.isNull(_cursorIndexOfGeoCity)) {
                _tmpGeoCity = null;
              } else {
                _tmpGeoCity = _cursor.getString(_cursorIndexOfGeoCity);
              }
              final String _tmpGeoCountry;
              if (_cursor.isNull(_cursorIndexOfGeoCountry)) {
                _tmpGeoCountry = null;
              } else {
                _tmpGeoCountry = _cursor.getString(_cursorIndexOfGeoCountry);
              }
              final String _tmpAnonym;
              if (_cursor.isNull(_cursorIndexOfAnonym)) {
                _tmpAnonym = null;
              } else {
                _tmpAnonym = _cursor.getString(_cursorIndexOfAnonym);
              }
              final String _tmpCarrier;
              if (_cursor.isNull(_cursorIndexOfCarrier)) {
                _tmpCarrier = null;
              } else {
                _tmpCarrier = _cursor.getString(_cursorIndexOfCarrier);
              }
              final String _tmpSessionStart;
              if (_cursor.isNull(_cursorIndexOfSessionStart)) {
                _tmpSessionStart = null;
              } else {
                _tmpSessionStart = _cursor.getString(_cursorIndexOfSessionStart);
              }
              final String _tmpMediaTimeStamp;
              if (_cursor.isNull(_cursorIndexOfMediaTimeStamp)) {
                _tmpMediaTimeStamp = null;
              } else {
                _tmpMediaTimeStamp = _cursor.getString(_cursorIndexOfMediaTimeStamp);
              }
              // Arguments follow the same column order as the bind methods; swapping two strings
              // here would compile but put values in the wrong fields.
              final TrackRequest _item = new TrackRequest(_tmpId,_tmpName,_tmpApiLevel,_tmpOsVersion,_tmpDeviceManufacturer,_tmpDeviceModel,_tmpCountry,_tmpLanguage,_tmpScreenResolution,_tmpTimeZone,_tmpTimeStamp,_tmpForceNewSession,_tmpAppFirstOpen,_tmpCaldalinVersion,_tmpAppVersionName,_tmpAppVersionCode,_tmpRequestState,_tmpEverId,_tmpSid,_tmpXClientUserAgent,_tmpGeoCity,_tmpGeoCountry,_tmpAnonym,_tmpCarrier,_tmpSessionStart,_tmpMediaTimeStamp);
              // Looks up the list by the row's id. The fallback gives an empty list, so DataTrack
              // never receives a null params list from this path.
              ArrayList<CustomParam> _tmpCustomParamsList = _collectionCustomParams.get(_cursor.getLong(_cursorIndexOfId));
              if (_tmpCustomParamsList == null) {
                _tmpCustomParamsList = new ArrayList<CustomParam>();
              }
              final DataTrack _tmpItem;
              final TrackRequest _tmpTracking;
              _tmpTracking = _item;
              final List<CustomParam> _tmpCustomParams;
              _tmpCustomParams = _tmpCustomParamsList;
              // Pairs the row with its params list; the list is the same object that
              // __fetchRelationshipCustomParams filled.
              _tmpItem = new DataTrack(_tmpTracking,_tmpCustomParams);
              _result.add(_tmpItem);
            }
            // Marked successful only once every row is built; a throw during mapping ends the
            // transaction uncommitted.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Closes the cursor and returns the statement to Room's pool even when mapping throws,
            // in that order and before the transaction ends.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, p0);
  }

  // Returns the rows whose request_state equals one of the given strings, each with its params, in
  // the same order as getTrackRequests. The strings must match the text that requestStateToString
  // writes, because the comparison is made on the stored text.
  @Override
  public Object getTrackRequestsByState(final List<String> requestStates,
      final Continuation<? super List<DataTrack>> p1) {
    // The IN list needs one placeholder per state, so the SQL is built on every call rather than
    // fixed.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM tracking_data WHERE request_state IN (");
    final int _inputSize = requestStates.size();
    // For example, two states append "?,?", giving "... request_state IN (?,?) ORDER BY
    // time_stamp, ever_id" with two arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY time_stamp, ever_id");
    final String _sql = _stringBuilder.toString();
    // The query has no other parameters, so the argument count is just the number of states.
    final int _argCount = 0 + _inputSize;
    // Acquired and bound here, before the work is handed off; it is released inside the callable
    // once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the states in list order starting at position 1; a null element is bound as NULL.
    for (String item : requestStates) {
      if (item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, item);
      }
      _argIndex++;
    }
    // Same cancellation arrangement as getTrackRequests.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<DataTrack>>() {
      @Override
      public List<DataTrack> call() throws Exception {
        // One transaction spans the filtered query and the params lookup, for the same consistency
        // reason as in getTrackRequests.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "context_name");
            final int _cursorIndexOfApiLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "api_level");
            final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
            final int _cursorIndexOfDeviceManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "device_manufacturer");
            final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
            final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfScreenResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_resolution");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final int _cursorIndexOfForceNewSession = CursorUtil.getColumnIndexOrThrow(_cursor, "force_new_session");
            final int _cursorIndexOfAppFirstOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "app_first_open");
            final int _cursorIndexOfCaldalinVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "caldalin_version");
            final int _cursorIndexOfAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_name");
            final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_code");
            final int _cursorIndexOfRequestState = CursorUtil.getColumnIndexOrThrow(_cursor, "request_state");
            final int _cursorIndexOfEverId = CursorUtil.getColumnIndexOrThrow(_cursor, "ever_id");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfXClientUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "xClientUserAgent");
            final int _cursorIndexOfGeoCity = CursorUtil.getColumnIndexOrThrow(_cursor, "geoCity");
            final int _cursorIndexOfGeoCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "geoCountry");
            final int _cursorIndexOfAnonym = CursorUtil.getColumnIndexOrThrow(_cursor, "anonym");
            final int _cursorIndexOfCarrier = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier");
            final int _cursorIndexOfSessionStart = CursorUtil.getColumnIndexOrThrow(_cursor, "session_start");
            final int _cursorIndexOfMediaTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "media_time_stamp");
            // Only the ids of rows that passed the state filter become keys, so params are fetched
            // for those rows alone.
            final LongSparseArray<ArrayList<CustomParam>> _collectionCustomParams = new LongSparseArray<ArrayList<CustomParam>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<CustomParam> _tmpRelation = _collectionCustomParams.get(_tmpKey);
              if (_tmpRelation == null) {
                _tmpRelation = new ArrayList<CustomParam>();
                _collectionCustomParams.put(_tmpKey, _tmpRelation);
              }
            }
            // Rewind required so the mapping pass sees every row again.
            _cursor.moveToPosition(-1);
            // Fills the per-id lists in place before DataTrack objects are built.
            __fetchRelationshipCustomParams(_collectionCustomParams);
            final List<DataTrack> _result = new ArrayList<DataTrack>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final String _tmpApiLevel;
              if (_cursor.isNull(_cursorIndexOfApiLevel)) {
                _tmpApiLevel = null;
              } else {
                _tmpApiLevel = _cursor.getString(_cursorIndexOfApiLevel);
              }
              final String _tmpOsVersion;
              if (_cursor.isNull(_cursorIndexOfOsVersion)) {
                _tmpOsVersion = null;
              } else {
                _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
              }
              final String _tmpDeviceManufacturer;
              if (_cursor.isNull(_cursorIndexOfDeviceManufacturer)) {
                _tmpDeviceManufacturer = null;
              } else {
                _tmpDeviceManufacturer = _cursor.getString(_cursorIndexOfDeviceManufacturer);
              }
              final String _tmpDeviceModel;
              if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                _tmpDeviceModel = null;
              } else {
                _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
              }
              final String _tmpCountry;
              if (_cursor.isNull(_cursorIndexOfCountry)) {
                _tmpCountry = null;
              } else {
                _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
              }
              final String _tmpLanguage;
              if (_cursor.isNull(_cursorIndexOfLanguage)) {
                _tmpLanguage = null;
              } else {
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
              }
              final String _tmpScreenResolution;
              if (_cursor.isNull(_cursorIndexOfScreenResolution)) {
                _tmpScreenResolution = null;
              } else {
                _tmpScreenResolution = _cursor.getString(_cursorIndexOfScreenResolution);
              }
              final String _tmpTimeZone;
              if (_cursor.isNull(_cursorIndexOfTimeZone)) {
                _tmpTimeZone = null;
              } else {
                _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
              }
              final String _tmpTimeStamp;
              if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
                _tmpTimeStamp = null;
              } else {
                _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
              }
              final String _tmpForceNewSession;
              if (_cursor.isNull(_cursorIndexOfForceNewSession)) {
                _tmpForceNewSession = null;
              } else {
                _tmpForceNewSession = _cursor.getString(_cursorIndexOfForceNewSession);
              }
              final String _tmpAppFirstOpen;
              if (_cursor.isNull(_cursorIndexOfAppFirstOpen)) {
                _tmpAppFirstOpen = null;
              } else {
                _tmpAppFirstOpen = _cursor.getString(_cursorIndexOfAppFirstOpen);
              }
              final String _tmpCaldalinVersion;
              if (_cursor.isNull(_cursorIndexOfCaldalinVersion)) {
                _tmpCaldalinVersion = null;
              } else {
                _tmpCaldalinVersion = _cursor.getString(_cursorIndexOfCaldalinVersion);
              }
              final String _tmpAppVersionName;
              if (_cursor.isNull(_cursorIndexOfAppVersionName)) {
                _tmpAppVersionName = null;
              } else {
                _tmpAppVersionName = _cursor.getString(_cursorIndexOfAppVersionName);
              }
              final String _tmpAppVersionCode;
              if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
                _tmpAppVersionCode = null;
              } else {
                _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
              }
              final TrackRequest.RequestState _tmpRequestState;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfRequestState)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfRequestState);
              }
              // Converts the stored state text back to the enum exactly as getTrackRequests does.
              _tmpRequestState = __requestStateConverter.stringToRequestState(_tmp);
              final String _tmpEverId;
              if (_cursor.isNull(_cursorIndexOfEverId)) {
                _tmpEverId = null;
              } else {
                _tmpEverId = _cursor.getString(_cursorIndexOfEverId);
              }
              final String _tmpSid;
              if (_cursor.isNull(_cursorIndexOfSid)) {
                _tmpSid = null;
              } else {
                _tmpSid = _cursor.getString(_cursorIndexOfSid);
              }
              final String _tmpXClientUserAgent;
              if (_cursor.isNull(_cursorIndexOfXClientUserAgent)) {
                _tmpXClientUserAgent = null;
              } else {
                _tmpXClientUserAgent = _cursor.getString(_cursorIndexOfXClientUserAgent);
              }
              final String _tmpGeoCity;
              if (_cursor.isNull(_cursorIndexOfGeoCity)) {
                _tmpGeoCity = null;
              } else {
                _tmpGeoCity = _cursor.getString(_cursorIndexOfGeoCity);
              }
              final String _tmpGeoCountry;
              if (_cursor.isNull(_cursorIndexOfGeoCountry)) {
                _tmpGeoCountry = null;
              } else {
                _tmpGeoCountry = _cursor.getString(_cursorIndexOfGeoCountry);
              }
              final String _tmpAnonym;
              if (_cursor.isNull(_cursorIndexOfAnonym)) {
                _tmpAnonym = null;
              } else {
                _tmpAnonym = _cursor.getString(_cursorIndexOfAnonym);
              }
              final String _tmpCarrier;
              if (_cursor.isNull(_cursorIndexOfCarrier)) {
                _tmpCarrier = null;
              } else {
                _tmpCarrier = _cursor.getString(_cursorIndexOfCarrier);
              }
              final String _tmpSessionStart;
              if (_cursor.isNull(_cursorIndexOfSessionStart)) {
                _tmpSessionStart = null;
              } else {
                _tmpSessionStart = _cursor.getString(_cursorIndexOfSessionStart);
              }
              final String _tmpMediaTimeStamp;
              if (_cursor.isNull(_cursorIndexOfMediaTimeStamp)) {
                _tmpMediaTimeStamp = null;
              } else {
                _tmpMediaTimeStamp = _cursor.getString(_cursorIndexOfMediaTimeStamp);
              }
              // Constructor arguments keep the column order used throughout this class.
              final TrackRequest _item = new TrackRequest(_tmpId,_tmpName,_tmpApiLevel,_tmpOsVersion,_tmpDeviceManufacturer,_tmpDeviceModel,_tmpCountry,_tmpLanguage,_tmpScreenResolution,_tmpTimeZone,_tmpTimeStamp,_tmpForceNewSession,_tmpAppFirstOpen,_tmpCaldalinVersion,_tmpAppVersionName,_tmpAppVersionCode,_tmpRequestState,_tmpEverId,_tmpSid,_tmpXClientUserAgent,_tmpGeoCity,_tmpGeoCountry,_tmpAnonym,_tmpCarrier,_tmpSessionStart,_tmpMediaTimeStamp);
              // An id missing from the map falls back to an empty params list.
              ArrayList<CustomParam> _tmpCustomParamsList = _collectionCustomParams.get(_cursor.getLong(_cursorIndexOfId));
              if (_tmpCustomParamsList == null) {
                _tmpCustomParamsList = new ArrayList<CustomParam>();
              }
              final DataTrack _tmpItem;
              final TrackRequest _tmpTracking;
              _tmpTracking = _item;
              final List<CustomParam> _tmpCustomParams;
              _tmpCustomParams = _tmpCustomParamsList;
              _tmpItem = new DataTrack(_tmpTracking,_tmpCustomParams);
              _result.add(_tmpItem);
            }
            // Commits only after every row has been mapped; the statement is released in finally
            // below.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Loads the custom_params rows whose track_id is a key in _map and appends each one to that
  // key's list. It reads inside whatever transaction the caller opened, and it adds to the lists
  // but never replaces them.
  private void __fetchRelationshipCustomParams(
      final LongSparseArray<ArrayList<CustomParam>> _map) {
    // With no keys there is nothing to bind, and an empty IN list is never built.
    if (_map.isEmpty()) {
      return;
    }
    // split into batches of at most 999 keys
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // For example, 2500 keys are split into batches of 999, 999 and 502, each fetched by a
      // recursive call that then takes the single-query path below.
      LongSparseArray<ArrayList<CustomParam>> _tmpInnerMap = new LongSparseArray<ArrayList<CustomParam>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _mapIndex = 0;
      int _tmpIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The batch map holds the same ArrayList objects as _map, so rows added during a batch
        // also show up in the caller's map.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch is fetched at once, and a fresh map starts the next batch.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipCustomParams(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<CustomParam>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the last, partial batch; when the key count is an exact multiple of the batch
      // size, nothing is left and no call is made.
      if (_tmpIndex > 0) {
        __fetchRelationshipCustomParams(_tmpInnerMap);
      }
      // The keys were already handled batch by batch, so the single-query path below is skipped.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects the four columns in a fixed order, which the hard-coded indices below depend on.
    _stringBuilder.append("SELECT `custom_id`,`track_id`,`param_key`,`param_value` FROM `custom_params` WHERE `track_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in the map's ascending key order, one per placeholder, starting at position
    // 1.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The cursor is closed in finally; the acquired statement is not released in this method.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The column is looked up without throwing; if it is absent, the method returns and every
      // list stays as it was, empty for ids with no params.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "track_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Positions 0 to 3 follow the SELECT column list: custom_id, track_id, param_key,
      // param_value.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfTrackingId = 1;
      final int _cursorIndexOfKey = 2;
      final int _cursorIndexOfValue = 3;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows whose track_id is not a key in this map are skipped rather than added somewhere
        // else.
        final ArrayList<CustomParam> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final CustomParam _item_1;
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final long _tmpTrackingId;
          _tmpTrackingId = _cursor.getLong(_cursorIndexOfTrackingId);
          final String _tmpKey_1;
          // A NULL key or value is kept as a Java null in the CustomParam.
          if (_cursor.isNull(_cursorIndexOfKey)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfKey);
          }
          final String _tmpValue;
          if (_cursor.isNull(_cursorIndexOfValue)) {
            _tmpValue = null;
          } else {
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
          }
          _item_1 = new CustomParam(_tmpId,_tmpTrackingId,_tmpKey_1,_tmpValue);
          // Adds the param to the list shared with the caller's map. Params for the same track are
          // appended in the order the cursor returns them.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Lists the type converters that Room must supply from outside this class; it is empty because
  // the one converter used here is created directly as a field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
