/*
 * Runs a floating auto-clicker from a Service, with a draggable menu window and numbered target
 * windows added through WindowManager and each recorded in addedViews so it can be removed again.
 * Targets are kept in three index-aligned lists: the view, its delay and its delay unit index. A
 * click target is one TextView, and a swipe target is a PanelView that owns two point TextViews.
 * Play posts a task on runHandler that calls runRound once per cycle and re-posts itself until
 * stop or a stop condition. Settings live in SharedPreference keys, and configs are read from and
 * written to WidgetDatabase on worker threads, with UI updates posted back through handler.
 */
package uit.quocnguyen.autoclickerlite

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.adapters.ConfigAdapter
import uit.quocnguyen.autoclickerlite.commons.*
import uit.quocnguyen.autoclickerlite.listeners.OnConfigListener
import uit.quocnguyen.autoclickerlite.listeners.TouchAndDragForMenuListener
import uit.quocnguyen.autoclickerlite.listeners.TouchAndDragListener
import uit.quocnguyen.autoclickerlite.models.Config
import uit.quocnguyen.autoclickerlite.models.Widget
import uit.quocnguyen.autoclickerlite.models.WidgetDatabase
import uit.quocnguyen.autoclickerlite.service.PanelView

/**
 * Draws the floating clicker in overlay mode, in TYPE_APPLICATION_OVERLAY windows, and sends each
 * tap and swipe through the connected autoClickService. Each target is a numbered view: a click
 * target's TextView, or the PanelView that joins a swipe target's two points.
 */
class WidgetClickService : Service() {
    /**
     * Created in onCreate. The nested watchers and listeners reach it as outer.sharedPreference or
     * service.sharedPreference to read and save settings.
     */
    lateinit var sharedPreference: SharedPreference
    private lateinit var windowManager: WindowManager
    /**
     * Scratch array that getLocationOnScreen fills in runRound. It is reused for every tap and
     * still holds the last tapped target's position afterward.
     */
    val location = IntArray(2)
    /**
     * Main-thread handler that brings database results from worker threads back to the UI thread,
     * where windows, adapters and dialogs are changed.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A separate handler for the run. stop clears everything queued on it with
     * removeCallbacksAndMessages(null), which would also drop the UI posts if they shared one
     * handler.
     */
    private val runHandler = Handler(Looper.getMainLooper())
    /**
     * Held in a Ref so the same LayoutParams object can be passed to ConfigAdapterListener and
     * applied to every dialog window, including the ones that listener creates.
     */
    private val dialogParams = Ref.ObjectRef<WindowManager.LayoutParams>()
    /**
     * Every view handed to windowManager.addView. removeWindow and onClearAutoClicker use it so
     * that no window is removed twice or left behind.
     */
    private val addedViews = ArrayList<View>()
    /**
     * Null before the first addMenu and after a clear. play, stop and the reset receiver use safe
     * calls or an early return, so they still work without a menu.
     */
    private var menuView: LinearLayout? = null
    /**
     * One entry per target in run order: a TextView for a click and the PanelView for a swipe. A
     * swipe's two points are windows but not entries here. Index i matches delayTimes[i] and
     * delayUnitIndexes[i], and addTarget, removeLastTarget and onClearAutoClicker change all three
     * lists together.
     */
    private val targetViews = ArrayList<View>()
    private val delayTimes = ArrayList<Long>()
    private val delayUnitIndexes = ArrayList<Int>()
    /**
     * True between play and stop. While it is set, target dialogs and removing targets are
     * refused, so the three lists keep their size during a run.
     */
    private var isRunning = false
    /**
     * The user's choice from the vision button. A fresh start resets it to true, and stop restores
     * it after a run that hid the targets.
     */
    private var isTargetsVisible = true

    /**
     * Handles the reset-all-settings broadcast. Rebuilding the menu re-reads its size index and
     * button visibility, and restyling re-reads the target size index. The rebuilt menu opens at
     * its start position again.
     */
    private val resetAllSettingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // With no menu there are no windows to refresh, so the broadcast is ignored.
            val menu = menuView ?: return
            removeWindow(menu)
            addMenu()
            // A swipe target holds two point TextViews and both are restyled. A click target is
            // the TextView itself.
            targetViews.forEach { view ->
                if (view is PanelView) {
                    styleTarget(view.view1 as TextView)
                    styleTarget(view.view2 as TextView)
                } else {
                    styleTarget(view as TextView)
                }
            }
        }
    }

    /**
     * The service is only started, never bound, so it offers no binder.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        sharedPreference = SharedPreference(this)
        // dialogParams is created here, so showDialog and ConfigAdapterListener work only after
        // onCreate has run.
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        dialogParams.element = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        // Registered on the local broadcast manager, and unregistered with the same receiver
        // object in onDestroy.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(resetAllSettingsReceiver, IntentFilter("RESET_ALL_SETTINGS_ACTION"))
    }

    /**
     * Each start draws the clicker afresh: the menu, then the targets of the config named in
     * MULTIPLE_CONFIG_NAME_START_NOW, if one is named.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Clearing first means a repeated start replaces the previous menu and targets instead of
        // stacking new windows on top of them.
        onClearAutoClicker()
        addMenu()
        // With no saved name, only the empty menu is shown.
        val configName = sharedPreference.getValueString(MULTIPLE_CONFIG_NAME_START_NOW) ?: return START_NOT_STICKY
        // Removed at once so that a later start does not load the same config again.
        sharedPreference.removeValue(MULTIPLE_CONFIG_NAME_START_NOW)
        // The query runs off the main thread. The target windows are then created on the main
        // thread through handler.post.
        Thread {
            try {
                // If the database getter returns null, the !! throws and the catch below reports
                // it, so no targets appear.
                val widgets = WidgetDatabase.getAppDataBase(applicationContext)!!.widgetDao()
                    .getWidgetByConfigName(configName)
                handler.post {
                    for (w in widgets) {
                        // A saved click has duration 0, because showSaveConfigDialog writes it
                        // that way, so any positive duration marks a swipe. Targets are rebuilt in
                        // the order the DAO returns them, and that order sets their numbers and
                        // their run order.
                        if (w.duration > 0) onCreateSwipeWidgetForConfig(w) else onCreateWidgetForConfig(w)
                    }
                }
            } catch (e: Exception) {
                // On failure the menu stays on screen with no targets loaded.
                Utils.onSendCrashToFireBase(e)
            }
        }.start()
        // The system is not asked to recreate the service after it kills it, so nothing is shown
        // again until the next explicit start.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // onClearAutoClicker stops any run first, so no queued tap or swipe fires after the
        // windows are gone.
        onClearAutoClicker()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resetAllSettingsReceiver)
        super.onDestroy()
    }

    /**
     * The context in the language saved under MULTIPLE_MODE_LANGUAGE_APP, or context itself when
     * none is saved.
     */
    fun translatedContext(context: Context): Context {
        val language = sharedPreference.getValueString(MULTIPLE_MODE_LANGUAGE_APP) ?: return context
        // The menu and every dialog are inflated from this context, so their strings follow the
        // saved language. The cast requires the app's Application to be MyApplication.
        return (application as MyApplication).updateResources(context, language)
    }

    /**
     * Stops a run, removes every window and forgets the targets.
     */
    private fun onClearAutoClicker() {
        stop()
        // Loops over a copy because removeWindow deletes from addedViews during the loop. Looping
        // over the list itself would throw ConcurrentModificationException.
        for (view in ArrayList(addedViews)) {
            removeWindow(view)
        }
        menuView = null
        targetViews.clear()
        delayTimes.clear()
        delayUnitIndexes.clear()
        // A fresh set of targets always starts visible, whatever the vision button was last set
        // to.
        isTargetsVisible = true
    }

    private fun overlayParams(width: Int, height: Int, flags: Int, x: Int, y: Int): WindowManager.LayoutParams {
        // FLAG_NOT_FOCUSABLE is always added, so these windows never take key input and the app
        // underneath keeps focus. Extra flags, such as FLAG_NOT_TOUCHABLE for the swipe panel, are
        // combined with it.
        val params = WindowManager.LayoutParams(
            width, height, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        // With TOP or START gravity, x and y are offsets from the top-left corner. For example, x
        // = 80 and y = 120 place the window 80 px right and 120 px down.
        params.gravity = Gravity.TOP or Gravity.START
        params.x = x
        params.y = y
        return params
    }

    private fun addWindow(view: View, params: WindowManager.LayoutParams) {
        // addView runs first, so a view is recorded only after the window manager has accepted it.
        windowManager.addView(view, params)
        addedViews.add(view)
    }

    private fun removeWindow(view: View) {
        // Views that were never added, or were already removed, are skipped, so a second call for
        // the same view does nothing.
        if (addedViews.remove(view)) windowManager.removeView(view)
    }

    private fun addMenu() {
        val layouts = intArrayOf(
            R.layout.menu_in_settings_small_layout,
            R.layout.menu_in_settings_medium_layout,
            R.layout.menu_in_settings_large_layout
        )
        // The stored index chooses the layout: 0, 1 or 2 picks the small, medium or large entry of
        // layouts.
        val index = sharedPreference.getValueInt(MULTIPLE_MODE_MENU_SIZE_INDEX, MENU_SIZE_INDEX_DEFAULT)
        // Inflated from the translated context so the menu's text follows the saved language.
        val menu = LayoutInflater.from(translatedContext(this)).inflate(layouts[index], null) as LinearLayout
        // The menu opens at the left edge, 100 px from the top, every time it is built, including
        // after a settings reset.
        val params = overlayParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 100
        )
        val ivPlay = menu.findViewById<ImageView>(R.id.ivPlay)
        // Set from isRunning so a menu rebuilt during a run shows the stop icon.
        ivPlay.setImageResource(if (isRunning) R.drawable.ic_stop else R.drawable.ic_play)
        // One button both plays and stops. play and stop swap its icon through menuView.
        ivPlay.setOnClickListener { if (isRunning) stop() else play() }
        menu.findViewById<View>(R.id.ivAdd).setOnClickListener { onCreateWidget() }
        menu.findViewById<View>(R.id.ivAddSwipe).setOnClickListener { onCreateSwipeWidget() }
        menu.findViewById<View>(R.id.ivRemove).setOnClickListener { removeLastTarget() }
        menu.findViewById<View>(R.id.ivSettings).setOnClickListener { showSettingsDialog() }
        // The drag listener updates params, and the callback pushes them to the window so the menu
        // follows the finger.
        menu.findViewById<View>(R.id.ivDrag).setOnTouchListener(
            TouchAndDragForMenuListener(params, 10, null, null, null) { windowManager.updateViewLayout(menu, params) }
        )
        menu.findViewById<View>(R.id.ivHome).setOnClickListener {
            // MainActivity is started only when isMainActivityOpen is false.
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
            if (!isMainActivityOpen) {
                startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        menu.findViewById<View>(R.id.ivVision).setOnClickListener {
            // The vision button can be toggled during a run too. stop later restores whatever
            // value it holds then.
            isTargetsVisible = !isTargetsVisible
            showTargets(isTargetsVisible)
        }
        // stopSelf leads to onDestroy, which stops the run and removes every window.
        menu.findViewById<View>(R.id.ivExit).setOnClickListener { stopSelf() }
        // The home button shows only when its own setting is on and
        // MULTIPLE_MODE_NOT_SUPPORT_OPEN_HOME_FEATURE is not set.
        val isShowHome = sharedPreference.getValueBoolean(MULTIPLE_MODE_SHOW_HOME_BUTTON_IN_MENU, IS_SHOW_HOME_BUTTON_IN_MENU_DEFAULT) &&
                !sharedPreference.getValueBoolean(MULTIPLE_MODE_NOT_SUPPORT_OPEN_HOME_FEATURE, false)
        // Hidden buttons use GONE, so the menu closes up around the buttons that remain.
        mapOf(
            R.id.ivHome to isShowHome,
            R.id.ivSettings to sharedPreference.getValueBoolean(MULTIPLE_MODE_SHOW_SETTINGS_BUTTON_IN_MENU, IS_SHOW_SETTINGS_BUTTON_IN_MENU_DEFAULT),
            R.id.ivDrag to sharedPreference.getValueBoolean(MULTIPLE_MODE_SHOW_DRAG_BUTTON_IN_MENU, IS_SHOW_DRAG_BUTTON_IN_MENU_DEFAULT),
            R.id.ivRemove to sharedPreference.getValueBoolean(MULTIPLE_SHOW_DELETE_BUTTON_IN_MENU, IS_SHOW_DELETE_BUTTON_IN_MENU_DEFAULT),
            R.id.ivExit to sharedPreference.getValueBoolean(MULTIPLE_SHOW_EXIT_BUTTON_IN_MENU, IS_SHOW_EXIT_BUTTON_IN_MENU_DEFAULT),
            R.id.ivVision to sharedPreference.getValueBoolean(MULTIPLE_SHOW_VISION_BUTTON_IN_MENU, IS_SHOW_VISION_BUTTON_IN_MENU_DEFAULT)
        ).forEach { (id, isShown) ->
            menu.findViewById<View>(id).visibility = if (isShown) View.VISIBLE else View.GONE
        }
        menuView = menu
        addWindow(menu, params)
    }

    /**
     * Background and text size follow MULTIPLE_MODE_TARGET_SIZE_INDEX, as in the settings preview.
     */
    private fun styleTarget(view: TextView) {
        // One stored index picks both arrays. For example, index 0 gives ic_click_small together
        // with widget_very_small_text_size.
        val backgrounds = intArrayOf(R.drawable.ic_click_small, R.drawable.ic_click_medium, R.drawable.ic_click_large)
        val textSizes = intArrayOf(R.dimen.widget_very_small_text_size, R.dimen.widget_small_text_size, R.dimen.widget_normal_text_size)
        val index = sharedPreference.getValueInt(MULTIPLE_MODE_TARGET_SIZE_INDEX, TARGET_SIZE_INDEX_DEFAULT)
        view.setBackgroundResource(backgrounds[index])
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX and is not
        // scaled a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(textSizes[index]))
    }

    private fun newPoint(x: Int, y: Int): Pair<TextView, WindowManager.LayoutParams> {
        val view = LayoutInflater.from(this).inflate(R.layout.widget_layout, null) as TextView
        // The label is the target count before this target is added. With two targets present, a
        // new click is labelled "3", and both points of a new swipe are also labelled "3", because
        // the swipe joins targetViews only after both points exist.
        view.text = (targetViews.size + 1).toString()
        styleTarget(view)
        // Every point is a WRAP_CONTENT window at (x, y) that takes touches.
        return Pair(view, overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, x, y))
    }

    private fun onCreateWidget() {
        // The Ref is filled in addClickTarget, after the tap callback that reads it has already
        // been built.
        val view = Ref.ObjectRef<View>()
        // Each new click is shifted 40 px right and down per existing target so it does not cover
        // the last one. With two targets the offset is 80, giving (160, 200). New clicks get delay
        // 100 with unit index 0.
        val offset = 40 * targetViews.size
        addClickTarget(view, 80 + offset, 120 + offset, 100L, 0, WidgetClickServiceOnCreateWidgetClick(view, this))
    }

    private fun onCreateWidgetForConfig(widget: Widget) {
        val view = Ref.ObjectRef<View>()
        // Saved coordinates are floats and are truncated to whole pixels.
        addClickTarget(view, widget.xFrom.toInt(), widget.yFrom.toInt(), widget.delayTime, widget.delayTimeUnitIndex,
            WidgetClickServiceOnCreateWidgetForConfigClick(view, this))
    }

    private fun addClickTarget(view: Ref.ObjectRef<View>, x: Int, y: Int, delayTime: Long, delayUnitIndex: Int, onTouch: () -> Unit) {
        val (point, params) = newPoint(x, y)
        // Set before the listener and window exist, so the callback always finds the view.
        view.element = point
        point.setOnTouchListener(TouchAndDragListener(params, 10, onTouch) { windowManager.updateViewLayout(point, params) })
        // addTarget comes after the window is added, because its hide step walks targetViews and
        // must see this new view.
        addWindow(point, params)
        addTarget(point, delayTime, delayUnitIndex)
    }

    private fun onCreateSwipeWidget() {
        val view1 = Ref.ObjectRef<View>()
        val view2 = Ref.ObjectRef<View>()
        val panelView = Ref.ObjectRef<PanelView>()
        // Swipes shift 20 px per existing target. The from point starts 160 px below the to point,
        // so the default is an upward swipe: with one target, it runs from (220, 340) to (220,
        // 180). The duration comes from the swipe-duration setting.
        val offset = 20 * targetViews.size
        addSwipeTarget(view1, view2, panelView, intArrayOf(200 + offset, 320 + offset, 200 + offset, 160 + offset), 100L, 0,
            sharedPreference.getValueInt(MULTIPLE_MODE_SWIPE_DURATION, DURATION_SWIPE_DEFAULT).toLong(),
            WidgetClickServiceOnCreateSwipeWidgetFromPointClick(view1, this, panelView),
            WidgetClickServiceOnCreateSwipeWidgetToPointClick(view2, this, panelView))
    }

    private fun onCreateSwipeWidgetForConfig(widget: Widget) {
        val view1 = Ref.ObjectRef<View>()
        val view2 = Ref.ObjectRef<View>()
        val panelView = Ref.ObjectRef<PanelView>()
        // Both points come from the saved row, xFrom and yFrom as the start and xTo and yTo as the
        // end. The saved duration replaces the current default.
        addSwipeTarget(view1, view2, panelView, intArrayOf(widget.xFrom.toInt(), widget.yFrom.toInt(), widget.xTo.toInt(), widget.yTo.toInt()),
            widget.delayTime, widget.delayTimeUnitIndex, widget.duration,
            WidgetClickServiceOnCreateSwipeWidgetForConfigFromPointClick(view1, this, panelView),
            WidgetClickServiceOnCreateSwipeWidgetForConfigToPointClick(view2, this, panelView))
    }

    /**
     * points holds xFrom, yFrom, xTo and yTo of the two draggable points; the PanelView window
     * under them draws the line and takes no touches.
     */
    private fun addSwipeTarget(
        view1: Ref.ObjectRef<View>, view2: Ref.ObjectRef<View>, panelView: Ref.ObjectRef<PanelView>, points: IntArray,
        delayTime: Long, delayUnitIndex: Int, duration: Long, onTouch1: () -> Unit, onTouch2: () -> Unit
    ) {
        // The panel window is added before its two points.
        panelView.element = PanelView(this)
        // MATCH_PARENT at (0, 0) makes the panel cover the whole screen so it can draw the line.
        // FLAG_NOT_TOUCHABLE passes every touch through to what lies beneath.
        addWindow(panelView.element, overlayParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 0, 0
        ))
        val (point1, params1) = newPoint(points[0], points[1])
        val (point2, params2) = newPoint(points[2], points[3])
        view1.element = point1
        view2.element = point2
        // Both points get the same setup, each paired with its own params and its own tap
        // callback.
        for ((point, params, onTouch) in listOf(Triple(point1, params1, onTouch1), Triple(point2, params2, onTouch2))) {
            point.setOnTouchListener(TouchAndDragListener(params, 10, onTouch) {
                windowManager.updateViewLayout(point, params)
                // Redrawing the panel on every drag keeps the line joined to the points as they
                // move.
                panelView.element.invalidate()
            })
            addWindow(point, params)
        }
        // Called once both point windows exist. It passes the duration, both points and their
        // params to the panel. removeLastTarget, showTargets and showSaveConfigDialog later reach
        // the points through view1, view2, params1 and params2.
        panelView.element.onAddView(duration, point1, params1, point2, params2)
        // Only the panel goes into targetViews, so a swipe counts as one target with one delay.
        addTarget(panelView.element, delayTime, delayUnitIndex)
    }

    private fun addTarget(view: View, delayTime: Long, delayUnitIndex: Int) {
        // All three lists grow together, so index i means the same target in each.
        targetViews.add(view)
        delayTimes.add(delayTime)
        delayUnitIndexes.add(delayUnitIndex)
        // While targets are hidden, hiding every target again also hides the one just added.
        if (!isTargetsVisible) showTargets(false)
    }

    private fun removeLastTarget() {
        // Removal is blocked during a run because the scheduled rounds index these lists. An empty
        // list does nothing.
        if (targetViews.isEmpty() || isRunning) return
        val view = targetViews.removeAt(targetViews.size - 1)
        delayTimes.removeAt(delayTimes.size - 1)
        delayUnitIndexes.removeAt(delayUnitIndexes.size - 1)
        // A swipe owns two point windows besides the panel, and all three are removed.
        if (view is PanelView) {
            removeWindow(view.view1!!)
            removeWindow(view.view2!!)
        }
        removeWindow(view)
    }

    private fun showTargets(isShown: Boolean) {
        // INVISIBLE keeps each view laid out with its size and position, which the unordered run
        // reads through getLocationOnScreen, width and height.
        val visibility = if (isShown) View.VISIBLE else View.INVISIBLE
        for (view in targetViews) {
            view.visibility = visibility
            if (view is PanelView) {
                view.view1!!.visibility = visibility
                view.view2!!.visibility = visibility
            }
        }
    }

    private fun showDialog(dialog: AlertDialog) {
        // The overlay attributes are set before show, because a Service has no activity window for
        // a dialog to attach to.
        dialog.window!!.attributes = dialogParams.element
        dialog.show()
    }

    /**
     * Opens the dialog of the target that view stands for: its delay and unit, and a swipe's
     * duration. Save is WidgetClickServiceDialogClickListener, which hands on to onDialogClick.
     */
    fun viewOnClick(view: View) {
        val index = targetViews.indexOf(view)
        // Views that are not targets, such as a swipe's point, are ignored, and so is every tap
        // during a run.
        if (index < 0 || isRunning) return
        val context = translatedContext(this)
        // Inflated from the translated context so the dialog text follows the saved language.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_target, null)
        val edtDelayValue = Ref.ObjectRef<EditText>()
        edtDelayValue.element = dialogView.findViewById(R.id.edtDelayValue)
        // Starts true so that pressing Save without edits keeps the current values. The watchers
        // clear it when a value falls below its minimum.
        val isCanSave = Ref.BooleanRef()
        isCanSave.element = true
        // These Refs carry the edited values from the watchers to the Save listener. They are
        // written back to the lists only on Save.
        val delayTime = Ref.LongRef()
        delayTime.element = delayTimes[index]
        val delayUnitIndex = Ref.IntRef()
        delayUnitIndex.element = delayUnitIndexes[index]
        val swipeDuration = Ref.LongRef()
        val spDelayUnit = dialogView.findViewById<Spinner>(R.id.spDelayUnit)
        // The selection and text are filled before the watchers and spinner listener are attached,
        // so pre-filling does not trigger validation.
        spDelayUnit.setSelection(delayUnitIndex.element)
        edtDelayValue.element.setText(delayTime.element.toString())
        if (view is PanelView) {
            swipeDuration.element = view.duration
            val edtSwipeDuration = Ref.ObjectRef<EditText>()
            edtSwipeDuration.element = dialogView.findViewById(R.id.edtSwipeDuration)
            edtSwipeDuration.element.setText(swipeDuration.element.toString())
            // A swipe checks two fields, the duration and the delay, each with its own watcher
            // class.
            edtSwipeDuration.element.addTextChangedListener(SwipeIntervalTextWatcher(edtSwipeDuration, isCanSave, swipeDuration, this))
            edtDelayValue.element.addTextChangedListener(DelayValueWatcher(edtDelayValue, isCanSave, delayTime))
            spDelayUnit.onItemSelectedListener = SwipeDelayUnitSpinnerListener(delayUnitIndex)
        } else {
            // Click targets hide the duration row. swipeDuration stays 0 and is never applied,
            // since onDialogClick writes it only to a PanelView.
            dialogView.findViewById<View>(R.id.linSwipeDuration).visibility = View.GONE
            edtDelayValue.element.addTextChangedListener(ClickIntervalTextWatcher(edtDelayValue, isCanSave, delayTime, delayUnitIndex, this))
            spDelayUnit.onItemSelectedListener = ClickDelayUnitSpinnerListener(delayUnitIndex, edtDelayValue, isCanSave, delayTime)
        }
        val builder = AlertDialog.Builder(this, R.style.MyOutsideDialog)
        builder.setView(dialogView)
        builder.setPositiveButton(context.getString(R.string.save),
            WidgetClickServiceDialogClickListener(isCanSave, this, index, delayTime, delayUnitIndex, view, swipeDuration))
        // Cancel has no listener, so the dialog closes and nothing is written.
        builder.setNegativeButton(context.getString(R.string.cancel), null)
        showDialog(builder.create())
    }

    private fun play() {
        // With no targets, nothing runs and the play icon stays.
        if (targetViews.isEmpty()) return
        isRunning = true
        menuView?.findViewById<ImageView>(R.id.ivPlay)?.setImageResource(R.drawable.ic_stop)
        // Hiding goes through showTargets only, leaving isTargetsVisible unchanged so that stop
        // can restore it.
        if (sharedPreference.getValueBoolean(MULTIPLE_HIDE_TARGETED_VIEWS_WHILE_AUTO_CLICKING, false)) {
            showTargets(false)
        }
        // The task gets its state in Refs, including a Ref to its own Runnable, so each step can
        // count cycles and re-post itself.
        val handlerRef = Ref.ObjectRef<Handler>()
        handlerRef.element = runHandler
        val roundsRef = Ref.ObjectRef<Int>()
        roundsRef.element = 0
        val taskRef = Ref.ObjectRef<Runnable>()
        val timeLimitRef = Ref.ObjectRef<Long?>()
        val cycleLimitRef = Ref.ObjectRef<Int?>()
        // Index 1 sets a time limit and index 2 a cycle limit. Any other index sets neither, and
        // the run continues until stopped.
        when (sharedPreference.getValueInt(MULTIPLE_MODE_STOP_CONDITION_INDEX_KEY, 0)) {
            1 -> {
                val hour = sharedPreference.getValueInt(MULTIPLE_MODE_HOUR_LIMIT, HOUR_LIMIT_DEFAULT)
                val minute = sharedPreference.getValueInt(MULTIPLE_MODE_MINUTE_LIMIT, MINUTE_LIMIT_DEFAULT)
                val second = sharedPreference.getValueInt(MULTIPLE_MODE_SECOND_LIMIT, SECOND_LIMIT_DEFAULT)
                // Converted to milliseconds to match elapsedRealtime. For example, 1 h 2 min 3 s
                // gives ((60 + 2) × 60 + 3) × 1000 = 3,723,000.
                timeLimitRef.element = ((hour * 60L + minute) * 60L + second) * 1000L
            }
            2 -> cycleLimitRef.element = sharedPreference.getValueInt(MULTIPLE_MODE_NUMBER_CIRCLE, NUMBER_CIRCLE_DEFAULT)
        }
        // taskRef is filled after the runnable is built, because the runnable needs a reference to
        // itself. The start time is taken once, when play runs.
        taskRef.element = WidgetClickServiceTaskRunnable(
            this, handlerRef, roundsRef, taskRef, SystemClock.elapsedRealtime(), timeLimitRef, cycleLimitRef
        )
        // The first step runs at once, and runTask posts every later one.
        runHandler.post(taskRef.element)
    }

    private fun stop() {
        // Calling stop when nothing runs does nothing, which lets onClearAutoClicker call it
        // unconditionally.
        if (!isRunning) return
        isRunning = false
        // Drops the next step and every tap or swipe already posted for the current cycle, since
        // runRound posts them on this same handler.
        runHandler.removeCallbacksAndMessages(null)
        menuView?.findViewById<ImageView>(R.id.ivPlay)?.setImageResource(R.drawable.ic_play)
        // Restores the visibility the user chose, undoing any hiding done by play.
        showTargets(isTargetsVisible)
    }

    /**
     * Schedules one cycle on handler and returns the time until the next: in order, each target
     * fires after its own delay, a swipe's duration passing before the next; otherwise all fire
     * now and the next cycle follows the interval.
     */
    private fun runRound(handler: Handler): Long {
        // Ordered mode is the default when the setting has never been saved.
        if (sharedPreference.getValueBoolean(MULTIPLE_MODE_ACCORDING_TO_THE_ORDER_NUMBER_KEY, true)) {
            var time = 0L
            for (i in targetViews.indices) {
                val view = targetViews[i]
                // Delays accumulate, so each one counts from the previous target rather than from
                // the cycle start. Taking a multiplier of 1 for every unit: a click with delay
                // 100, a swipe with delay 200 and duration 500, then a click with delay 50 fire at
                // 100, 300 and 850, and 850 is returned.
                time += delayTimes[i] * AutoClickService.UNIT_MILLIS[delayUnitIndexes[i]]
                if (view is PanelView) {
                    val swipeDuration = Ref.LongRef()
                    swipeDuration.element = view.duration
                    handler.postDelayed(WidgetClickServiceOnRunAccordingToTheOrderNumberSwipeRunnable(swipeDuration, view), time)
                    // The swipe's duration is added so the next target waits until this swipe has
                    // finished.
                    time += view.duration
                } else {
                    handler.postDelayed(WidgetClickServiceOnRunAccordingToTheOrderNumberClickRunnable(view, this), time)
                }
            }
            // runTask posts the next step after this total, so the next cycle begins when this
            // cycle's last target is due.
            return time
        }
        // In unordered mode all targets fire at once in list order, and their own delays are
        // ignored.
        for (view in targetViews) {
            if (view is PanelView) {
                val swipeDuration = Ref.LongRef()
                swipeDuration.element = view.duration
                WidgetClickServiceOnRunNOTAccordingToTheOrderNumberSwipeRunnable(view, swipeDuration).run()
            } else {
                // Taps the centre of the view: a 60 × 60 view at (100, 200) is tapped at (130,
                // 230). When autoClickService is null, the tap is skipped.
                view.getLocationOnScreen(location)
                autoClickService?.click(location[0] + view.width / 2, location[1] + view.height / 2)
            }
        }
        // The interval value times its unit's multiplier. The unit index defaults to 0.
        return sharedPreference.getValueInt(MULTIPLE_MODE_INTERVAL_VALUE_KEY, INTERVAL_DEFAULT) *
                AutoClickService.UNIT_MILLIS[sharedPreference.getValueInt(MULTIPLE_MODE_INTERVAL_UNIT_KEY, 0)]
    }

    /**
     * The settings dialog: every field is saved as it changes, the time limit when it closes.
     */
    private fun showSettingsDialog() {
        val context = translatedContext(this)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_settings, null)
        val edtIntervalValue = view.findViewById<EditText>(R.id.edtIntervalValue)
        // Each field shows the saved value, or the default when nothing is saved.
        edtIntervalValue.setText(sharedPreference.getValueInt(MULTIPLE_MODE_INTERVAL_VALUE_KEY, INTERVAL_DEFAULT).toString())
        edtIntervalValue.addTextChangedListener(IntervalValueWatcher(edtIntervalValue, this))
        val edtNumberCycle = view.findViewById<EditText>(R.id.edtNumberCycle)
        edtNumberCycle.setText(sharedPreference.getValueInt(MULTIPLE_MODE_NUMBER_CIRCLE, NUMBER_CIRCLE_DEFAULT).toString())
        edtNumberCycle.addTextChangedListener(NumberCycleWatcher(edtNumberCycle, this))
        val edtSwipeDuration = view.findViewById<EditText>(R.id.edtSwipeDuration)
        edtSwipeDuration.setText(sharedPreference.getValueInt(MULTIPLE_MODE_SWIPE_DURATION, DURATION_SWIPE_DEFAULT).toString())
        edtSwipeDuration.addTextChangedListener(SwipeIntervalWatcher(edtSwipeDuration, this))
        // Each spinner saves its position under its key as soon as an item is chosen.
        for ((id, key) in listOf(Pair(R.id.spIntervalUnit, MULTIPLE_MODE_INTERVAL_UNIT_KEY), Pair(R.id.spStopCondition, MULTIPLE_MODE_STOP_CONDITION_INDEX_KEY))) {
            val spinner = view.findViewById<Spinner>(id)
            spinner.setSelection(sharedPreference.getValueInt(key, 0))
            spinner.onItemSelectedListener = SavedIndexSelectedListener(key)
        }
        // Listed once and used twice: to fill the fields now and to save them when the dialog
        // closes.
        val limits = listOf(
            Triple(R.id.edtHour, MULTIPLE_MODE_HOUR_LIMIT, HOUR_LIMIT_DEFAULT),
            Triple(R.id.edtMinute, MULTIPLE_MODE_MINUTE_LIMIT, MINUTE_LIMIT_DEFAULT),
            Triple(R.id.edtSecond, MULTIPLE_MODE_SECOND_LIMIT, SECOND_LIMIT_DEFAULT)
        )
        for ((id, key, default) in limits) {
            view.findViewById<EditText>(id).setText(sharedPreference.getValueInt(key, default).toString())
        }
        // Order defaults to true and hiding to false, the same defaults that runRound and play
        // read.
        for ((id, key, default) in listOf(
            Triple(R.id.swOrder, MULTIPLE_MODE_ACCORDING_TO_THE_ORDER_NUMBER_KEY, true),
            Triple(R.id.swHideTargets, MULTIPLE_HIDE_TARGETED_VIEWS_WHILE_AUTO_CLICKING, false)
        )) {
            val switch = view.findViewById<Switch>(id)
            switch.isChecked = sharedPreference.getValueBoolean(key, default)
            // Saved at every toggle, with no separate Save step.
            switch.setOnCheckedChangeListener { _, isChecked -> sharedPreference.save(key, isChecked) }
        }
        val builder = AlertDialog.Builder(this, R.style.MyOutsideDialog)
        builder.setView(view)
        builder.setPositiveButton(context.getString(R.string.close), null)
        val settingsDialog = builder.create()
        // Time limit fields are saved only when the dialog closes, whether by Close, back or
        // loading a config. Empty text, non-digit text or a number beyond Int range keeps the
        // stored value.
        settingsDialog.setOnDismissListener {
            for ((id, key, _) in limits) {
                val value = view.findViewById<EditText>(id).text.toString().trim()
                if (value.isNotEmpty() && TextUtils.isDigitsOnly(value)) {
                    value.toIntOrNull()?.let { sharedPreference.save(key, it) }
                }
            }
        }
        view.findViewById<Button>(R.id.btnSaveConfig).setOnClickListener { showSaveConfigDialog() }
        // The settings dialog is passed along so that starting a saved config can close it too.
        view.findViewById<Button>(R.id.btnLoadConfigs).setOnClickListener { showSavedConfigsDialog(settingsDialog) }
        showDialog(settingsDialog)
    }

    /**
     * Inner so it can reach sharedPreference. It saves the chosen position as the index that play
     * and runRound read later.
     */
    private inner class SavedIndexSelectedListener(private val key: String) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            sharedPreference.save(key, position)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /**
     * Saves the targets under a new name: a Config row and one Widget row per target, a swipe's
     * second point in xTo and yTo and its duration above 0.
     */
    private fun showSaveConfigDialog() {
        val context = translatedContext(this)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_change_config_name, null)
        val builder = AlertDialog.Builder(this, R.style.MyOutsideDialog)
        builder.setView(view)
        val dialog = builder.create()
        // The dialog is shown before its buttons are wired.
        showDialog(dialog)
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<Button>(R.id.btnSave).setOnClickListener {
            val edtNewName = view.findViewById<EditText>(R.id.edtNewName)
            val name = edtNewName.text.toString().trim()
            // A blank name keeps the dialog open and shows an error.
            if (name.isEmpty()) {
                edtNewName.error = context.getString(R.string.config_name_can_not_empty)
                return@setOnClickListener
            }
            // Positions are copied on the UI thread before the worker starts, so later drags do
            // not change what is saved.
            val widgets = targetViews.indices.map { i ->
                val view1 = targetViews[i] as? PanelView
                // For a click target, the view's layoutParams are the window params it was added
                // with, cast back. For a swipe, the panel's params1 and params2 hold its two
                // points.
                val params1 = (view1?.params1 ?: targetViews[i].layoutParams) as WindowManager.LayoutParams
                // A click stores its own position as both from and to, with duration 0, which
                // onStartCommand reads back as a click.
                val params2 = view1?.params2 ?: params1
                Widget(null, params1.x.toFloat(), params1.y.toFloat(), params2.x.toFloat(), params2.y.toFloat(),
                    delayTimes[i], delayUnitIndexes[i], view1?.duration ?: 0L, name)
            }
            // The current target size setting is stored with the config.
            val targetSizeIndex = sharedPreference.getValueInt(MULTIPLE_MODE_TARGET_SIZE_INDEX, TARGET_SIZE_INDEX_DEFAULT)
            Thread {
                try {
                    val dataBase = WidgetDatabase.getAppDataBase(applicationContext)!!
                    // Names must be unique. A taken name saves nothing, shows a message and leaves
                    // the dialog open.
                    val isTaken = dataBase.configDao().getConfigsByConfigName(name).isNotEmpty()
                    if (!isTaken) {
                        dataBase.configDao().insertConfig(Config(null, name, targetSizeIndex))
                        widgets.forEach { dataBase.widgetDao().insertWidget(it) }
                    }
                    handler.post {
                        val message = if (isTaken) R.string.this_config_name_already_exists else R.string.config_saved
                        // context is the translated one captured when the dialog opened, so the
                        // message uses that language.
                        Toast.makeText(applicationContext, context.getString(message), Toast.LENGTH_SHORT).show()
                        if (!isTaken) dialog.dismiss()
                    }
                } catch (e: Exception) {
                    // On failure no message appears and the dialog stays open.
                    Utils.onSendCrashToFireBase(e)
                }
            }.start()
        }
    }

    /**
     * The saved configs, newest first, with delete, rename and start (ConfigAdapterListener).
     */
    private fun showSavedConfigsDialog(settingsDialog: AlertDialog) {
        val context = translatedContext(this)
        val view = LayoutInflater.from(context).inflate(R.layout.activity_saved_configs, null)
        val rvSavedConfig = Ref.ObjectRef<RecyclerView>()
        rvSavedConfig.element = view.findViewById(R.id.rvSavedConfig)
        val tvEmpty = Ref.ObjectRef<TextView>()
        tvEmpty.element = view.findViewById(R.id.tvEmpty)
        // Shared with the adapter and the listener, which both work on this same list.
        val configs = ArrayList<Config>()
        val builder = AlertDialog.Builder(this, R.style.MyOutsideDialog)
        builder.setView(view)
        builder.setNegativeButton(context.getString(R.string.close), null)
        val loadSavedConfigDialog = builder.create()
        // The listener gets both dialogs so that starting a config can close them.
        val listener = ConfigAdapterListener(this, dialogParams, configs, rvSavedConfig, tvEmpty, loadSavedConfigDialog, settingsDialog)
        rvSavedConfig.element.layoutManager = LinearLayoutManager(context)
        rvSavedConfig.element.adapter = ConfigAdapter(configs, listener, true)
        // Shown empty at first; the rows arrive when the load finishes.
        showDialog(loadSavedConfigDialog)
        Thread {
            try {
                // reversed() flips the order the DAO returns.
                val saved = WidgetDatabase.getAppDataBase(applicationContext)!!.configDao().getConfigs().reversed()
                handler.post {
                    // Filled in place because the adapter holds this same list, then the adapter
                    // is told to redraw.
                    configs.addAll(saved)
                    rvSavedConfig.element.adapter!!.notifyDataSetChanged()
                    tvEmpty.element.visibility = if (configs.isEmpty()) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                Utils.onSendCrashToFireBase(e)
            }
        }.start()
    }

    /**
     * Helpers that take the service explicitly and work on its private lists, its run flag,
     * runRound and stop.
     */
    companion object {
        /**
         * Save of a target's dialog: while isCanSave allows it, the target at index takes the delay,
         * its unit and, for a swipe, the duration.
         */
        fun onDialogClick(
            isCanSave: Ref.BooleanRef, service: WidgetClickService, index: Int, delayTime: Ref.LongRef, delayUnitIndex: Ref.IntRef,
            view: View, swipeDuration: Ref.LongRef, dialogInterface: DialogInterface, which: Int
        ) {
            // When isCanSave is false nothing changes, but the dialog still closes.
            if (isCanSave.element) {
                service.delayTimes[index] = delayTime.element
                service.delayUnitIndexes[index] = delayUnitIndex.element
                if (view is PanelView) view.duration = swipeDuration.element
            }
            dialogInterface.dismiss()
        }

        /**
         * One step of a run: the Handler, the cycles done, this task's own Runnable, the start
         * time, and the time limit and cycle limit (null when that stop condition is not chosen).
         * Stops once a limit is reached; otherwise schedules the next cycle and this step after it.
         */
        fun runTask(
            service: WidgetClickService, handlerRef: Ref.ObjectRef<*>, roundsRef: Ref.ObjectRef<*>,
            taskRef: Ref.ObjectRef<*>, startTime: Long, timeLimitRef: Ref.ObjectRef<*>, cycleLimitRef: Ref.ObjectRef<*>
        ) {
            // Guards against a step that is still queued or runs after stop.
            if (!service.isRunning) return
            // The Refs are untyped here, so each value is cast back to its real type.
            val handler = handlerRef.element as Handler
            val rounds = roundsRef.element as Int
            val timeLimit = timeLimitRef.element as Long?
            val cycleLimit = cycleLimitRef.element as Int?
            if ((timeLimit != null && SystemClock.elapsedRealtime() - startTime >= timeLimit) ||
                (cycleLimit != null && rounds >= cycleLimit)
            ) {
                // Limits are checked only between cycles, so a run can exceed its time limit by up
                // to one cycle. A cycle limit of 3 runs cycles at rounds 0, 1 and 2 and stops at
                // 3. A time limit of 0 stops on the first step, before any cycle runs.
                service.stop()
                return
            }
            // Counted before the cycle is scheduled, so rounds equals the number of cycles
            // started.
            @Suppress("UNCHECKED_CAST")
            (roundsRef as Ref.ObjectRef<Int>).element = rounds + 1
            // runRound posts this cycle's targets and returns its length, and this same task is
            // posted again after that length.
            handler.postDelayed(taskRef.element as Runnable, service.runRound(handler))
        }
    }


    /**
     * Validates a click target's delay field in the target dialog and writes the result through
     * Ref holders that the Save listener reads. The minimum depends on the unit index held in
     * clickDelayTimeUnitIndex at the moment of the edit.
     */
    class ClickIntervalTextWatcher(private val edtIntervalValue: Ref.ObjectRef<EditText>, private val isCanSave: Ref.BooleanRef, private val clickDelayTime: Ref.LongRef, private val clickDelayTimeUnitIndex: Ref.IntRef, private val service: WidgetClickService) :TextWatcher{
        override fun afterTextChanged(s: Editable?) {
            if (edtIntervalValue.element.text != null && edtIntervalValue.element.text.toString().trim() != "") {
                val sInterval = edtIntervalValue.element.text.toString().trim()
                // Blank or non-digit text, or a number too long for a Long, leaves isCanSave and
                // clickDelayTime as they were.
                if (TextUtils.isDigitsOnly(sInterval)) {
                    val delay = sInterval.toLongOrNull() ?: return
                    // Saving is allowed first, then revoked below the unit's minimum. The value is
                    // stored even when it is rejected.
                    isCanSave.element = true
                    clickDelayTime.element = delay
                    // Unit index 0 needs at least 10. Every other index needs at least 1. For example,
                    // "5" fails with index 0 but passes with index 1.
                    if (clickDelayTimeUnitIndex.element == 0) {
                        if (clickDelayTime.element < 10) {
                            isCanSave.element = false
                            // The error text comes from the translated context, so it follows the
                            // saved language.
                            edtIntervalValue.element.error =
                                service.translatedContext(service.applicationContext)
                                    .resources
                                    .getString(R.string.msg_should_be_bigger_than_or_equal_to) + " 10"
                        }
                    } else {
                        if (clickDelayTime.element < 1) {
                            isCanSave.element = false
                            edtIntervalValue.element.error =
                                service.translatedContext(service.applicationContext)
                                    .resources
                                    .getString(R.string.msg_should_be_bigger_than_or_equal_to) + " 1"
                        }
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Shares state through Ref holders, so values written here are seen by whoever created the refs.
     * Checks run only after the text changes.
     */
    class SwipeIntervalTextWatcher(private val edtSwipeIntervalValue: Ref.ObjectRef<EditText>, private val isCanSave: Ref.BooleanRef, private val swipeDuration: Ref.LongRef, private val service: WidgetClickService) :TextWatcher{
        override fun afterTextChanged(s: Editable?) {
            if (edtSwipeIntervalValue.element.text != null && edtSwipeIntervalValue.element.text.toString().trim() != "") {
                val sInterval = edtSwipeIntervalValue.element.text.toString().trim()
                // Blank or non-digit text (signs, decimal points), or a number too long for a Long,
                // changes nothing, so isCanSave keeps its earlier value.
                if (TextUtils.isDigitsOnly(sInterval)) {
                    val duration = sInterval.toLongOrNull() ?: return
                    // Saving is allowed again before the minimum is checked, so a valid value
                    // clears an earlier refusal.
                    isCanSave.element = true
                    swipeDuration.element = duration
                    // A value under 300 is still stored in swipeDuration but blocks saving.
                    if (swipeDuration.element < 300) {
                        isCanSave.element = false
                        edtSwipeIntervalValue.element.error =
                            service.translatedContext(service.applicationContext).resources
                                .getString(R.string.msg_should_be_bigger_than_or_equal_to) + " 300"
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Saves the interval on every edit that passes the check. The minimum depends on the stored unit:
     * 10 when MULTIPLE_MODE_INTERVAL_UNIT is 0, otherwise 1. A refused value keeps the previously
     * stored one.
     */
    internal class IntervalValueWatcher(private val edtIntervalValue: EditText, private val outer: WidgetClickService) :
        TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        /**
         * Runs in onTextChanged, when the new text is already in the field, so every keystroke is
         * checked and a valid value is saved at once.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (edtIntervalValue.text != null && edtIntervalValue.text.toString().trim() != "") {
                val value = edtIntervalValue.text.toString().trim()
                // Signs, decimals and spaces fail this check and are ignored without an error, and so
                // is a digit string beyond Int range.
                if (TextUtils.isDigitsOnly(value)) {
                    val mode_interval_value = value.toIntOrNull() ?: return
                    // With unit 0, "5" shows the error and "10" is saved.
                    if (outer.sharedPreference.getValueInt("MULTIPLE_MODE_INTERVAL_UNIT", 0) == 0) {
                        if (mode_interval_value >= 10) {
                            outer.sharedPreference.save("MULTIPLE_MODE_INTERVAL_VALUE", mode_interval_value)
                        } else {
                            edtIntervalValue.error =
                                outer.translatedContext(outer.applicationContext).resources
                                    .getString(
                                        R.string.msg_should_be_bigger_than_or_equal_to
                                    ) + " 10"
                        }
                    } else {
                        if (mode_interval_value >= 1) {
                            outer.sharedPreference.save("MULTIPLE_MODE_INTERVAL_VALUE", mode_interval_value)
                        } else {
                            edtIntervalValue.error =
                                outer.translatedContext(outer.applicationContext).resources
                                    .getString(
                                        R.string.msg_should_be_bigger_than_or_equal_to
                                    ) + " 1"
                        }
                    }
                }
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Saves the cycle count under MULTIPLE_MODE_NUMBER_CIRCLE once it is at least 1, so "0" shows an
     * error instead.
     */
    internal class NumberCycleWatcher(
        private val edtNumberCycle: EditText,
        private val outer: WidgetClickService
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Clearing the field saves nothing, and the stored count stays as it was.
            if (edtNumberCycle.text != null && edtNumberCycle.text.toString().trim() != "") {
                val value = edtNumberCycle.text.toString().trim()
                if (TextUtils.isDigitsOnly(value)) {
                    val mode_number_cycle = value.toIntOrNull() ?: return
                    if (mode_number_cycle >= 1) {
                        // Saved straight to preferences. A refused value shows the error and
                        // leaves the stored count unchanged.
                        outer.sharedPreference.save("MULTIPLE_MODE_NUMBER_CIRCLE", mode_number_cycle)
                    } else {
                        edtNumberCycle.error =
                            outer.translatedContext(outer.applicationContext).resources
                                .getString(
                                    R.string.msg_should_be_bigger_than_or_equal_to
                                ) + " 1"
                    }
                }
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Saves the swipe duration only when it is at least 300. For example, "250" shows an error and the
     * earlier stored duration stays.
     */
    internal class SwipeIntervalWatcher(
        private val edtSwipeIntervalValue: EditText,
        private val outer: WidgetClickService
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (edtSwipeIntervalValue.text != null && edtSwipeIntervalValue.text.toString()
                    .trim() != ""
            ) {
                val value = edtSwipeIntervalValue.text.toString().trim()
                // Text with anything but digits, or beyond Int range, is ignored silently, with no
                // error and nothing saved.
                if (TextUtils.isDigitsOnly(value)) {
                    val duration = value.toIntOrNull() ?: return
                    if (duration >= 300) {
                        // No existing swipe target is changed here. Each PanelView keeps the
                        // duration set in its own dialog.
                        outer.sharedPreference.save("MULTIPLE_MODE_SWIPE_DURATION", duration)
                    } else {
                        edtSwipeIntervalValue.error =
                            outer.translatedContext(outer.applicationContext).resources
                                .getString(
                                    R.string.msg_should_be_bigger_than_or_equal_to
                                ) + " 300"
                    }
                }
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Handles delete, rename and start for the saved-config list. The list and adapter change at once
     * on the UI thread, and the database write follows on a background thread.
     */
    internal class ConfigAdapterListener(
        private val outer: WidgetClickService,
        private val dialogParams: Ref.ObjectRef<WindowManager.LayoutParams>,
        private val configsList: ArrayList<Config>,
        private val rvSavedConfig: Ref.ObjectRef<RecyclerView>,
        private val tvEmpty: Ref.ObjectRef<TextView>,
        private val loadSavedConfigDialog: AlertDialog,
        private val settingsDialog: AlertDialog
    ) :
        OnConfigListener {
        /**
         * Asks for confirmation first, and nothing is removed until Delete is pressed.
         */
        override fun onDeleteItem(position: Int) {
            val builder = AlertDialog.Builder(
                outer.applicationContext,
                R.style.MyOutsideDialog
            )
            builder.setTitle(
                outer.translatedContext(outer.applicationContext).resources
                    .getString(R.string.confirm)
            )
            builder.setMessage(
                outer.translatedContext(outer.applicationContext).resources
                    .getString(R.string.do_you_want_to_delete_this_item)
            )
            builder.setPositiveButton(
                outer.translatedContext(outer.applicationContext).resources
                    .getString(R.string.delete)
            ) { dialog: DialogInterface, _: Int ->
                try {
                    // Captured before removal so the background thread deletes this config even after
                    // later items shift down.
                    val config = configsList[position]
                    configsList.removeAt(position)
                    rvSavedConfig.element.adapter!!.notifyItemRemoved(position)
                    // Rebinds the items from position onward so their bound positions shift down by
                    // one after the removal.
                    rvSavedConfig.element.adapter!!.notifyItemRangeChanged(position, configsList.size)
                    // When the last config goes, the empty-state text replaces the list.
                    if (configsList.size == 0) {
                        tvEmpty.element.visibility = View.VISIBLE
                        rvSavedConfig.element.visibility = View.GONE
                    }
                    dialog.dismiss()
                    // Database work runs off the UI thread. If it fails, the item is already gone from
                    // the list, so the list and the database can differ until they are loaded again.
                    Thread {
                        try {
                            val database = WidgetDatabase.getAppDataBase(outer.applicationContext)
                            val configDao = database!!.configDao()
                            val widgetDao = database.widgetDao()
                            configDao.deleteConfig(config)
                            // Loads every widget and filters by name here, instead of querying by
                            // name.
                            val widgets = widgetDao.getWidgets()
                            if (widgets != null && widgets.size > 0) {
                                for (widget in widgets) {
                                    // Widgets link to a config by name, so every widget with the
                                    // deleted config's name is removed with it.
                                    if (widget.configName == config.configName) {
                                        widgetDao.deleteWidget(widget)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Utils.onSendCrashToFireBase(e)
                        }
                    }.start()
                } catch (e: Exception) {
                    Utils.onSendCrashToFireBase(e)
                    e.printStackTrace()
                }
            }
            builder.setNegativeButton(
                outer.translatedContext(outer.applicationContext).resources
                    .getString(R.string.cancel)
            ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
            val dialog = builder.create()
            val window = dialog.window
            // All dialogs raised here share the window attributes held in dialogParams.
            window!!.attributes = dialogParams.element
            dialog.show()
        }

        @SuppressLint("InflateParams", "NotifyDataSetChanged")
        override fun onRenameItem(position: Int) {
            // Reuses the layout of the save-name dialog, with its buttons relabelled below.
            val dialogView =
                LayoutInflater.from(outer.applicationContext).inflate(R.layout.dialog_change_config_name, null, false)
            val builder = AlertDialog.Builder(
                outer.applicationContext,
                R.style.MyOutsideDialog
            )
            builder.setView(dialogView)
            val dialog = builder.create()
            val window = dialog.window
            // The window attributes are set before show, so the dialog appears as an overlay.
            window!!.attributes = dialogParams.element
            dialog.show()
            val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
            val edtNewName = dialogView.findViewById<EditText>(R.id.edtNewName)
            val btnSave = dialogView.findViewById<Button>(R.id.btnSave)
            btnCancel.text =
                outer.translatedContext(outer.applicationContext).resources.getString(
                    R.string.cancel
                )
            btnCancel.setOnClickListener { dialog.dismiss() }
            // The old name is kept so the background update can find the widgets that still carry it.
            val configName = configsList[position].configName
            edtNewName.setText(configName)
            btnSave.text =
                outer.translatedContext(outer.applicationContext).resources.getString(R.string.save)
            btnSave.setOnClickListener(View.OnClickListener {
                // A blank or whitespace-only name is refused and the dialog stays open.
                if (edtNewName.text == null || edtNewName.text.toString().trim() == "") {
                    edtNewName.error =
                        outer.translatedContext(outer.applicationContext).resources
                            .getString(R.string.config_name_can_not_empty)
                    return@OnClickListener
                }
                val newName = edtNewName.text.toString().trim()
                var isTaken = false
                // Every entry is checked, including the one being renamed, so saving its current name
                // is refused as a duplicate.
                for (config in configsList) {
                    if (config.configName == newName) {
                        isTaken = true
                        break
                    }
                }
                if (isTaken) {
                    Toast.makeText(
                        outer.applicationContext, outer.translatedContext(
                            outer.applicationContext
                        ).resources
                            .getString(
                                R.string.this_config_name_already_exists
                            ), Toast.LENGTH_SHORT
                    )
                        .show()
                    return@OnClickListener
                }
                // The Config object is changed in place, so the list, the adapter and the later
                // database update all see the new name.
                configsList[position].configName = newName
                // Rebinds every row, which redraws the renamed entry.
                rvSavedConfig.element.adapter!!.notifyDataSetChanged()
                dialog.dismiss()
                Thread { // update db
                    try {
                        val database = WidgetDatabase.getAppDataBase(outer.applicationContext)
                        val configDao = database!!.configDao()
                        val widgetDao = database.widgetDao()
                        configDao.updateConfig(configsList[position])
                        //update widget
                        val widgets = widgetDao.getWidgetByConfigName(configName)
                        // Widgets take the new name so they stay linked to the renamed config.
                        for (i in widgets.indices) {
                            widgets[i].configName = configsList[position].configName
                        }
                        // All widgets that carried the old name are written back in one call.
                        widgetDao.updateWidgets(widgets)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Utils.onSendCrashToFireBase(e)
                    }
                }.start()
            })
        }

        /**
         * Starting a config works by restarting the service with the chosen name saved.
         */
        override fun onStartItem(position: Int) {
            // Both dialogs close first so that none stays on screen over windows that are about to
            // be cleared.
            loadSavedConfigDialog.dismiss()
            settingsDialog.dismiss()
            // Stored before stopSelf so the chosen name is already in preferences when the service is
            // started again.
            outer.sharedPreference.save("MULTIPLE_CONFIG_NAME_START_NOW", configsList[position].configName)
            outer.stopSelf()
            // Whether or not this instance is recreated, onStartCommand clears the existing
            // windows before it loads the named config.
            outer.startService(Intent(outer.applicationContext, WidgetClickService::class.java))
        }
    }
}
