/*
 * Builds a settings screen that reads and writes click-helper preferences through the
 * sharedPreference store and shows live previews of the chosen target and menu sizes. onCreate
 * binds the views, loads each stored value into its seek bar or checkbox, and attaches listeners
 * that save only user-made changes. The target preview is one inflated view, restyled by
 * onUpdateTargetUI; the menu preview is one of three inflated layouts, swapped into relMenuParent
 * by onUpdateMenuUI. The reset dialog writes every default, reloads the widgets from the store,
 * and broadcasts RESET_ALL_SETTINGS_ACTION inside the app.
 */
package uit.quocnguyen.autoclickerlite.activities

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import uit.quocnguyen.autoclickerlite.R
import uit.quocnguyen.autoclickerlite.commons.HOUR_LIMIT_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.INTERVAL_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.MENU_SIZE_INDEX_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.MINUTE_LIMIT_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.NUMBER_CIRCLE_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.SECOND_LIMIT_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.TARGET_SIZE_INDEX_DEFAULT

class SettingsActivity : BaseBackActivity() {
    /**
     * MIN, MAX and STEP set the seek bar range: (2 - 0) / 1 = 2, so both bars offer positions 0, 1
     * and 2. These match the three branches in onUpdateTargetUI and onUpdateMenuUI. A wider range
     * would add positions that neither method styles.
     */
    var MIN = 0
    var MAX = 2
    var STEP = 1

    lateinit var seekBarMenuSize: SeekBar
    lateinit var seekBarTargetSize : SeekBar
    lateinit var relMenuParent : RelativeLayout
    lateinit var relTargetParent : RelativeLayout
    lateinit var tvVersion : TextView
    lateinit var cbShowDeleteButton : CheckBox
    lateinit var cbShowDragButton : CheckBox
    lateinit var cbShowHomeButton : CheckBox
    lateinit var cbShowSettingsButton : CheckBox
    lateinit var cbShowTargetControllerButton : CheckBox
    lateinit var linHomeItem : LinearLayout
    lateinit var btnLanguage : Button
    lateinit var btnResetAllSettings : Button


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        // The !! throws if the activity's theme supplies no action bar.
        supportActionBar!!.title = resources.getString(R.string.settings)

        seekBarMenuSize = findViewById(R.id.seekBarMenuSize)
        seekBarTargetSize = findViewById(R.id.seekBarTargetSize)
        relMenuParent = findViewById(R.id.relMenuParent)
        relTargetParent = findViewById(R.id.relTargetParent)
        tvVersion = findViewById(R.id.tvVersion)
        cbShowDeleteButton = findViewById(R.id.cbShowDeleteButton)
        cbShowDragButton = findViewById(R.id.cbShowDragButton)
        cbShowHomeButton = findViewById(R.id.cbShowHomeButton)
        cbShowSettingsButton = findViewById(R.id.cbShowSettingsButton)
        cbShowTargetControllerButton = findViewById(R.id.cbShowTargetControllerButton)
        linHomeItem = findViewById(R.id.linHomeItem)
        btnLanguage = findViewById(R.id.btnLanguage)
        btnResetAllSettings = findViewById(R.id.btnResetAllSettings)

        // mContext keeps the activity reference for the inflaters below.
        val mContext = this
        /** TARGET **/
        val view = LayoutInflater.from(mContext).inflate(R.layout.widget_layout, null)
        val params: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        // One shared params object centres the target preview inside relTargetParent.
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        // The max is set before progress so that a stored index of 2 is not clipped by a smaller
        // default max.
        seekBarTargetSize.max = (MAX - MIN) / STEP
        seekBarTargetSize.progress = sharedPreference.getValueInt(
            "MULTIPLE_MODE_TARGET_SIZE_INDEX", TARGET_SIZE_INDEX_DEFAULT)
        // The preview is added before the post below, so the deferred restyle runs on a view that
        // is already in the hierarchy.
        relTargetParent.addView(view, params)
        // The styling is posted to the main thread's queue, so it runs after onCreate returns
        // rather than inline during setup.
        view.post {
            onUpdateTargetUI(view, seekBarTargetSize.progress)
        }

        // If the package lookup fails, the stack trace is printed and tvVersion keeps whatever
        // text the layout gave it.
        try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            tvVersion.text = resources.getString(R.string.app_name) + " v" + version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        seekBarTargetSize.setOnSeekBarChangeListener(object  : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress : Int, fromUser: Boolean) {
                // This logs every progress change, including the programmatic one made by the
                // reset.
                Log.d("dbgtag",progress.toString())
                // Programmatic progress changes, such as the reset below, arrive with fromUser
                // false and are neither saved nor previewed here; the reset previews its own.
                if(fromUser){
                    sharedPreference.save("MULTIPLE_MODE_TARGET_SIZE_INDEX", progress)
                    onUpdateTargetUI(view, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        /** MENU **/
        // menu previews, one per size
        val menuLargeView = LayoutInflater.from(mContext).inflate(R.layout.menu_in_settings_large_layout, null) as LinearLayout
        // The three menu previews are inflated once and reused for the activity's lifetime, so
        // switching sizes re-adds existing views rather than inflating new ones.
        val menuMediumView = LayoutInflater.from(mContext).inflate(R.layout.menu_in_settings_medium_layout, null) as LinearLayout
        val menuSmallView = LayoutInflater.from(mContext).inflate(R.layout.menu_in_settings_small_layout, null) as LinearLayout
        // All three previews share this centred params object, so only one is placed in
        // relMenuParent at a time.
        val menuViewParams: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        menuViewParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        // Same order as the target bar: range first, then the stored index.
        seekBarMenuSize.max = (MAX - MIN) / STEP
        seekBarMenuSize.progress = sharedPreference.getValueInt(
            "MULTIPLE_MODE_MENU_SIZE_INDEX", MENU_SIZE_INDEX_DEFAULT)
        // No removeAllViews is needed here because relMenuParent is still empty on first setup.
        onUpdateMenuUI(menuSmallView, menuMediumView, menuLargeView, menuViewParams, seekBarMenuSize.progress)

        seekBarMenuSize.setOnSeekBarChangeListener(object  : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress : Int, fromUser: Boolean) {
                if(fromUser){
                    sharedPreference.save("MULTIPLE_MODE_MENU_SIZE_INDEX", progress)
                    // Clearing first detaches the preview already shown. Re-adding a view that
                    // still has a parent throws IllegalStateException, and skipping this would
                    // also stack two menus.
                    relMenuParent.removeAllViews()
                    onUpdateMenuUI(menuSmallView, menuMediumView, menuLargeView, menuViewParams, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        // These fallback defaults must match the values written by the reset dialog below, or a
        // fresh install and a reset would show different checkbox states.
        cbShowHomeButton.isChecked = sharedPreference.getValueBoolean("MULTIPLE_MODE_SHOW_HOME_BUTTON_IN_MENU", false)
        cbShowDragButton.isChecked = sharedPreference.getValueBoolean("MULTIPLE_MODE_SHOW_DRAG_BUTTON_IN_MENU", true)
        cbShowSettingsButton.isChecked = sharedPreference.getValueBoolean("MULTIPLE_MODE_SHOW_SETTINGS_BUTTON_IN_MENU", true)
        cbShowTargetControllerButton.isChecked = sharedPreference.getValueBoolean("MULTIPLE_SHOW_VISION_BUTTON_IN_MENU", false)
        cbShowDeleteButton.isChecked = sharedPreference.getValueBoolean("MULTIPLE_SHOW_DELETE_BUTTON_IN_MENU", true)

        // only user presses are saved, not programmatic changes
        cbShowHomeButton.setOnCheckedChangeListener { compoundButton, checked ->
            if(compoundButton.isPressed){
                sharedPreference.save("MULTIPLE_MODE_SHOW_HOME_BUTTON_IN_MENU", checked)
            }
        }

        cbShowDragButton.setOnCheckedChangeListener { compoundButton, checked ->
            if(compoundButton.isPressed){
                sharedPreference.save("MULTIPLE_MODE_SHOW_DRAG_BUTTON_IN_MENU", checked)
            }
        }

        cbShowSettingsButton.setOnCheckedChangeListener { compoundButton, checked ->
            if(compoundButton.isPressed){
                sharedPreference.save("MULTIPLE_MODE_SHOW_SETTINGS_BUTTON_IN_MENU", checked)
            }
        }

        cbShowTargetControllerButton.setOnCheckedChangeListener { compoundButton, checked ->
            if(compoundButton.isPressed){
                sharedPreference.save("MULTIPLE_SHOW_VISION_BUTTON_IN_MENU", checked)
            }
        }

        cbShowDeleteButton.setOnCheckedChangeListener { compoundButton, checked ->
            if(compoundButton.isPressed){
                sharedPreference.save("MULTIPLE_SHOW_DELETE_BUTTON_IN_MENU", checked)
            }
        }


        // The reset runs only from the dialog's positive button; closing the dialog any other way
        // changes nothing.
        btnResetAllSettings.setOnClickListener {

            val builder = AlertDialog.Builder(this@SettingsActivity)
            builder.setTitle(resources.getString(R.string.confirm))
            builder.setMessage(resources.getString(R.string.do_you_want_to_reset_all_settings))
            builder.setPositiveButton(
                android.R.string.yes
            ) { _, _ ->

                sharedPreference.save("MULTIPLE_MODE_INTERVAL_VALUE", INTERVAL_DEFAULT)
                // Keys with no control on this screen are reset too, such as the interval, stop
                // condition and time limits; the exit-button key is written below with no matching
                // checkbox here.
                sharedPreference.save("MULTIPLE_MODE_INTERVAL_UNIT", 0)
                sharedPreference.save("MULTIPLE_MODE_STOP_CONDITION_INDEX", 0)
                sharedPreference.save("MULTIPLE_MODE_ACCORDING_TO_THE_ORDER_NUMBER", true)
                sharedPreference.save("MULTIPLE_HIDE_TARGETED_VIEWS_WHILE_AUTO_CLICKING", false)
                sharedPreference.save("MULTIPLE_MODE_NUMBER_CIRCLE", NUMBER_CIRCLE_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_HOUR_LIMIT", HOUR_LIMIT_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_MINUTE_LIMIT", MINUTE_LIMIT_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_SECOND_LIMIT", SECOND_LIMIT_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_TARGET_SIZE_INDEX", TARGET_SIZE_INDEX_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_MENU_SIZE_INDEX", MENU_SIZE_INDEX_DEFAULT)

                sharedPreference.save("MULTIPLE_MODE_SHOW_HOME_BUTTON_IN_MENU", false)
                sharedPreference.save("MULTIPLE_MODE_SHOW_DRAG_BUTTON_IN_MENU", true)
                sharedPreference.save("MULTIPLE_MODE_SHOW_SETTINGS_BUTTON_IN_MENU", true)
                sharedPreference.save("MULTIPLE_SHOW_VISION_BUTTON_IN_MENU", false)
                sharedPreference.save("MULTIPLE_SHOW_DELETE_BUTTON_IN_MENU", true)
                // Every write happens before the widgets are reloaded below, so the reload reads
                // back the defaults just stored.
                sharedPreference.save("MULTIPLE_SHOW_EXIT_BUTTON_IN_MENU", true)

                // Setting progress in code reports fromUser false, so the listener neither saves
                // the value again nor updates the preview: that is done here.
                seekBarTargetSize.progress = sharedPreference.getValueInt(
                    "MULTIPLE_MODE_TARGET_SIZE_INDEX", TARGET_SIZE_INDEX_DEFAULT)
                onUpdateTargetUI(view, seekBarTargetSize.progress)

                seekBarMenuSize.progress = sharedPreference.getValueInt(
                    "MULTIPLE_MODE_MENU_SIZE_INDEX", MENU_SIZE_INDEX_DEFAULT)
                // Same detach-then-add order as the menu listener, for the same reason.
                relMenuParent.removeAllViews()
                onUpdateMenuUI(menuSmallView, menuMediumView, menuLargeView, menuViewParams, seekBarMenuSize.progress)

                // Setting isChecked in code leaves isPressed false, so the checkbox listeners do
                // not save these values a second time.
                cbShowHomeButton.isChecked = sharedPreference.getValueBoolean("MULTIPLE_MODE_SHOW_HOME_BUTTON_IN_MENU", false)
                cbShowDragButton.isChecked = sharedPreference.getValueBoolean("MULTIPLE_MODE_SHOW_DRAG_BUTTON_IN_MENU", true)
                cbShowSettingsButton.isChecked = sharedPreference.getValueBoolean("MULTIPLE_MODE_SHOW_SETTINGS_BUTTON_IN_MENU", true)
                cbShowTargetControllerButton.isChecked = sharedPreference.getValueBoolean("MULTIPLE_SHOW_VISION_BUTTON_IN_MENU", false)
                cbShowDeleteButton.isChecked = sharedPreference.getValueBoolean("MULTIPLE_SHOW_DELETE_BUTTON_IN_MENU", true)

                // The broadcast goes through LocalBroadcastManager, so only receivers registered
                // in this app's process get it. Any running component that holds its own copy of
                // these settings must listen for this action to pick up the reset.
                val intent = Intent("RESET_ALL_SETTINGS_ACTION")
                LocalBroadcastManager.getInstance(this@SettingsActivity).sendBroadcast(intent)

                // The application context is used so the long toast does not depend on this
                // activity staying alive.
                Toast.makeText(applicationContext, resources.getString(R.string.finish_resetting_all_your_settings), Toast.LENGTH_LONG).show()
            }
            // The negative button only dismisses the dialog; no value is written.
            builder.setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }
            builder.show()
        }

        // When this flag is set, the home option row is hidden here and the home icon inside the
        // menu preview is hidden in onUpdateMenuUI. Both read the same key, so they stay
        // consistent.
        val isGuestMode = sharedPreference.getValueBoolean("MULTIPLE_MODE_NOT_SUPPORT_OPEN_HOME_FEATURE", false)
        if (isGuestMode) {
            linHomeItem.visibility = View.GONE
        }

        // Opens the language screen as a new activity on top of this one.
        btnLanguage.setOnClickListener {
            startActivity(Intent(this, LanguagesActivity::class.java))
        }
    }

    /**
     * Maps a size index to a background drawable and a text size for the target preview. It casts
     * view to TextView, so the root of widget_layout must be a TextView or a ClassCastException is
     * thrown. An index outside 0 to 2 matches no branch and leaves the view unchanged.
     */
    private fun onUpdateTargetUI(view : View, progress : Int){
            // The textSize setter reads the number as sp, which is scaled by the user's font
            // scale. Dividing by that scale first offsets it: a 12 dimension with scale 1.5 is set
            // as 8, which is scaled back up by 1.5.
            when(progress){
                0 -> {
                    view.setBackgroundResource(R.drawable.ic_click_small)
                    (view as TextView).textSize = resources.getDimension(R.dimen.widget_very_small_text_size)/getFontScale()
                }
                1 -> {
                    view.setBackgroundResource(R.drawable.ic_click_medium)
                    (view as TextView).textSize = resources.getDimension(R.dimen.widget_small_text_size)/getFontScale()
                }
                2 -> {
                    view.setBackgroundResource(R.drawable.ic_click_large)
                    (view as TextView).textSize = resources.getDimension(R.dimen.widget_normal_text_size)/getFontScale()
                }
            }
    }

    /**
     * Adds the preview for the given index to relMenuParent; callers must clear relMenuParent
     * first if a preview is already attached. An index outside 0 to 2 adds nothing, but the home
     * lookup still runs.
     */
    private fun onUpdateMenuUI(menuSmallView : LinearLayout, menuMediumView : LinearLayout, menuLargeView : LinearLayout, params: RelativeLayout.LayoutParams, progress: Int){
        when(progress){
            0 -> {
                relMenuParent.addView(menuSmallView, params)
            }
            1 -> {
                relMenuParent.addView(menuMediumView, params)
            }
            2 -> {
                relMenuParent.addView(menuLargeView, params)
            }
        }

        // findViewById searches only the preview just added, so a layout without ivHome returns
        // null and is skipped. Any exception in this block is swallowed, and the preview stays as
        // added.
        try {
            val ivHome: ImageView? = relMenuParent.findViewById(R.id.ivHome)
            if (ivHome !== null) {
                val isGuestMode = sharedPreference.getValueBoolean("MULTIPLE_MODE_NOT_SUPPORT_OPEN_HOME_FEATURE", false)
                if (isGuestMode) {
                    ivHome.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the system font scale clamped to the range 0.2 to 2. The floor keeps the divisor in
     * onUpdateTargetUI above zero. With clamping, 0.1 becomes 0.2, 2.5 becomes 2, and 1.3 is
     * returned unchanged.
     */
    private fun getFontScale(): Float {
        var fontScale: Float = resources.configuration.fontScale
        if (fontScale < 0.2) {
            fontScale = 0.2F
        } else if (fontScale > 2) {
            fontScale = 2F
        }
        return fontScale
    }
}
