/*
 * Room access to Config rows. Every call runs synchronously, so callers must stay off the main
 * thread, where Room rejects queries by default.
 */
package uit.quocnguyen.autoclickerlite.models

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ConfigDao {

    @Insert()
    fun insertConfig(config: Config)

    @Delete
    fun deleteConfig(config: Config)

    /**
     * Returns an empty list when nothing matches. Names have no unique constraint, so several rows
     * may come back.
     */
    @Query("SELECT * FROM Config WHERE configName= :configName")
    fun getConfigsByConfigName(configName: String): MutableList<Config>

    @Query("SELECT * FROM Config")
    fun getConfigs(): MutableList<Config>

    @Update
    fun updateConfig(config: Config)

}
