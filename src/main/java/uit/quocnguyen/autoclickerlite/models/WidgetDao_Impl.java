/*
 * Persists Widget rows through Room on a shared RoomDatabase. Each row holds four float
 * coordinates, a delay, a delay-unit index, a duration and a configName text that the read by name
 * filters on. The constructor builds an insert, a delete-by-id and a full-row update adapter once.
 * Each single or list write runs one adapter inside a transaction that commits only if every row
 * goes through. The reads build a SELECT, run it with DBUtil.query and rebuild one Widget per row
 * by column alias, either for one config name or for the whole table.
 */
package uit.quocnguyen.autoclickerlite.models;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** WidgetDao 的 Room 实现 */
public final class WidgetDao_Impl implements WidgetDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<Widget> insertionAdapterOfWidget;
    private final EntityDeletionOrUpdateAdapter<Widget> deletionAdapterOfWidget;
    private final EntityDeletionOrUpdateAdapter<Widget> updateAdapterOfWidget;

    public WidgetDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfWidget = new EntityInsertionAdapter<Widget>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Widget value) {
                // Placeholders 1 to 9 follow the column list in createQuery. Only id and
                // configName can be NULL; the other seven are always bound from the getters.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                // The float coordinates are widened to double for bindDouble, and getFloat narrows
                // them again on read. That round trip is exact, so 12.5f stored comes back as
                // 12.5f.
                statement.bindDouble(2, value.getXFrom());
                statement.bindDouble(3, value.getYFrom());
                statement.bindDouble(4, value.getXTo());
                statement.bindDouble(5, value.getYTo());
                // delayTime and duration are bound as 64-bit integers, and the unit index is an
                // int widened to long. No unit conversion happens, so the stored numbers are
                // exactly the getters' values.
                statement.bindLong(6, value.getDelayTime());
                statement.bindLong(7, value.getDelayTimeUnitIndex());
                statement.bindLong(8, value.getDuration());
                if (value.getConfigName() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getConfigName());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT, @Insert's default: a row with the same id makes the insert fail.
                return "INSERT OR ABORT INTO `Widget` (`id`,`xFrom`,`yFrom`,`xTo`,`yTo`,`delayTime`,`delayTimeUnitIndex`,`duration`,`configName`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapterOfWidget = new EntityDeletionOrUpdateAdapter<Widget>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Widget value) {
                // The DELETE is keyed on id alone, so the other fields of the passed Widget do not
                // matter. A null id matches nothing and no row is removed.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `Widget` WHERE `id` = ?";
            }
        };
        this.updateAdapterOfWidget = new EntityDeletionOrUpdateAdapter<Widget>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Widget value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                statement.bindDouble(2, value.getXFrom());
                statement.bindDouble(3, value.getYFrom());
                statement.bindDouble(4, value.getXTo());
                statement.bindDouble(5, value.getYTo());
                statement.bindLong(6, value.getDelayTime());
                statement.bindLong(7, value.getDelayTimeUnitIndex());
                statement.bindLong(8, value.getDuration());
                if (value.getConfigName() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getConfigName());
                }
                // Position 10 is the WHERE key and repeats the id bound at position 1. The update
                // therefore rewrites every column of the row with that id without changing the id
                // itself.
                if (value.getId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, value.getId());
                }
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Widget` SET `id` = ?,`xFrom` = ?,`yFrom` = ?,`xTo` = ?,`yTo` = ?,`delayTime` = ?,`delayTimeUnitIndex` = ?,`duration` = ?,`configName` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    public void insertWidget(final Widget widget) {
        this.db.assertNotSuspendingTransaction();
        // If the adapter throws, for example when OR ABORT rejects an id that already exists,
        // setTransactionSuccessful is never reached. endTransaction in finally then rolls the
        // insert back before the exception propagates.
        this.db.beginTransaction();
        try {
            this.insertionAdapterOfWidget.insert(widget);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteWidget(final Widget widget) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.deletionAdapterOfWidget.handle(widget);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteWidgets(final List<Widget> widgetList) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handleMultiple runs the same DELETE once per list element inside this one
            // transaction. A failure partway through rolls back the rows already deleted, and an
            // empty list commits with no change.
            this.deletionAdapterOfWidget.handleMultiple(widgetList);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void updateWidget(final Widget widget) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Rows whose id is not stored are left alone and no error is raised, because the
            // affected-row count from handle is discarded.
            this.updateAdapterOfWidget.handle(widget);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void updateWidgets(final List<Widget> widgetList) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // All updates in the list commit together or not at all. A Widget listed twice is
            // written twice in list order, and the later write wins.
            this.updateAdapterOfWidget.handleMultiple(widgetList);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<Widget> getWidgetByConfigName(final String configName) {
        final String sql = "SELECT `Widget`.`id` AS `id`, `Widget`.`xFrom` AS `xFrom`, `Widget`.`yFrom` AS `yFrom`, `Widget`.`xTo` AS `xTo`, `Widget`.`yTo` AS `yTo`, `Widget`.`delayTime` AS `delayTime`, `Widget`.`delayTimeUnitIndex` AS `delayTimeUnitIndex`, `Widget`.`duration` AS `duration`, `Widget`.`configName` AS `configName` FROM Widget WHERE configName == ?";
        // There is one bind slot, for the config name. The pooled query must be released in
        // finally, after the cursor closes.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        // == is SQL equality, so a null name binds NULL and returns an empty list, never the
        // widgets whose configName is NULL.
        if (configName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, configName);
        }
        this.db.assertNotSuspendingTransaction();
        // The cursor is read in place (false: no in-memory copy) with no cancellation signal. It
        // is closed in finally even if mapping a row throws.
        final Cursor cursor = DBUtil.query(this.db, statement, false, null);
        try {
            // All nine column positions are looked up by alias once before the loop. A missing
            // column fails here with an exception instead of mixing up fields.
            final int columnIndexOrThrowId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndexOrThrowXFrom = CursorUtil.getColumnIndexOrThrow(cursor, "xFrom");
            final int columnIndexOrThrowYFrom = CursorUtil.getColumnIndexOrThrow(cursor, "yFrom");
            final int columnIndexOrThrowXTo = CursorUtil.getColumnIndexOrThrow(cursor, "xTo");
            final int columnIndexOrThrowYTo = CursorUtil.getColumnIndexOrThrow(cursor, "yTo");
            final int columnIndexOrThrowDelayTime = CursorUtil.getColumnIndexOrThrow(cursor, "delayTime");
            final int columnIndexOrThrowDelayTimeUnitIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delayTimeUnitIndex");
            final int columnIndexOrThrowDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int columnIndexOrThrowConfigName = CursorUtil.getColumnIndexOrThrow(cursor, "configName");
            final List<Widget> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Integer _id;
                // A NULL id becomes a null Integer; the other columns are read straight into
                // primitives.
                if (cursor.isNull(columnIndexOrThrowId)) {
                    _id = null;
                } else {
                    _id = cursor.getInt(columnIndexOrThrowId);
                }
                final float _xFrom = cursor.getFloat(columnIndexOrThrowXFrom);
                final float _yFrom = cursor.getFloat(columnIndexOrThrowYFrom);
                final float _xTo = cursor.getFloat(columnIndexOrThrowXTo);
                final float _yTo = cursor.getFloat(columnIndexOrThrowYTo);
                // delayTime and duration are read with getLong to keep the 64-bit range they were
                // bound with.
                final long _delayTime = cursor.getLong(columnIndexOrThrowDelayTime);
                final int _delayTimeUnitIndex = cursor.getInt(columnIndexOrThrowDelayTimeUnitIndex);
                final long _duration = cursor.getLong(columnIndexOrThrowDuration);
                final String _configName = cursor.getString(columnIndexOrThrowConfigName);
                // The four coordinates are all float, so passing them in another order would still
                // compile. The order here is xFrom, yFrom, xTo, yTo, as read above.
                final Widget _item = new Widget(_id, _xFrom, _yFrom, _xTo, _yTo, _delayTime, _delayTimeUnitIndex, _duration, _configName);
                result.add(_item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<Widget> getWidgets() {
        final String sql = "SELECT `Widget`.`id` AS `id`, `Widget`.`xFrom` AS `xFrom`, `Widget`.`yFrom` AS `yFrom`, `Widget`.`xTo` AS `xTo`, `Widget`.`yTo` AS `yTo`, `Widget`.`delayTime` AS `delayTime`, `Widget`.`delayTimeUnitIndex` AS `delayTimeUnitIndex`, `Widget`.`duration` AS `duration`, `Widget`.`configName` AS `configName` FROM Widget";
        // There are zero bind slots because the whole table is read. Rows are mapped as in
        // getWidgetByConfigName, and an empty table gives an empty list.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.db, statement, false, null);
        try {
            final int columnIndexOrThrowId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndexOrThrowXFrom = CursorUtil.getColumnIndexOrThrow(cursor, "xFrom");
            final int columnIndexOrThrowYFrom = CursorUtil.getColumnIndexOrThrow(cursor, "yFrom");
            final int columnIndexOrThrowXTo = CursorUtil.getColumnIndexOrThrow(cursor, "xTo");
            final int columnIndexOrThrowYTo = CursorUtil.getColumnIndexOrThrow(cursor, "yTo");
            final int columnIndexOrThrowDelayTime = CursorUtil.getColumnIndexOrThrow(cursor, "delayTime");
            final int columnIndexOrThrowDelayTimeUnitIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delayTimeUnitIndex");
            final int columnIndexOrThrowDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int columnIndexOrThrowConfigName = CursorUtil.getColumnIndexOrThrow(cursor, "configName");
            final List<Widget> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Integer _id;
                if (cursor.isNull(columnIndexOrThrowId)) {
                    _id = null;
                } else {
                    _id = cursor.getInt(columnIndexOrThrowId);
                }
                final float _xFrom = cursor.getFloat(columnIndexOrThrowXFrom);
                final float _yFrom = cursor.getFloat(columnIndexOrThrowYFrom);
                final float _xTo = cursor.getFloat(columnIndexOrThrowXTo);
                final float _yTo = cursor.getFloat(columnIndexOrThrowYTo);
                final long _delayTime = cursor.getLong(columnIndexOrThrowDelayTime);
                final int _delayTimeUnitIndex = cursor.getInt(columnIndexOrThrowDelayTimeUnitIndex);
                final long _duration = cursor.getLong(columnIndexOrThrowDuration);
                final String _configName = cursor.getString(columnIndexOrThrowConfigName);
                final Widget _item = new Widget(_id, _xFrom, _yFrom, _xTo, _yTo, _delayTime, _delayTimeUnitIndex, _duration, _configName);
                result.add(_item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
