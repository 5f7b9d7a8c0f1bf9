/*
 * Stores and reads Config rows through Room on a shared RoomDatabase. The constructor builds three
 * statement adapters once: insert, delete by id, and full-row update. Each write method runs its
 * adapter inside its own transaction. The two reads build a SELECT, bind any argument, run it
 * through DBUtil.query and turn each cursor row into a new Config by column alias. Every method
 * first calls assertNotSuspendingTransaction, so each is a blocking call that is checked against
 * running inside a suspending Room transaction.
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

/** ConfigDao 的 Room 实现 */
public final class ConfigDao_Impl implements ConfigDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<Config> insertionAdapterOfConfig;
    private final EntityDeletionOrUpdateAdapter<Config> deletionAdapterOfConfig;
    private final EntityDeletionOrUpdateAdapter<Config> updateAdapterOfConfig;

    public ConfigDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfConfig = new EntityInsertionAdapter<Config>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Config value) {
                // Parameter positions follow the column list in createQuery: 1 is id, 2 is
                // configName, 3 is menuTargetIndex. A null id or name is bound as SQL NULL, so
                // every placeholder is always filled.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                if (value.getConfigName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getConfigName());
                }
                statement.bindLong(3, value.getMenuTargetIndex());
            }

            @Override
            public String createQuery() {
                // OR ABORT, @Insert's default: a row whose id already exists makes the insert fail.
                return "INSERT OR ABORT INTO `Config` (`id`,`configName`,`menuTargetIndex`) VALUES (?,?,?)";
            }
        };
        this.deletionAdapterOfConfig = new EntityDeletionOrUpdateAdapter<Config>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Config value) {
                // Only the id is bound, so a Config is deleted by key alone. With a null id, the
                // test `id` = NULL is never true and no row is removed.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `Config` WHERE `id` = ?";
            }
        };
        this.updateAdapterOfConfig = new EntityDeletionOrUpdateAdapter<Config>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Config value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                if (value.getConfigName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getConfigName());
                }
                statement.bindLong(3, value.getMenuTargetIndex());
                // Position 4 is the WHERE key and takes the same id as position 1, so the row
                // keeps its id while its other columns are overwritten. A null id matches no row
                // and the update changes nothing.
                if (value.getId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, value.getId());
                }
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Config` SET `id` = ?,`configName` = ?,`menuTargetIndex` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    public void insertConfig(final Config config) {
        this.db.assertNotSuspendingTransaction();
        // If the adapter throws, for example when OR ABORT rejects an id that already exists,
        // setTransactionSuccessful is skipped. endTransaction in finally then rolls back before
        // the exception reaches the caller.
        this.db.beginTransaction();
        try {
            this.insertionAdapterOfConfig.insert(config);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteConfig(final Config config) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle returns the number of removed rows, but it is dropped here, so deleting an id
            // that is not stored raises nothing.
            this.deletionAdapterOfConfig.handle(config);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void updateConfig(final Config config) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // As with delete, the changed-row count is ignored, so updating a Config whose id is
            // not stored leaves the table as it was.
            this.updateAdapterOfConfig.handle(config);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<Config> getConfigsByConfigName(final String configName) {
        final String sql = "SELECT `Config`.`id` AS `id`, `Config`.`configName` AS `configName`, `Config`.`menuTargetIndex` AS `menuTargetIndex` FROM Config WHERE configName == ?";
        // acquire takes a pooled query object with one bind slot. It goes back through release in
        // finally, only after the cursor is closed.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        // == is SQL equality, so a null name is bound as NULL and matches no row. The result is an
        // empty list, not the rows whose name is NULL.
        if (configName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, configName);
        }
        this.db.assertNotSuspendingTransaction();
        // false means the result is not copied into memory first, and null means the query cannot
        // be cancelled. The cursor is read in place.
        final Cursor cursor = DBUtil.query(this.db, statement, false, null);
        try {
            final int columnIndexOrThrowId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndexOrThrowConfigName = CursorUtil.getColumnIndexOrThrow(cursor, "configName");
            final int columnIndexOrThrowMenuTargetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "menuTargetIndex");
            final List<Config> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Integer _id;
                // id is nullable in Config, so a NULL column becomes a null Integer rather than
                // being read as a number.
                if (cursor.isNull(columnIndexOrThrowId)) {
                    _id = null;
                } else {
                    _id = cursor.getInt(columnIndexOrThrowId);
                }
                final String _configName = cursor.getString(columnIndexOrThrowConfigName);
                final int _menuTargetIndex = cursor.getInt(columnIndexOrThrowMenuTargetIndex);
                final Config _item = new Config(_id, _configName, _menuTargetIndex);
                result.add(_item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<Config> getConfigs() {
        final String sql = "SELECT `Config`.`id` AS `id`, `Config`.`configName` AS `configName`, `Config`.`menuTargetIndex` AS `menuTargetIndex` FROM Config";
        // With no arguments the pooled query has zero bind slots. Rows are mapped as in
        // getConfigsByConfigName, and an empty table gives an empty list.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.db, statement, false, null);
        try {
            final int columnIndexOrThrowId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndexOrThrowConfigName = CursorUtil.getColumnIndexOrThrow(cursor, "configName");
            final int columnIndexOrThrowMenuTargetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "menuTargetIndex");
            final List<Config> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Integer _id;
                if (cursor.isNull(columnIndexOrThrowId)) {
                    _id = null;
                } else {
                    _id = cursor.getInt(columnIndexOrThrowId);
                }
                final String _configName = cursor.getString(columnIndexOrThrowConfigName);
                final int _menuTargetIndex = cursor.getInt(columnIndexOrThrowMenuTargetIndex);
                final Config _item = new Config(_id, _configName, _menuTargetIndex);
                result.add(_item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
