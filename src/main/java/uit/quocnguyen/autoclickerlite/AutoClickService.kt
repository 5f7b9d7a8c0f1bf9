/*
 * Performs taps and swipes as accessibility gestures and, in accessibility mode, draws the
 * floating menu and numbered targets as overlay windows. Targets live in three parallel lists:
 * views, delays and delay unit indexes. addTarget and removeLastTarget keep these lists in step,
 * and every window goes through addWindow so removeWindow and onClearAutoClicker touch only what
 * was added. play posts runRound on runHandler; each round checks the stop condition, schedules
 * fire for every target and reposts itself, until stop empties runHandler. Database work runs on
 * plain threads and posts back through handler, and the service publishes itself in
 * autoClickService once connected, where MainActivity finds it.
 */
package uit.quocnguyen.autoclickerlite

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Path
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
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
import uit.quocnguyen.autoclickerlite.listeners.TouchAndDragForMenuListener
import uit.quocnguyen.autoclickerlite.listeners.TouchAndDragListener
import uit.quocnguyen.autoclickerlite.models.Config
import uit.quocnguyen.autoclickerlite.models.Widget
import uit.quocnguyen.autoclickerlite.models.WidgetDatabase
import uit.quocnguyen.autoclickerlite.service.PanelView

/**
 * Performs every tap and swipe of the app, and in accessibility mode also draws the floating
 * clicker in TYPE_ACCESSIBILITY_OVERLAY windows. Each target is a numbered view: a click target's
 * TextView, or the PanelView that joins a swipe target's two points.
 */
class AutoClickService : AccessibilityService() {
    /**
     * Created in onCreate; every setting is read from it at the moment of use, so changes made in
     * dialogs or other screens apply on the next read.
     */
    lateinit var sharedPreference: SharedPreference
    private lateinit var windowManager: WindowManager
    /**
     * Carries results of background database threads back to the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the run schedule, so stop can drop everything on it with
     * removeCallbacksAndMessages(null) without cancelling pending database results on handler.
     */
    private val runHandler = Handler(Looper.getMainLooper())
    /**
     * One overlay LayoutParams given to every dialog window by showDialog, and also handed to
     * ConfigAdapterListener.
     */
    private val dialogParams = Ref.ObjectRef<WindowManager.LayoutParams>()
    /**
     * Every window this service added; removeWindow checks membership, so a view removed twice or
     * never added never reaches WindowManager.removeView.
     */
    private val addedViews = ArrayList<View>()
    private var menuView: LinearLayout? = null
    /**
     * Index i of targetViews, delayTimes and delayUnitIndexes always describes the same target.
     */
    private val targetViews = ArrayList<View>()
    private val delayTimes = ArrayList<Long>()
    private val delayUnitIndexes = ArrayList<Int>()
    /**
     * Gates play and stop, and blocks target edits and removal while a run is going.
     */
    private var isRunning = false
    /**
     * The user's vision toggle, which stop restores after targets were hidden for a run.
     */
    private var isTargetsVisible = true
    /**
     * Rounds started since play, compared against the cycle limit before each new round.
     */
    private var roundCount = 0
    private var startTime = 0L
    /**
     * A single Runnable instance, so each round can repost the same object and stop can cancel it.
     */
    private val roundRunnable = Runnable { runRound() }

    /**
     * Rebuilds the menu so menu size, language and button choices apply, and restyles every target
     * with the current target size.
     */
    private val resetAllSettingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Does nothing while no menu is on screen.
            val menu = menuView ?: return
            removeWindow(menu)
            addMenu()
            // A swipe target restyles both of its points, since the PanelView itself is not a
            // TextView.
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

    override fun onCreate() {
        super.onCreate()
        sharedPreference = SharedPreference(this)
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // Built once here and reused, so every dialog opens as an accessibility overlay without an
        // activity behind it.
        dialogParams.element = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY)
        // Local broadcasts reach only receivers inside this app process.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(resetAllSettingsReceiver, IntentFilter("RESET_ALL_SETTINGS_ACTION"))
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Published on connection rather than in onCreate, so MainActivity sees a service only
        // once gestures can be dispatched.
        autoClickService = this
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }

    override fun onUnbind(intent: Intent?): Boolean {
        autoClickService = null
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        // Windows are removed first, then the run is stopped and the lists emptied.
        onClearAutoClicker()
        clear()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resetAllSettingsReceiver)
        // Cleared only if it still points here, so a newer instance's reference is left alone.
        if (autoClickService === this) autoClickService = null
        super.onDestroy()
    }

    /**
     * A path with only a moveTo is a single-point stroke; StrokeDescription needs a positive
     * duration, hence 1 ms for a tap.
     */
    fun click(x: Int, y: Int) {
        val path = Path()
        path.moveTo(x.toFloat(), y.toFloat())
        dispatch(path, 1L)
    }

    /**
     * A straight stroke from the first point to the second, lasting duration ms; for example
     * (220,340) to (220,180) over 100 ms.
     */
    fun swipe(xFrom: Float, yFrom: Float, xTo: Float, yTo: Float, duration: Long) {
        val path = Path()
        path.moveTo(xFrom, yFrom)
        path.lineTo(xTo, yTo)
        dispatch(path, duration)
    }

    private fun dispatch(path: Path, duration: Long) {
        val stroke = GestureDescription.StrokeDescription(path, 0L, duration)
        // The callback and handler are null, so whether the gesture completes or is cancelled is
        // not observed.
        dispatchGesture(GestureDescription.Builder().addStroke(stroke).build(), null, null)
    }

    /**
     * The context in the language saved under MULTIPLE_MODE_LANGUAGE_APP, or context itself when
     * none is saved.
     */
    fun translatedContext(context: Context): Context {
        val language = sharedPreference.getValueString(MULTIPLE_MODE_LANGUAGE_APP) ?: return context
        return (application as MyApplication).updateResources(context, language)
    }

    /**
     * Draws the floating menu, then the targets of the config named in
     * MULTIPLE_CONFIG_NAME_START_NOW, if one is named.
     */
    fun onInitAutoClickerUI() {
        // The menu appears even when no config is waiting.
        addMenu()
        val configName = sharedPreference.getValueString(MULTIPLE_CONFIG_NAME_START_NOW) ?: return
        // Removed before loading, so a later start does not load the same config again.
        sharedPreference.removeValue(MULTIPLE_CONFIG_NAME_START_NOW)
        // The query runs off the main thread; targets are created only after posting back, since
        // windows and views must be touched on the main thread.
        Thread {
            try {
                val widgets = WidgetDatabase.getAppDataBase(applicationContext)!!.widgetDao()
                    .getWidgetByConfigName(configName)
                handler.post {
                    for (w in widgets) {
                        // A Widget row with duration above 0 is a swipe and 0 is a click, as
                        // showSaveConfigDialog writes them; stored coordinates are truncated by
                        // toInt.
                        if (w.duration > 0) {
                            addSwipeTarget(w.xFrom.toInt(), w.yFrom.toInt(), w.xTo.toInt(), w.yTo.toInt(), w.delayTime, w.delayTimeUnitIndex, w.duration)
                        } else {
                            addClickTarget(w.xFrom.toInt(), w.yFrom.toInt(), w.delayTime, w.delayTimeUnitIndex)
                        }
                    }
                }
            } catch (e: Exception) {
                Utils.onSendCrashToFireBase(e)
            }
        }.start()
    }

    /**
     * Removes every window this service added: the menu and the targets.
     */
    fun onClearAutoClicker() {
        // Iterates over a copy because removeWindow removes from addedViews during the loop, which
        // would otherwise throw ConcurrentModificationException.
        for (view in ArrayList(addedViews)) {
            removeWindow(view)
        }
        // With menuView null, the reset receiver and the play icon updates skip the menu.
        menuView = null
    }

    /**
     * Stops a run and forgets the targets.
     */
    fun clear() {
        // Removes no windows; callers run onClearAutoClicker first, as onDestroy, the exit button
        // and MainActivity do.
        stop()
        targetViews.clear()
        delayTimes.clear()
        delayUnitIndexes.clear()
        // The next targets start visible whatever the vision toggle was.
        isTargetsVisible = true
    }

    private fun overlayParams(width: Int, height: Int, flags: Int, x: Int, y: Int): WindowManager.LayoutParams {
        // FLAG_NOT_FOCUSABLE is always added, so no overlay takes key input from the app beneath.
        val params = WindowManager.LayoutParams(
            width, height, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        // With TOP and START gravity, x and y are offsets from the top-left corner, the values a
        // saved config stores.
        params.gravity = Gravity.TOP or Gravity.START
        params.x = x
        params.y = y
        return params
    }

    private fun addWindow(view: View, params: WindowManager.LayoutParams) {
        windowManager.addView(view, params)
        addedViews.add(view)
    }

    private fun removeWindow(view: View) {
        if (addedViews.remove(view)) windowManager.removeView(view)
    }

    private fun addMenu() {
        val layouts = intArrayOf(
            R.layout.menu_in_settings_small_layout,
            R.layout.menu_in_settings_medium_layout,
            R.layout.menu_in_settings_large_layout
        )
        // The saved index selects one of the three layouts, 0 small to 2 large.
        val index = sharedPreference.getValueInt(MULTIPLE_MODE_MENU_SIZE_INDEX, MENU_SIZE_INDEX_DEFAULT)
        // Inflated through the translated context, so menu texts follow the chosen language.
        val menu = LayoutInflater.from(translatedContext(this)).inflate(layouts[index], null) as LinearLayout
        val params = overlayParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 100
        )
        val ivPlay = menu.findViewById<ImageView>(R.id.ivPlay)
        // The icon follows the current state because the reset receiver can rebuild the menu
        // during a run.
        ivPlay.setImageResource(if (isRunning) R.drawable.ic_stop else R.drawable.ic_play)
        ivPlay.setOnClickListener { if (isRunning) stop() else play() }
        menu.findViewById<View>(R.id.ivAdd).setOnClickListener {
            // Each new click target is placed 40 px further right and down; the third one, with
            // two targets present, lands at (160,200).
            addClickTarget(80 + 40 * targetViews.size, 120 + 40 * targetViews.size, 100L, 0)
        }
        menu.findViewById<View>(R.id.ivAddSwipe).setOnClickListener {
            // The two points sit 160 px apart vertically, lower to upper, shifted 20 px per
            // existing target; with one target, (220,340) to (220,180).
            val offset = 20 * targetViews.size
            addSwipeTarget(200 + offset, 320 + offset, 200 + offset, 160 + offset, 100L, 0,
                sharedPreference.getValueInt(MULTIPLE_MODE_SWIPE_DURATION, DURATION_SWIPE_DEFAULT).toLong())
        }
        menu.findViewById<View>(R.id.ivRemove).setOnClickListener { removeLastTarget() }
        menu.findViewById<View>(R.id.ivSettings).setOnClickListener { showSettingsDialog() }
        menu.findViewById<View>(R.id.ivDrag).setOnTouchListener(
            TouchAndDragForMenuListener(params, 10, null, null, null) { windowManager.updateViewLayout(menu, params) }
        )
        menu.findViewById<View>(R.id.ivHome).setOnClickListener {
            // isMainActivityOpen is true only between MainActivity's onResume and onPause, so no
            // second copy is started over a visible one.
            if (!isMainActivityOpen) {
                // FLAG_ACTIVITY_NEW_TASK is required when a service starts an activity.
                startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        menu.findViewById<View>(R.id.ivVision).setOnClickListener {
            // Kept as state, so targets added later and the end of a run follow the same choice.
            isTargetsVisible = !isTargetsVisible
            showTargets(isTargetsVisible)
        }
        menu.findViewById<View>(R.id.ivExit).setOnClickListener {
            onClearAutoClicker()
            clear()
        }
        // Home shows only when enabled and not flagged as unsupported.
        val isShowHome = sharedPreference.getValueBoolean(MULTIPLE_MODE_SHOW_HOME_BUTTON_IN_MENU, IS_SHOW_HOME_BUTTON_IN_MENU_DEFAULT) &&
                !sharedPreference.getValueBoolean(MULTIPLE_MODE_NOT_SUPPORT_OPEN_HOME_FEATURE, false)
        // GONE also frees the button's space, so the menu shrinks to the buttons shown.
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
        // Set before the window is added, so the play icon and reset receiver find this menu.
        menuView = menu
        addWindow(menu, params)
    }

    /**
     * Background and text size follow MULTIPLE_MODE_TARGET_SIZE_INDEX, as in the settings preview.
     */
    private fun styleTarget(view: TextView) {
        // Both arrays are indexed by the same saved size index, 0 to 2.
        val backgrounds = intArrayOf(R.drawable.ic_click_small, R.drawable.ic_click_medium, R.drawable.ic_click_large)
        val textSizes = intArrayOf(R.dimen.widget_very_small_text_size, R.dimen.widget_small_text_size, R.dimen.widget_normal_text_size)
        val index = sharedPreference.getValueInt(MULTIPLE_MODE_TARGET_SIZE_INDEX, TARGET_SIZE_INDEX_DEFAULT)
        view.setBackgroundResource(backgrounds[index])
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX, so the size is not scaled a
        // second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(textSizes[index]))
    }

    private fun newPoint(x: Int, y: Int): Pair<TextView, WindowManager.LayoutParams> {
        val view = LayoutInflater.from(this).inflate(R.layout.widget_layout, null) as TextView
        // Numbered from the list size before adding; both points of a swipe get the same number
        // because targetViews grows only in addTarget, after both points are made.
        view.text = (targetViews.size + 1).toString()
        styleTarget(view)
        return Pair(view, overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, x, y))
    }

    private fun addClickTarget(x: Int, y: Int, delayTime: Long, delayUnitIndex: Int) {
        val (view, params) = newPoint(x, y)
        // The params object is shared with the listener, and the lambda reapplies it to the
        // window; a tap opens the target dialog.
        view.setOnTouchListener(TouchAndDragListener(params, 10, { showTargetDialog(view) }) {
            windowManager.updateViewLayout(view, params)
        })
        addWindow(view, params)
        addTarget(view, delayTime, delayUnitIndex)
    }

    private fun addSwipeTarget(xFrom: Int, yFrom: Int, xTo: Int, yTo: Int, delayTime: Long, delayUnitIndex: Int, duration: Long) {
        val panelView = PanelView(this)
        // Full screen and FLAG_NOT_TOUCHABLE, so touches pass through the panel to the points and
        // the app beneath.
        addWindow(panelView, overlayParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 0, 0
        ))
        val (view1, params1) = newPoint(xFrom, yFrom)
        val (view2, params2) = newPoint(xTo, yTo)
        for ((view, params) in listOf(Pair(view1, params1), Pair(view2, params2))) {
            // Either point opens the dialog for the PanelView, because targetViews holds the
            // panel, not the points.
            view.setOnTouchListener(TouchAndDragListener(params, 10, { showTargetDialog(panelView) }) {
                windowManager.updateViewLayout(view, params)
                // The panel redraws after a point moves.
                panelView.invalidate()
            })
            addWindow(view, params)
        }
        panelView.onAddView(duration, view1, params1, view2, params2)
        // Only the panel goes into targetViews; its points are tracked through addedViews and the
        // panel itself.
        addTarget(panelView, delayTime, delayUnitIndex)
    }

    private fun addTarget(view: View, delayTime: Long, delayUnitIndex: Int) {
        targetViews.add(view)
        delayTimes.add(delayTime)
        delayUnitIndexes.add(delayUnitIndex)
        // A target added while the vision toggle is off is hidden at once.
        if (!isTargetsVisible) showTargets(false)
    }

    private fun removeLastTarget() {
        // Ignored while running, so the lists do not change under a round in progress.
        if (targetViews.isEmpty() || isRunning) return
        val view = targetViews.removeAt(targetViews.size - 1)
        delayTimes.removeAt(delayTimes.size - 1)
        delayUnitIndexes.removeAt(delayUnitIndexes.size - 1)
        if (view is PanelView) {
            // The two point windows are removed before the panel that joins them.
            removeWindow(view.view1!!)
            removeWindow(view.view2!!)
        }
        removeWindow(view)
    }

    private fun showTargets(isShown: Boolean) {
        // INVISIBLE keeps each view's size and place, so fire still taps hidden click targets
        // where they sit.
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
        // The overlay params let the dialog appear from a service.
        dialog.window!!.attributes = dialogParams.element
        dialog.show()
    }

    /**
     * The dialog of a target: its delay and unit, and a swipe's duration. Save keeps them only
     * while the watchers allow it.
     */
    private fun showTargetDialog(view: View) {
        val index = targetViews.indexOf(view)
        // Ignores views no longer in the list and taps during a run.
        if (index < 0 || isRunning) return
        val context = translatedContext(this)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_target, null)
        // These Ref holders are passed to the watchers and listeners below and read back when Save
        // is pressed.
        val edtDelayValue = Ref.ObjectRef<EditText>()
        edtDelayValue.element = dialogView.findViewById(R.id.edtDelayValue)
        val isCanSave = Ref.BooleanRef()
        isCanSave.element = true
        val delayTime = Ref.LongRef()
        delayTime.element = delayTimes[index]
        val delayUnitIndex = Ref.IntRef()
        delayUnitIndex.element = delayUnitIndexes[index]
        val swipeDuration = Ref.LongRef()
        val spDelayUnit = dialogView.findViewById<Spinner>(R.id.spDelayUnit)
        spDelayUnit.setSelection(delayUnitIndex.element)
        edtDelayValue.element.setText(delayTime.element.toString())
        if (view is PanelView) {
            swipeDuration.element = view.duration
            val edtSwipeDuration = Ref.ObjectRef<EditText>()
            edtSwipeDuration.element = dialogView.findViewById(R.id.edtSwipeDuration)
            edtSwipeDuration.element.setText(swipeDuration.element.toString())
            edtSwipeDuration.element.addTextChangedListener(SwipeIntervalTextWatcher(edtSwipeDuration, isCanSave, swipeDuration, this))
            edtDelayValue.element.addTextChangedListener(SwipeDelayTimeWatcher(edtDelayValue, isCanSave, delayTime))
            spDelayUnit.onItemSelectedListener = SwipeDelayUnitSelectedListener(delayUnitIndex)
        } else {
            // A click target has no swipe duration, so its row is hidden.
            dialogView.findViewById<View>(R.id.linSwipeDuration).visibility = View.GONE
            edtDelayValue.element.addTextChangedListener(ClickIntervalTextWatcher(edtDelayValue, isCanSave, delayTime, delayUnitIndex, this))
            spDelayUnit.onItemSelectedListener = ClickDelayUnitSelectedListener(delayUnitIndex, edtDelayValue, isCanSave, delayTime)
        }
        val builder = AlertDialog.Builder(this, R.style.MyOutsideDialog)
        builder.setView(dialogView)
        builder.setPositiveButton(context.getString(R.string.save)) { dialog, _ ->
            if (isCanSave.element) {
                delayTimes[index] = delayTime.element
                delayUnitIndexes[index] = delayUnitIndex.element
                if (view is PanelView) view.duration = swipeDuration.element
            }
            dialog.dismiss()
        }
        builder.setNegativeButton(context.getString(R.string.cancel), null)
        showDialog(builder.create())
    }

    private fun delayMillis(index: Int): Long {
        // For example, delay 3 with unit index 1 gives 3 × 1000 = 3000 ms.
        return delayTimes[index] * UNIT_MILLIS[delayUnitIndexes[index]]
    }

    private fun play() {
        // With no targets, nothing starts and the state stays stopped.
        if (targetViews.isEmpty()) return
        isRunning = true
        roundCount = 0
        startTime = SystemClock.elapsedRealtime()
        menuView?.findViewById<ImageView>(R.id.ivPlay)?.setImageResource(R.drawable.ic_stop)
        if (sharedPreference.getValueBoolean(MULTIPLE_HIDE_TARGETED_VIEWS_WHILE_AUTO_CLICKING, false)) {
            showTargets(false)
        }
        // The first round runs right away; later rounds are scheduled by runRound itself.
        runHandler.post(roundRunnable)
    }

    private fun stop() {
        if (!isRunning) return
        isRunning = false
        // Drops pending fire calls and the next round; gestures already dispatched still play out.
        runHandler.removeCallbacksAndMessages(null)
        menuView?.findViewById<ImageView>(R.id.ivPlay)?.setImageResource(R.drawable.ic_play)
        // Undoes any hiding done for the run by restoring the user's vision choice.
        showTargets(isTargetsVisible)
    }

    /**
     * One cycle: in order, each target fires after its own delay, a swipe's duration passing
     * before the next; otherwise all fire at once and the next cycle follows the interval. The
     * stop condition is checked before each cycle.
     */
    private fun runRound() {
        // Index 0 never stops, 1 stops after a time limit, 2 stops after a number of rounds.
        val isStopped = when (sharedPreference.getValueInt(MULTIPLE_MODE_STOP_CONDITION_INDEX_KEY, 0)) {
            1 -> {
                val hour = sharedPreference.getValueInt(MULTIPLE_MODE_HOUR_LIMIT, HOUR_LIMIT_DEFAULT)
                val minute = sharedPreference.getValueInt(MULTIPLE_MODE_MINUTE_LIMIT, MINUTE_LIMIT_DEFAULT)
                val second = sharedPreference.getValueInt(MULTIPLE_MODE_SECOND_LIMIT, SECOND_LIMIT_DEFAULT)
                // For 0 h 1 min 30 s: (0 × 60 + 1) × 60 + 30 = 90 s, so 90000 ms after play;
                // checked only at a round's start, so a round already scheduled finishes.
                SystemClock.elapsedRealtime() - startTime >= ((hour * 60L + minute) * 60L + second) * 1000L
            }
            // With a limit of 5, rounds 1 to 5 run and the check before the sixth stops.
            2 -> roundCount >= sharedPreference.getValueInt(MULTIPLE_MODE_NUMBER_CIRCLE, NUMBER_CIRCLE_DEFAULT)
            else -> false
        }
        if (isStopped) {
            stop()
            return
        }
        roundCount++
        if (sharedPreference.getValueBoolean(MULTIPLE_MODE_ACCORDING_TO_THE_ORDER_NUMBER_KEY, true)) {
            // Times are cumulative from this round's start: a 100 ms click then a 2000 ms-delay
            // swipe of 300 ms fire at 100 and 2100 ms, and the next round starts at 2400 ms.
            var time = 0L
            for (i in targetViews.indices) {
                val view = targetViews[i]
                time += delayMillis(i)
                // The view is captured, not the index, so each delayed call fires the target
                // chosen now.
                runHandler.postDelayed({ fire(view) }, time)
                if (view is PanelView) time += view.duration
            }
            runHandler.postDelayed(roundRunnable, time)
        } else {
            // All targets fire in the same main-thread pass, with no delays between them.
            targetViews.forEach { fire(it) }
            // For example, value 5 with unit index 1 gives 5 × 1000 = 5000 ms between rounds.
            val interval = sharedPreference.getValueInt(MULTIPLE_MODE_INTERVAL_VALUE_KEY, INTERVAL_DEFAULT) *
                    UNIT_MILLIS[sharedPreference.getValueInt(MULTIPLE_MODE_INTERVAL_UNIT_KEY, 0)]
            runHandler.postDelayed(roundRunnable, interval)
        }
    }

    private fun fire(view: View) {
        if (view is PanelView) {
            // A swipe uses the panel's request coordinates and its current duration.
            swipe(view.xFromRequest, view.yFromRequest, view.xToRequest, view.yToRequest, view.duration)
        } else {
            val location = IntArray(2)
            // The position is read at firing time, so a target dragged mid-run is tapped where it
            // now is; a 60×60 view at (80,120) is tapped at (110,150).
            view.getLocationOnScreen(location)
            click(location[0] + view.width / 2, location[1] + view.height / 2)
        }
    }

    /**
     * The settings dialog: every field is saved as it changes, the time limit when it closes.
     */
    private fun showSettingsDialog() {
        val context = translatedContext(this)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_settings, null)
        val edtIntervalValue = view.findViewById<EditText>(R.id.edtIntervalValue)
        edtIntervalValue.setText(sharedPreference.getValueInt(MULTIPLE_MODE_INTERVAL_VALUE_KEY, INTERVAL_DEFAULT).toString())
        // Each watcher is given the service and saves its field while the text changes.
        edtIntervalValue.addTextChangedListener(IntervalValueWatcher(edtIntervalValue, this))
        val edtNumberCycle = view.findViewById<EditText>(R.id.edtNumberCycle)
        edtNumberCycle.setText(sharedPreference.getValueInt(MULTIPLE_MODE_NUMBER_CIRCLE, NUMBER_CIRCLE_DEFAULT).toString())
        edtNumberCycle.addTextChangedListener(NumberCycleWatcher(edtNumberCycle, this))
        val edtSwipeDuration = view.findViewById<EditText>(R.id.edtSwipeDuration)
        edtSwipeDuration.setText(sharedPreference.getValueInt(MULTIPLE_MODE_SWIPE_DURATION, DURATION_SWIPE_DEFAULT).toString())
        edtSwipeDuration.addTextChangedListener(SwipeIntervalWatcher(edtSwipeDuration, this))
        for ((id, key) in listOf(Pair(R.id.spIntervalUnit, MULTIPLE_MODE_INTERVAL_UNIT_KEY), Pair(R.id.spStopCondition, MULTIPLE_MODE_STOP_CONDITION_INDEX_KEY))) {
            val spinner = view.findViewById<Spinner>(id)
            // The spinner opens on the saved index, and each later selection is saved under its
            // key.
            spinner.setSelection(sharedPreference.getValueInt(key, 0))
            spinner.onItemSelectedListener = SavedIndexSelectedListener(key)
        }
        val limits = listOf(
            Triple(R.id.edtHour, MULTIPLE_MODE_HOUR_LIMIT, HOUR_LIMIT_DEFAULT),
            Triple(R.id.edtMinute, MULTIPLE_MODE_MINUTE_LIMIT, MINUTE_LIMIT_DEFAULT),
            Triple(R.id.edtSecond, MULTIPLE_MODE_SECOND_LIMIT, SECOND_LIMIT_DEFAULT)
        )
        // The time limit fields are only filled here; they are saved when the dialog closes.
        for ((id, key, default) in limits) {
            view.findViewById<EditText>(id).setText(sharedPreference.getValueInt(key, default).toString())
        }
        for ((id, key, default) in listOf(
            Triple(R.id.swOrder, MULTIPLE_MODE_ACCORDING_TO_THE_ORDER_NUMBER_KEY, true),
            Triple(R.id.swHideTargets, MULTIPLE_HIDE_TARGETED_VIEWS_WHILE_AUTO_CLICKING, false)
        )) {
            val switch = view.findViewById<Switch>(id)
            switch.isChecked = sharedPreference.getValueBoolean(key, default)
            switch.setOnCheckedChangeListener { _, isChecked -> sharedPreference.save(key, isChecked) }
        }
        val builder = AlertDialog.Builder(this, R.style.MyOutsideDialog)
        builder.setView(view)
        builder.setPositiveButton(context.getString(R.string.close), null)
        val settingsDialog = builder.create()
        settingsDialog.setOnDismissListener {
            for ((id, key, _) in limits) {
                val value = view.findViewById<EditText>(id).text.toString().trim()
                // Empty or non-digit text leaves the stored value unchanged, and toIntOrNull also
                // skips digits too large for an Int.
                if (value.isNotEmpty() && TextUtils.isDigitsOnly(value)) {
                    value.toIntOrNull()?.let { sharedPreference.save(key, it) }
                }
            }
        }
        view.findViewById<Button>(R.id.btnSaveConfig).setOnClickListener { showSaveConfigDialog() }
        // The settings dialog is handed to the saved-configs list's listener.
        view.findViewById<Button>(R.id.btnLoadConfigs).setOnClickListener { showSavedConfigsDialog(settingsDialog) }
        showDialog(settingsDialog)
    }

    private inner class SavedIndexSelectedListener(private val key: String) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Stores the selected position as the index under this listener's key.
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
        showDialog(dialog)
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<Button>(R.id.btnSave).setOnClickListener {
            val edtNewName = view.findViewById<EditText>(R.id.edtNewName)
            val name = edtNewName.text.toString().trim()
            // An empty name shows an error and leaves the dialog open.
            if (name.isEmpty()) {
                edtNewName.error = context.getString(R.string.config_name_can_not_empty)
                return@setOnClickListener
            }
            // Rows are built on the main thread from the current lists; a click takes its position
            // from the window params it was added with, repeats it as the second point, and gets
            // duration 0.
            val widgets = targetViews.indices.map { i ->
                val view1 = targetViews[i] as? PanelView
                val params1 = (view1?.params1 ?: targetViews[i].layoutParams) as WindowManager.LayoutParams
                val params2 = view1?.params2 ?: params1
                Widget(null, params1.x.toFloat(), params1.y.toFloat(), params2.x.toFloat(), params2.y.toFloat(),
                    delayTimes[i], delayUnitIndexes[i], view1?.duration ?: 0L, name)
            }
            // The current target size is stored with the config.
            val targetSizeIndex = sharedPreference.getValueInt(MULTIPLE_MODE_TARGET_SIZE_INDEX, TARGET_SIZE_INDEX_DEFAULT)
            Thread {
                try {
                    val dataBase = WidgetDatabase.getAppDataBase(applicationContext)!!
                    // A name already in use leaves the database unchanged and keeps the dialog
                    // open with a message.
                    val isTaken = dataBase.configDao().getConfigsByConfigName(name).isNotEmpty()
                    if (!isTaken) {
                        dataBase.configDao().insertConfig(Config(null, name, targetSizeIndex))
                        widgets.forEach { dataBase.widgetDao().insertWidget(it) }
                    }
                    // The toast and dismiss are posted back, since they touch views.
                    handler.post {
                        val message = if (isTaken) R.string.this_config_name_already_exists else R.string.config_saved
                        Toast.makeText(applicationContext, context.getString(message), Toast.LENGTH_SHORT).show()
                        if (!isTaken) dialog.dismiss()
                    }
                } catch (e: Exception) {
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
        // The same list backs the adapter and the listener and is filled once the query returns.
        val configs = ArrayList<Config>()
        val builder = AlertDialog.Builder(this, R.style.MyOutsideDialog)
        builder.setView(view)
        builder.setNegativeButton(context.getString(R.string.close), null)
        val loadSavedConfigDialog = builder.create()
        val listener = ConfigAdapterListener(this, dialogParams, configs, rvSavedConfig, tvEmpty, loadSavedConfigDialog, settingsDialog)
        rvSavedConfig.element.layoutManager = LinearLayoutManager(context)
        rvSavedConfig.element.adapter = ConfigAdapter(configs, listener, true)
        showDialog(loadSavedConfigDialog)
        Thread {
            try {
                // reversed() turns around the order the DAO returns.
                val saved = WidgetDatabase.getAppDataBase(applicationContext)!!.configDao().getConfigs().reversed()
                handler.post {
                    configs.addAll(saved)
                    // The adapter is told after addAll, and the empty text shows only when nothing
                    // is saved.
                    rvSavedConfig.element.adapter!!.notifyDataSetChanged()
                    tvEmpty.element.visibility = if (configs.isEmpty()) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                Utils.onSendCrashToFireBase(e)
            }
        }.start()
    }

    companion object {
        /** Milliseconds in one of each delay unit: milliseconds, seconds, minutes. */
        val UNIT_MILLIS = longArrayOf(1L, 1000L, 60000L)
    }
}
