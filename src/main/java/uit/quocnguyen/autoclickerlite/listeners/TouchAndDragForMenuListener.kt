/*
 * Moves a floating window by dragging and reports each touch phase to a menu. ACTION_DOWN records
 * the window position and the raw touch point. ACTION_MOVE moves nothing until the finger passes
 * startDragDistance. After that it writes offsets into the shared params and calls onDrag. The
 * offsets reach the screen only if some caller pushes params to the window manager. ACTION_UP
 * reports either a tap or the end of a drag.
 */
package uit.quocnguyen.autoclickerlite.listeners

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import kotlin.math.pow

class TouchAndDragForMenuListener(
    private val params: WindowManager.LayoutParams,
    private val startDragDistance: Int = 10,
    private val onTouchDown: (() -> Unit)?,
    private val onDragCancel: (() -> Unit)?,
    private val onTouchUp: (() -> Unit)?,
    private val onDrag: (() -> Unit)?,
) : View.OnTouchListener {

    private var initialX = 0
    private var initialY = 0

    private var initialTouchX = 0F
    private var initialTouchY = 0F

    private var isDrag = false

    private fun isDragging(event: MotionEvent): Boolean {
        // Compares squared distances, so no square root is needed. With the default 10, a move of
        // 6 by 8 pixels gives 100, which is not above 100, so no drag starts yet.
        val isDragging =
            ((event.rawX - initialTouchX).toDouble().pow(2) + (event.rawY - initialTouchY).toDouble()
                .pow(2) > startDragDistance * startDragDistance)
        return isDragging
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                isDrag = false
                initialX = params.x
                initialY = params.y
                initialTouchX = event.rawX
                initialTouchY = event.rawY
                onTouchDown?.invoke()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Once set, isDrag stays true until the next ACTION_DOWN, so the window keeps
                // following the finger even if it moves back inside the threshold.
                if (!isDrag && isDragging(event)) {
                    isDrag = true
                }
                if (!isDrag) {
                    return true
                }
                // Offsets are measured from the start point, not the last event, so toInt
                // truncation does not build up over many moves.
                params.x = initialX + (event.rawX - initialTouchX).toInt()
                params.y = initialY + (event.rawY - initialTouchY).toInt()
                onDrag?.invoke()
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (!isDrag) {
                    onTouchUp?.invoke()
                    return true
                }
                // A release after dragging reports onDragCancel and returns false, unlike a tap.
                onDragCancel?.invoke()
                return false
            }
            else -> {
                // Every other action, such as ACTION_CANCEL or a pointer change, is treated as
                // ending the drag.
                onDragCancel?.invoke()
                return false
            }
        }
    }
}
