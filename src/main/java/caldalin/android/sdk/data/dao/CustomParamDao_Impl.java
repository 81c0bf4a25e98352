/*
 * Stores, lists and clears custom_params rows through Room as suspend calls. Each public method
 * wraps its SQL in a Callable and passes it to CoroutinesRoom.execute, which returns either the
 * result or a suspension marker to the Kotlin caller. Writes (inserting a batch, deleting every
 * row) run inside an explicit transaction on the shared RoomDatabase. Reads take a pooled query,
 * map each cursor row to a CustomParam by column name, and release the cursor and query in
 * finally. The insert adapter and the delete statement are built once in the constructor and
 * reused on every call.
 */
package caldalin.android.sdk.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import caldalin.android.sdk.data.entity.CustomParam;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomParamDao_Impl implements CustomParamDao {
    // Database that every statement and transaction in this class runs against; set once in the
    // constructor and never replaced.
    private final RoomDatabase __db;

    // Reuses one compiled INSERT for every entity in a batch, rebinding the four parameters for
    // each row.
    private final EntityInsertionAdapter<CustomParam> __insertionAdapterOfCustomParam;

    // Single compiled DELETE reused by deleteAllCustomParams; it has to be acquired before each
    // use and released afterwards.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllCustomParams;

    public CustomParamDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCustomParam = new EntityInsertionAdapter<CustomParam>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL instead of 0 in custom_id. For example, an entity with
                // id 0 is inserted with custom_id NULL, while id 7 is inserted as 7. OR ABORT
                // makes a constraint conflict throw and abort the statement.
                return "INSERT OR ABORT INTO `custom_params` (`custom_id`,`track_id`,`param_key`,`param_value`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CustomParam value) {
                // Parameter positions 1-4 follow the column order in createQuery. The id is always
                // bound as a number, and the nullif in the SQL decides whether it becomes NULL.
                stmt.bindLong(1, value.getCustomParamId());
                stmt.bindLong(2, value.getTrackId());
                // A null key or value is bound as SQL NULL, so a null field reaches the column as
                // NULL instead of being passed to bindString.
                if (value.getParamKey() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParamKey());
                }
                if (value.getParamValue() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getParamValue());
                }
            }
        };
        this.__preparedStmtOfDeleteAllCustomParams = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM custom_params";
                return _query;
            }
        };
    }

    @Override
    public Object setCustomParams(final List<CustomParam> customParams,
            Continuation<? super List<Long>> continuation) {
        // true asks Room to run the Callable as a write transaction. The returned Object is either
        // the id list or a suspension marker for the coroutine.
        return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                // One transaction covers the whole batch. If any insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back rows already
                // inserted, so the list is stored all or nothing.
                __db.beginTransaction();
                try {
                    // Yields one row id per entity in input order; for example, two params give
                    // two ids. An empty list inserts nothing and returns an empty list.
                    List<Long> _result = __insertionAdapterOfCustomParam.insertAndReturnIdsList(customParams);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAllCustomParams(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired before the transaction and released in finally after
                // the transaction ends. This returns it to the shared slot even when the delete
                // throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCustomParams.acquire();
                __db.beginTransaction();
                try {
                    // There is no WHERE clause, so every row of custom_params is removed whatever
                    // its track_id.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteAllCustomParams.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getCustomParams(Continuation<? super List<CustomParam>> continuation) {
        final String _sql = "SELECT * FROM custom_params";
        // Zero bind arguments. The query comes from Room's pool and is given back by release in
        // the finally block once the cursor has been read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(__db, false, new Callable<List<CustomParam>>() {
            @Override
            public List<CustomParam> call() throws Exception {
                // Runs outside any transaction; false means the cursor is not copied before
                // mapping.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are found by name, so a missing column throws instead of reading the
                    // wrong index.
                    final int _cursorIndexOfCustomParamId = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_id");
                    final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "track_id");
                    final int _cursorIndexOfParamKey = CursorUtil.getColumnIndexOrThrow(_cursor, "param_key");
                    final int _cursorIndexOfParamValue = CursorUtil.getColumnIndexOrThrow(_cursor, "param_value");
                    // Sized to the row count up front. An empty table yields an empty list, not
                    // null.
                    final List<CustomParam> _result = new ArrayList<CustomParam>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CustomParam _item;
                        final long _tmpCustomParamId;
                        _tmpCustomParamId = _cursor.getLong(_cursorIndexOfCustomParamId);
                        final long _tmpTrackId;
                        _tmpTrackId = _cursor.getLong(_cursorIndexOfTrackId);
                        final String _tmpParamKey;
                        _tmpParamKey = _cursor.getString(_cursorIndexOfParamKey);
                        final String _tmpParamValue;
                        _tmpParamValue = _cursor.getString(_cursorIndexOfParamValue);
                        _item = new CustomParam(_tmpCustomParamId,_tmpTrackId,_tmpParamKey,_tmpParamValue);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Runs whether mapping succeeds or throws, closing the cursor and returning
                    // the query to the pool.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getCustomParamsByTrackId(final long trackId,
            Continuation<? super List<CustomParam>> continuation) {
        final String _sql = "SELECT * FROM custom_params WHERE track_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // trackId is the single bound parameter, so only rows with exactly that track_id come
        // back. A track with no rows gives an empty list.
        _statement.bindLong(_argIndex, trackId);
        return CoroutinesRoom.execute(__db, false, new Callable<List<CustomParam>>() {
            @Override
            public List<CustomParam> call() throws Exception {
                // Row mapping matches getCustomParams column by column; the only difference is the
                // WHERE filter bound above.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCustomParamId = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_id");
                    final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "track_id");
                    final int _cursorIndexOfParamKey = CursorUtil.getColumnIndexOrThrow(_cursor, "param_key");
                    final int _cursorIndexOfParamValue = CursorUtil.getColumnIndexOrThrow(_cursor, "param_value");
                    final List<CustomParam> _result = new ArrayList<CustomParam>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CustomParam _item;
                        final long _tmpCustomParamId;
                        _tmpCustomParamId = _cursor.getLong(_cursorIndexOfCustomParamId);
                        final long _tmpTrackId;
                        _tmpTrackId = _cursor.getLong(_cursorIndexOfTrackId);
                        final String _tmpParamKey;
                        _tmpParamKey = _cursor.getString(_cursorIndexOfParamKey);
                        final String _tmpParamValue;
                        _tmpParamValue = _cursor.getString(_cursorIndexOfParamValue);
                        _item = new CustomParam(_tmpCustomParamId,_tmpTrackId,_tmpParamKey,_tmpParamValue);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
