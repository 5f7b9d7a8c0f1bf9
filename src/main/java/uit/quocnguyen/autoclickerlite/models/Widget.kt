/*
 * Room row for one on-screen action between a from point and a to point, with delay and duration
 * values, grouped under a setup by configName.
 */
package uit.quocnguyen.autoclickerlite.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class Widget(
    @PrimaryKey(autoGenerate = true) //use auto increment
    val id: Int? = null,
    @ColumnInfo(name = "xFrom")
    val xFrom: Float,
    @ColumnInfo(name = "yFrom")
    val yFrom: Float,
    @ColumnInfo(name = "xTo")
    val xTo: Float,
    @ColumnInfo(name = "yTo")
    val yTo: Float,
    @ColumnInfo(name = "delayTime")
    val delayTime: Long,
    @ColumnInfo(name = "delayTimeUnitIndex")
    val delayTimeUnitIndex: Int,
    @ColumnInfo(name = "duration")
    val duration: Long,
    @ColumnInfo(name = "configName")
    var configName: String
) : Serializable
