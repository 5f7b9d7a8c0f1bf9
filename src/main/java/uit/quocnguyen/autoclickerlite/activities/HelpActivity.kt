package uit.quocnguyen.autoclickerlite.activities

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import uit.quocnguyen.autoclickerlite.R

class HelpActivity : BaseBackActivity() {
    lateinit var tvVersion: TextView
    private lateinit var linHome : LinearLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        supportActionBar!!.title = resources.getString(R.string.help)
        tvVersion = findViewById(R.id.tvVersion)
        linHome = findViewById(R.id.linHome)
        // linHome stays visible unless the stored flag is true. A missing flag counts as false.
        if (sharedPreference.getValueBoolean("MULTIPLE_MODE_NOT_SUPPORT_OPEN_HOME_FEATURE", false)
        )
            linHome.visibility = View.GONE
        // If the package info is not found, tvVersion keeps its layout text and only a stack trace
        // is logged.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            tvVersion.text = resources.getString(R.string.app_name) + " v" + version
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
    }
}
