/*
 * Keeps a launch counter in SharedPreference under LAUNCH_COUNT_KEY. onAppLaunched reads the
 * count, adds one and saves it back. launchCount returns 0 until the first save.
 */
package uit.quocnguyen.autoclickerlite.commons

import android.content.Context

/**
 * Counts the launches of the app in the app's preferences file.
 */
class AppRate(context: Context) {

    private val sharedPreference = SharedPreference(context)

    fun onAppLaunched() {
        sharedPreference.save(LAUNCH_COUNT_KEY, launchCount() + 1)
    }

    fun launchCount(): Int {
        return sharedPreference.getValueInt(LAUNCH_COUNT_KEY, 0)
    }

    companion object {
        const val LAUNCH_COUNT_KEY = "MULTIPLE_APP_LAUNCH_COUNT"
    }
}
