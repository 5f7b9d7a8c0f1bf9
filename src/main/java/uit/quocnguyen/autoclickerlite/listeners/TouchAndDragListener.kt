/*
 * Lets the user drag a floating view through its LayoutParams and tells a tap apart from a drag.
 * Gesture state resets at ACTION_DOWN. Movement beyond startDragDistance switches to dragging.
 * From then on, each move puts the view at its start position plus the finger's offset and calls
 * onDrag.
 */
package uit.quocnguyen.autoclickerlite.listeners

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import kotlin.math.pow

class TouchAndDragListener(
    private val params: WindowManager.LayoutParams,
    private val startDragDistance: Int = 10,
    private val onTouch: (() -> Unit)?,
    private val onDrag: (() -> Unit)?
) : View.OnTouchListener {


    private var initialX = 0
    private var initialY = 0

    private var initialTouchX = 0F
    private var initialTouchY = 0F

    private var isDrag = false

    private fun isDragging(event: MotionEvent): Boolean {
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
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDrag && isDragging(event)) {
                    isDrag = true
                }
                // Jitter under the threshold is consumed without moving the view.
                if (!isDrag) {
                    return true
                }
                params.x = initialX + (event.rawX - initialTouchX).toInt()
                params.y = initialY + (event.rawY - initialTouchY).toInt()
                onDrag?.invoke()
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (!isDrag) {
                    // onTouch runs only for a tap. A release after dragging calls no callback.
                    onTouch?.invoke()
                    return true
                }
            }
        }
        // Reached by a release after a drag and by any other action such as ACTION_CANCEL, and
        // neither fires a callback.
        return false
    }
}
