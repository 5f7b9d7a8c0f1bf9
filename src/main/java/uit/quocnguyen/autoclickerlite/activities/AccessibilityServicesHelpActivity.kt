package uit.quocnguyen.autoclickerlite.activities

import android.os.Bundle
import uit.quocnguyen.autoclickerlite.R

class AccessibilityServicesHelpActivity : BaseBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accessibility_service_help)
        // The non-null assertion requires the theme to provide an action bar. Without one, this
        // throws.
        supportActionBar!!.setTitle(R.string.accessibility_services_help)
    }
}
