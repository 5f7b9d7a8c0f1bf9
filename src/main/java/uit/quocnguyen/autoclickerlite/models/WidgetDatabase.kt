/*
 * Holds one shared Room database for widgets and configs and hands out their DAOs. getAppDataBase
 * builds it lazily with double-checked locking on the volatile INSTANCE. A schema version change
 * wipes all data instead of migrating it.
 */
package uit.quocnguyen.autoclickerlite.models

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Widget::class, Config::class], version = 2, exportSchema = false)
abstract class WidgetDatabase : RoomDatabase() {

    abstract fun widgetDao(): WidgetDao

    abstract fun configDao(): ConfigDao

    companion object {

        @Volatile
        var INSTANCE: WidgetDatabase? = null

        fun getAppDataBase(context: Context): WidgetDatabase? {

            if (INSTANCE == null) {
                synchronized(WidgetDatabase::class) {
                    // The second check stops two threads that both saw null from each building a
                    // database.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        WidgetDatabase::class.java,
                        "myWidgetLiteDatabase.db"
                    ).fallbackToDestructiveMigration()
                        .build()
                }
            }
            return INSTANCE
        }

        fun destroyDataBase() {
            // Drops the reference without closing the database, so the next getAppDataBase call
            // builds a new one.
            INSTANCE = null
        }
    }

}
