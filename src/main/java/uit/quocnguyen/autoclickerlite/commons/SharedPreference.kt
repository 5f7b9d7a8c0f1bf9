/*
 * Wraps one private SharedPreferences file with typed save, read and remove calls, each committed
 * through its own editor. It also keeps a daily ad-click counter keyed by a prefix plus
 * Utils.getCurrentDate(), so a new day starts from zero, and onRemoveYesterdayNumberClickAdsKey
 * deletes the previous day's counter once the date changes.
 */
package uit.quocnguyen.autoclickerlite.commons

import android.content.Context
import android.content.SharedPreferences

class SharedPreference(val context: Context) {

    private val PREFS_NAME = "autoclickerlitesharedpreference"
    val sharedPref: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME, Context.MODE_PRIVATE
    )

    /**
     * Each save overload opens a fresh editor and uses commit(), which writes to disk before
     * returning and so blocks the calling thread.
     */
    fun save(KEY_NAME: String, text: String) {
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.putString(KEY_NAME, text)
        editor.commit()
    }

    fun save(KEY_NAME: String, value: Int) {
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.putInt(KEY_NAME, value)
        editor.commit()
    }

    fun save(KEY_NAME: String, status: Boolean) {
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.putBoolean(KEY_NAME, status)
        editor.commit()
    }

    /**
     * Returns null, not an empty string, when the key was never saved.
     */
    fun getValueString(KEY_NAME: String): String? {
        return sharedPref.getString(KEY_NAME, null)
    }


    fun getValueInt(KEY_NAME: String, defaultValue: Int): Int {
        return sharedPref.getInt(KEY_NAME, defaultValue)
    }

    fun getValueBoolean(KEY_NAME: String, defaultValue: Boolean): Boolean {
        return sharedPref.getBoolean(KEY_NAME, defaultValue)
    }

    /**
     * Removes every key in the file, including the daily counters and the stored last-day key.
     */
    fun clearSharedPreference() {
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.clear()
        editor.commit()
    }

    fun removeValue(KEY_NAME: String) {
        val editor = sharedPref.edit()
        editor.remove(KEY_NAME)
        editor.commit()
    }

    /**
     * Reads today's count and stores it plus one; a day with no entry reads as 0, so the first
     * call stores 1.
     */
    fun onSAVE_AUTO_CLICKER_NUMBER_CLICK_ADS(context: Context) {
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.putInt("$MULTIPLE_NUMBER_CLICK_ADS_PER_DAYS${Utils.getCurrentDate()}",
            get_AUTO_CLICKER_NUMBER_CLICK_ADS(context) + 1)
        editor.commit()
    }

    /**
     * Same read-modify-write but adds 6, so a count of 2 becomes 8.
     */
    fun onSAVE_AUTO_CLICKER_NUMBER_CLICK_ADS_MAX_POINTS(context: Context) {
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.putInt(
            "$MULTIPLE_NUMBER_CLICK_ADS_PER_DAYS${Utils.getCurrentDate()}",
            get_AUTO_CLICKER_NUMBER_CLICK_ADS(context) + 6
        )
        editor.commit()
    }

    fun get_AUTO_CLICKER_NUMBER_CLICK_ADS(context: Context): Int {
        return sharedPref.getInt("$MULTIPLE_NUMBER_CLICK_ADS_PER_DAYS${Utils.getCurrentDate()}",
            0)
    }

    /**
     * If the stored key names day A and today is day B, A's counter is deleted and B's key is
     * saved; on the first run nothing is stored yet, so only today's key is recorded. Any
     * exception is printed and swallowed.
     */
    fun onRemoveYesterdayNumberClickAdsKey() {
        try {
            val currentKey = "$MULTIPLE_NUMBER_CLICK_ADS_PER_DAYS${Utils.getCurrentDate()}"
            val yesterdayKey = getValueString(MULTIPLE_YESTERDAY_NUMBER_CLICK_ADS_KEY)
            if (yesterdayKey != null && yesterdayKey != currentKey) {
                val editor = sharedPref.edit()
                editor.remove(yesterdayKey)
                editor.commit()
            }
            save(MULTIPLE_YESTERDAY_NUMBER_CLICK_ADS_KEY, currentKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
