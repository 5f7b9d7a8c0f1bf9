package uit.quocnguyen.autoclickerlite.activities

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.core.os.ConfigurationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import uit.quocnguyen.autoclickerlite.MyApplication
import uit.quocnguyen.autoclickerlite.R
import uit.quocnguyen.autoclickerlite.adapters.LanguageAdapter
import uit.quocnguyen.autoclickerlite.commons.Utils

/**
 * Lets the user pick the app language. The chosen code is stored under
 * "MULTIPLE_MODE_LANGUAGE_APP" and announced by a local broadcast.
 */
class LanguagesActivity : BaseBackActivity() {
    lateinit var rvLanguage: RecyclerView
    lateinit var btnConfirm: Button
    lateinit var languageAdapter: LanguageAdapter
    lateinit var defaultAppLanguage: String
    lateinit var defaultDeviceLanguage: String
    lateinit var myApplication: MyApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_languages)
        supportActionBar!!.title = resources.getString(R.string.language)
        rvLanguage = findViewById(R.id.rvLanguage)
        btnConfirm = findViewById(R.id.btnConfirm)
        myApplication = MyApplication.instance ?: application as MyApplication

        // Adapter positions are also used to index countryCodes, so countryNames and countryCodes
        // must stay in the same order.
        val countryNames = myApplication.countryNames!!.toMutableList()
        languageAdapter = LanguageAdapter(countryNames)
        rvLanguage.layoutManager = LinearLayoutManager(this)
        rvLanguage.adapter = languageAdapter

        defaultAppLanguage = Locale.getDefault().language
        // Falls back to the app locale when the system locale list is empty.
        defaultDeviceLanguage = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]?.language ?: defaultAppLanguage
        val currentLanguageCode = sharedPreference.getValueString("MULTIPLE_MODE_LANGUAGE_APP")

        // With no saved choice, the current default locale is preselected. If no code matches, the
        // adapter's position is left unchanged. The loops never break, so with duplicate codes the
        // last match wins.
        if (currentLanguageCode.isNullOrBlank()) {
            for (i in myApplication.countryCodes!!.indices) {
                // The country codes use the legacy code "in" for Indonesian
                if (myApplication.countryCodes!![i].trim() == (if (defaultAppLanguage.trim() == "id") "in" else defaultAppLanguage.trim())) {
                    languageAdapter.updateCurrentLanguagePosition(i)
                }
            }
        } else {
            for (i in myApplication.countryCodes!!.indices) {
                if (myApplication.countryCodes!![i].trim() == currentLanguageCode.trim()) {
                    languageAdapter.updateCurrentLanguagePosition(i)
                }
            }
        }
        Log.d("devlog", defaultAppLanguage + "-----" + defaultDeviceLanguage)
        btnConfirm.setOnClickListener {
            try {
                sharedPreference.save("MULTIPLE_MODE_LANGUAGE_APP", myApplication.countryCodes!![languageAdapter.currentLanguagePosition])
            } catch (e: Exception) {
                Utils.onSendCrashToFireBase(e)
                e.printStackTrace()
            }
            // Sent even when saving failed, so listeners may reload with the old language.
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("CHANGE_LANGUAGE_APP_ACTION"))
            this@LanguagesActivity.finish()
        }
    }
}
