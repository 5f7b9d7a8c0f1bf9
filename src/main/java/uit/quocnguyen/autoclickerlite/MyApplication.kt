/*
 * Application class that exposes itself through a companion singleton, loads the country code and
 * name arrays at startup, and applies a saved language before resources are read.
 * attachBaseContext runs before onCreate, so a stored language tag wraps the base context first.
 * If that step throws, the plain base context is attached and the stored tag is removed, so the
 * next launch starts without it.
 */
package uit.quocnguyen.autoclickerlite

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import uit.quocnguyen.autoclickerlite.commons.SharedPreference
import uit.quocnguyen.autoclickerlite.commons.Utils
import java.util.Locale

class MyApplication : Application() {

    companion object {
        /**
         * Assigned in onCreate and null before it. Only this class can write it.
         */
        var instance: MyApplication? = null
            private set
    }

    var countryCodes: List<String>? = null
    var countryNames: List<String>? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        try {
            countryCodes =
                resources.getStringArray(R.array.country_codes).toMutableList()
            countryNames =
                resources.getStringArray(R.array.country_names).toMutableList()
        } catch (e: java.lang.Exception) {
            Utils.onSendCrashToFireBase(e)
        }
    }

    override fun attachBaseContext(base: Context?) {
        try {
            val lang = SharedPreference(base!!).getValueString("MULTIPLE_MODE_LANGUAGE_APP")
            if (lang != null) {
                super.attachBaseContext(updateResources(base, lang))
            } else {
                super.attachBaseContext(base)
            }
        } catch (e: Exception) {
            // A base context is attached on this path too, so the application still starts.
            super.attachBaseContext(base)
            try {
                SharedPreference(base!!).removeValue("MULTIPLE_MODE_LANGUAGE_APP")
                Utils.onSendCrashToFireBase(e)
            } catch (e1: Exception) {

            }
        }
    }

    fun updateResources(context: Context, language: String): Context {
        var newContext = context
        val locale = Locale(language)
        // This also changes the process-wide default Locale, not just the returned context.
        Locale.setDefault(locale)
        val res = newContext.resources
        val configuration = Configuration(res.configuration)
        configuration.setLocale(locale)
        // Returns a new context that carries the locale and leaves the passed context unchanged.
        newContext = newContext.createConfigurationContext(configuration)
        return newContext
    }
}
