/*
 * The Room implementation of WidgetDatabase, with the Widget and Config tables at schema version
 * 2. createOpenHelper builds the SQLite helper, and its delegate creates or drops the tables and
 * records IDENTITY_HASH. onOpen then gives the open connection to the base class. Each DAO is
 * created once, on first request, and shared afterwards. clearAllTables empties both tables in one
 * transaction.
 */
package uit.quocnguyen.autoclickerlite.models;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/** WidgetDatabase 的 Room 实现 */
public final class WidgetDatabase_Impl extends WidgetDatabase {
    /**
     * volatile lets the double-checked creation in widgetDao and configDao hand a fully built DAO
     * to other threads.
     */
    private volatile WidgetDao widgetDao;
    private volatile ConfigDao configDao;

    /**
     * Opens the file through the configured factory. The delegate creates both tables on a new
     * file, and drops them when fallbackToDestructiveMigration meets an older version.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // 2 is the schema version. IDENTITY_HASH is passed as both the current and the legacy
        // hash, and RoomOpenHelper compares them with the hash stored in the file.
        final RoomOpenHelper openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every column except id is NOT NULL, so an insert must supply all of them.
                // Coordinates are stored as REAL and times as INTEGER, and a null id is filled by
                // AUTOINCREMENT.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Widget` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `xFrom` REAL NOT NULL, `yFrom` REAL NOT NULL, `xTo` REAL NOT NULL, `yTo` REAL NOT NULL, `delayTime` INTEGER NOT NULL, `delayTimeUnitIndex` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `configName` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `configName` TEXT NOT NULL, `menuTargetIndex` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row for this id, so running creation again
                // overwrites the hash instead of adding a second row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the two data tables are dropped. room_master_table stays and is rewritten
                // when createAllTables runs afterwards.
                db.execSQL("DROP TABLE IF EXISTS `Widget`");
                db.execSQL("DROP TABLE IF EXISTS `Config`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database and its invalidation tracker must know the open connection before
                // any DAO call.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports any existing schema as valid with no message, so opening continues
                // without comparing columns.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(openCallback).build();
        // The factory from the builder config picks the SQLite implementation, and config.name
        // picks the file. A null name gives an in-memory database.
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The view and shadow-table maps are empty, so only Widget and Config are watched, and
        // observers hear of changes to those two tables.
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0), "Widget", "Config");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the deletes run synchronously.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes commit together or not at all. If either throws before
            // setTransactionSuccessful, the endTransaction in finally rolls both back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `Widget`");
            db.execSQL("DELETE FROM `Config`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public WidgetDao widgetDao() {
        // The first check skips the lock once the DAO exists. The second, inside the lock, stops
        // two threads that both saw null from building two DAOs.
        if (widgetDao == null) {
            synchronized (this) {
                if (widgetDao == null) {
                    widgetDao = new WidgetDao_Impl(this);
                }
            }
        }
        return widgetDao;
    }

    @Override
    public ConfigDao configDao() {
        // The same double-checked creation as widgetDao, under the same lock on this database
        // object.
        if (configDao == null) {
            synchronized (this) {
                if (configDao == null) {
                    configDao = new ConfigDao_Impl(this);
                }
            }
        }
        return configDao;
    }

    /**
     * Written to room_master_table when the tables are created, and passed to RoomOpenHelper as
     * both hashes it checks on open.
     */
    private static final String IDENTITY_HASH = "5a1e7c0d6f3b4e2a9c8d7b6a5f4e3d2c";
}
