/*
 * Room access to Widget rows, one at a time or in batches, with a setup's rows loaded by their
 * configName.
 */
package uit.quocnguyen.autoclickerlite.models

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface WidgetDao {

    @Insert
    fun insertWidget(widget: Widget)

    @Delete
    fun deleteWidget(widget: Widget)

    /**
     * Deletes by primary key, so each widget must carry the id Room assigned. Rows with a null id
     * match nothing.
     */
    @Delete
    fun deleteWidgets(widgetList: MutableList<Widget>)

    @Query("SELECT * FROM Widget WHERE configName= :configName")
    fun getWidgetByConfigName(configName: String): MutableList<Widget>

    @Query("SELECT * FROM Widget")
    fun getWidgets(): MutableList<Widget>

    @Update
    fun updateWidget(widget: Widget)

    @Update
    fun updateWidgets(widgetList: MutableList<Widget>)

}
