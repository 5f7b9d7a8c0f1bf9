package uit.quocnguyen.autoclickerlite.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import uit.quocnguyen.autoclickerlite.commons.AppRate
import uit.quocnguyen.autoclickerlite.commons.SharedPreference
import uit.quocnguyen.autoclickerlite.commons.Utils
import java.util.Locale

open class BaseActivity : AppCompatActivity() {
    protected lateinit var sharedPreference: SharedPreference
    protected lateinit var appRate: AppRate
    /**
     * Ads may show while the stored ad-click count is 5 or less.
     */
    protected fun isCanShowAds(): Boolean {
        return sharedPreference.get_AUTO_CLICKER_NUMBER_CLICK_ADS(applicationContext) <= 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreating on the language broadcast reruns attachBaseContext, which applies the newly
        // stored locale.
        if (changeLanguageBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(
                    changeLanguageBroadcastReceiver,
                    IntentFilter("CHANGE_LANGUAGE_APP_ACTION")
                )
        }
        sharedPreference = SharedPreference(this)
        appRate = AppRate(this)
        // If clearing yesterday's ad-click count fails, the error is logged and onCreate
        // continues.
        try {
            sharedPreference.onRemoveYesterdayNumberClickAdsKey()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        if (changeLanguageBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(changeLanguageBroadcastReceiver)
        }
    }

    private val changeLanguageBroadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                recreate()
            }
        }

    /**
     * This runs before onCreate, so sharedPreference is not set yet and a separate
     * SharedPreference is built from newBase. On any failure, the plain context is used and the
     * stored language is dropped.
     */
    override fun attachBaseContext(newBase: Context?) {
        try {
            val lang = SharedPreference(newBase!!).getValueString("MULTIPLE_MODE_LANGUAGE_APP")
            if (lang != null) {
                super.attachBaseContext(updateResources(newBase, lang))
            } else {
                super.attachBaseContext(newBase)
            }
        } catch (e: java.lang.Exception) {
            super.attachBaseContext(newBase)
            try {
                SharedPreference(newBase!!).removeValue("MULTIPLE_MODE_LANGUAGE_APP")
                Utils.onSendCrashToFireBase(e)
            } catch (ignored: java.lang.Exception) {
            }
        }
    }

    /**
     * Also changes the process-wide default locale, not just this context. For example, "fr"
     * yields Locale("fr").
     */
    fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
