/*
 * Gathers stateless device checks and helpers that start other apps through intents: accessibility
 * settings, mail, sharing, store rating and a web page. The string from getCurrentDate is appended
 * by SharedPreference to its counter keys, so its format decides when a counter resets.
 * isUseDrawTopOverlay combines a stored flag with the manufacturer and version checks. Some launch
 * helpers handle a missing target activity by showing a toast, reporting through
 * onSendCrashToFireBase or falling back to a web URL.
 */
package uit.quocnguyen.autoclickerlite.commons

import android.accessibilityservice.AccessibilityService
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import uit.quocnguyen.autoclickerlite.R

object Utils {

    //Custom request
    fun requestAccessibilityPermission(context: Context) {
        // Tries the Samsung-specific accessibility action first; if no activity resolves it, falls
        // back to the standard settings screen, and if that also fails shows a toast and returns
        // without launching anything.
        var intent = Intent("com.samsung.accessibility.installed_service")
        // Not in Samsung devices
        if (intent.resolveActivity(context.packageManager) == null) {
            intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            if (intent.resolveActivity(context.packageManager) == null) {
                Toast.makeText(context,
                    R.string.missing_accessibility_settings_message,
                    Toast.LENGTH_LONG).show()
                return
            }
        }
        context.startActivity(intent)
    }

    private fun <T : AccessibilityService> getRequestAccessibilityPermissionIntents(
        context: Context,
        accessibilityService: Class<T>
    ): Array<Intent> {
        var intent = Intent("com.samsung.accessibility.installed_service")
        // Not in Samsung devices
        if (intent.resolveActivity(context.packageManager) == null) {
            intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        }
        val bundle = Bundle()
        // Builds the package/class identifier of the service; canonicalName is null for anonymous
        // or local classes, so !! throws for them. The value is sent both as a direct extra and
        // inside the bundle.
        val service = "${context.packageName}/${accessibilityService.canonicalName!!}"
        bundle.putString(":settings:fragment_args_key", service)
        intent.putExtra(":settings:fragment_args_key", service)
        intent.putExtra(":settings:show_fragment_args", bundle)

        // The second intent opens plain accessibility settings with NO_HISTORY, so that screen is
        // not kept in the back stack once the user leaves it.
        val nextIntent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        }
        return arrayOf(intent, nextIntent)
    }

    /**
     * Stands in for the crash-report service: logs ex and returns, so the caller goes on.
     */
    fun onSendCrashToFireBase(ex: Exception) {
        Log.e("AutoClickerLite", "handled error", ex)
    }


    /**
     * function privacy policy
     */
    fun onOpenPrivacyPolicy(context: Context) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://privacy-policy.example/home")
            )
        )
    }

    fun getCurrentDate(): String {
        return try {
            val c: Date = Calendar.getInstance().time
            // Uses the default locale, so the month abbreviation follows the device language, and
            // the result changes once per calendar day. On failure the millisecond timestamp is
            // returned instead, which differs on every call.
            val df = SimpleDateFormat("dd-MMM-yyyy")
            df.format(c)
        } catch (e: Exception) {
            e.printStackTrace()
            "" + System.currentTimeMillis()
        }
    }

    fun isAndroid12(): Boolean {
        return try {
            // An API 30 preview build, with a codename other than REL, counts as Android 12;
            // otherwise API 31 or higher is needed. A released API 30 device gives false, an API
            // 31 device true, and any exception gives true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.CODENAME != null && !"REL".equals(Build.VERSION.CODENAME.toString(), ignoreCase = true)) {
                return true
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        } catch (e: Exception) {
            true
        }
    }

    fun isOppo(): Boolean {
        return try {
            // A lowercase substring match on the manufacturer, with any exception giving false;
            // isRealme and isSamsung work the same way.
            val manufacturer: String = Build.MANUFACTURER.lowercase()
            manufacturer.contains("oppo")
        } catch (e: Exception) {
            false
        }
    }

    fun isRealme(): Boolean {
        return try {
            val manufacturer: String = Build.MANUFACTURER.lowercase()
            manufacturer.contains("realme")
        } catch (e: Exception) {
            false
        }
    }


    fun isSamsung(): Boolean {
        return try {

            val manufacturer: String = Build.MANUFACTURER.lowercase()
            manufacturer.contains("samsung")
        } catch (e: Exception) {
            false
        }
    }


    fun isUseDrawTopOverlay(sharedPreference: SharedPreference): Boolean {

        // The stored flag reads as true when never saved. Even when it is on, overlay drawing is
        // refused on Samsung devices and on anything isAndroid12 reports as Android 12.
        val isUseDrawOverLay =
            sharedPreference.getValueBoolean(MULTIPLE_USE_DRAW_OVERLAY, true)

        if(!isUseDrawOverLay) return false
        return !isSamsung() && !isAndroid12()
    }

    /**
     * send mail to me
     */
    fun onSendMailToMe(context: Context) {

        val emailRecipients = arrayOf("feedback@mail.example")
        val emailCCsArray = arrayOf("")
        val emailIntent: Intent = Intent(Intent.ACTION_SEND)
        emailIntent.setData(Uri.parse("mailto:"))
        emailIntent.setType("text/plain")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailRecipients)
        emailIntent.putExtra(Intent.EXTRA_CC, emailCCsArray)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
            "Feedback for " + context.resources.getString(R.string.app_name) + " App")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Content feedback:")
        try {
            context.startActivity(
                Intent.createChooser(
                    emailIntent,
                    "Send mail..."
                )
            )
        } catch (e: ActivityNotFoundException) {
            // When no mail app is available, the failure is reported through
            // onSendCrashToFireBase.
            onSendCrashToFireBase(e)
        }
    }

    /**
     * Share this application
     */
    fun onShareThisApp(context: Context) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, context.resources.getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=uit.quocnguyen.autoclickerlite"
            )
        }
        context.startActivity(
            Intent.createChooser(
                intent,
                "Share app via"
            )
        )
    }

    /**
     * Open app rating.
     */
    fun openAppRating(context: Context) {
        val packageName: String = context.packageName
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        var otherApp = false
        // Looks among the activities that can open the market URI for one in the Play Store
        // package; when found, the intent is pinned to that component and started in a new task,
        // and the loop stops.
        for (appResolveInfo in context.packageManager.queryIntentActivities(
            intent,
            0)
        ) {
            if (appResolveInfo.activityInfo.applicationInfo.packageName.equals(
                    "com.android.vending")) {
                val otherAppActivity = appResolveInfo.activityInfo
                val componentName = ComponentName(
                    otherAppActivity.applicationInfo.packageName,
                    otherAppActivity.name
                )
                // If GooglePlay exists on device
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.component = componentName
                context.startActivity(intent)
                otherApp = true
                break
            }
        }
        // Reached when no Play Store handler exists, including when no app handles the market URI
        // at all; the store page then opens in whatever handles a web link.
        if (!otherApp) {
            // If GooglePlay does not exist on device, open WebBrowser
            val webUrl = "https://play.google.com/store/apps/details?id=$packageName"
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(webUrl)
                )
            )
        }
    }

    fun isDebugBuild(): Boolean = false
}
