/*
 * Launcher screen that starts the floating clicker in the mode the settings choose and opens the
 * other screens. It marks itself open between onResume and onPause for the menu's home button. A
 * config picked in SavedConfigsActivity comes back through onActivityResult and starts the clicker
 * the same way as the start button.
 */
package uit.quocnguyen.autoclickerlite

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import uit.quocnguyen.autoclickerlite.activities.AccessibilityServicesHelpActivity
import uit.quocnguyen.autoclickerlite.activities.BaseActivity
import uit.quocnguyen.autoclickerlite.activities.HelpActivity
import uit.quocnguyen.autoclickerlite.activities.PrivacyPolicyActivity
import uit.quocnguyen.autoclickerlite.activities.SavedConfigsActivity
import uit.quocnguyen.autoclickerlite.activities.SettingsActivity
import uit.quocnguyen.autoclickerlite.activities.TroubleShootingActivity
import uit.quocnguyen.autoclickerlite.commons.Utils

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A recreation after a language change is not a new launch.
        if (savedInstanceState == null) {
            appRate.onAppLaunched()
        }
        findViewById<Button>(R.id.btnStart).setOnClickListener { onStartAutoClicker() }
        findViewById<Button>(R.id.btnSavedConfigs).setOnClickListener {
            startActivityForResult(
                Intent(this, SavedConfigsActivity::class.java),
                SavedConfigsActivity.SAVED_CONFIG_REQUEST_CODE
            )
        }
        // Each of these buttons opens its screen without waiting for a result.
        mapOf(
            R.id.btnSettings to SettingsActivity::class.java,
            R.id.btnTroubleShooting to TroubleShootingActivity::class.java,
            R.id.btnHelp to HelpActivity::class.java,
            R.id.btnPrivacyPolicy to PrivacyPolicyActivity::class.java,
            R.id.btnAccessibilityHelp to AccessibilityServicesHelpActivity::class.java
        ).forEach { (id, screen) ->
            findViewById<Button>(id).setOnClickListener { startActivity(Intent(this, screen)) }
        }
        findViewById<Button>(R.id.btnFeedback).setOnClickListener { Utils.onSendMailToMe(this) }
        findViewById<Button>(R.id.btnShare).setOnClickListener { Utils.onShareThisApp(this) }
        findViewById<Button>(R.id.btnRate).setOnClickListener { Utils.openAppRating(this) }
    }

    override fun onResume() {
        super.onResume()
        // Read by the floating menu's home button.
        isMainActivityOpen = true
    }

    override fun onPause() {
        super.onPause()
        isMainActivityOpen = false
    }

    /**
     * Overlay mode needs the overlay permission and the connected accessibility service, which
     * performs the gestures; accessibility mode needs only the service. A missing one is asked
     * for instead.
     */
    private fun onStartAutoClicker() {
        // Read once, so every check and call below uses the same reference even if the service
        // unbinds meanwhile.
        val service = autoClickService
        if (Utils.isUseDrawTopOverlay(sharedPreference)) {
            if (!Settings.canDrawOverlays(this)) {
                // Opens the overlay permission screen for this package through its package: URI.
                startActivity(
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                )
            } else if (service == null) {
                Utils.requestAccessibilityPermission(this)
            } else {
                startService(Intent(this, WidgetClickService::class.java))
            }
        } else if (service == null) {
            Utils.requestAccessibilityPermission(this)
        } else {
            // Existing windows and targets are cleared first, so another start does not stack a
            // second menu and set of targets.
            service.onClearAutoClicker()
            service.clear()
            service.onInitAutoClickerUI()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SavedConfigsActivity has stored the config's name; the floating clicker loads it.
        if (requestCode == SavedConfigsActivity.SAVED_CONFIG_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            onStartAutoClicker()
        }
    }
}
