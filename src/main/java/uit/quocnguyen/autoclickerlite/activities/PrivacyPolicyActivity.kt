package uit.quocnguyen.autoclickerlite.activities

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import uit.quocnguyen.autoclickerlite.R

class PrivacyPolicyActivity : BaseBackActivity() {
    lateinit var tvUsageAnalytics: TextView
    lateinit var tvAdvertising: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        supportActionBar!!.title = resources.getString(R.string.privacy_policy)
        tvAdvertising = findViewById(R.id.tvAdvertising)
        tvUsageAnalytics = findViewById(R.id.tvUsageAnalytics)

        // Both texts need a LinkMovementMethod. Without it, their links are shown but taps on them
        // do nothing.
        tvAdvertising.movementMethod = LinkMovementMethod.getInstance()
        tvUsageAnalytics.movementMethod = LinkMovementMethod.getInstance()
    }
}
