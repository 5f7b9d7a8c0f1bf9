/*
 * Room table of named setups, linked to Widget rows by configName text.
 */
package uit.quocnguyen.autoclickerlite.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class Config(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    @ColumnInfo(name = "configName")
    var configName: String,
    @ColumnInfo(name = "menuTargetIndex")
    var menuTargetIndex: Int
) : Serializable
