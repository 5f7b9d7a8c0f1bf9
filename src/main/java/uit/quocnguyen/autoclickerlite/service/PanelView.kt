/*
 * Draws one semi-transparent line between the centers of two other views. onAddView stores the two
 * views, their window params and a duration, then asks for a redraw. onLayout builds the Paint,
 * and onDraw reads both views' on-screen positions on every pass to find the line's ends. The
 * stroke width becomes 60% of view1's width once that width is over 50 px.
 */
package uit.quocnguyen.autoclickerlite.service

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import uit.quocnguyen.autoclickerlite.R
import uit.quocnguyen.autoclickerlite.commons.DURATION_SWIPE_DEFAULT

class PanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    /**
     * Drawing coordinates, rewritten by each onDraw: screen centers minus the visible display
     * frame's left and top.
     */
    var xFrom: Float = 0.toFloat()
    var yFrom: Float = 0.toFloat()
    var xTo: Float = 0.toFloat()
    var yTo: Float = 0.toFloat()
    /**
     * The same centers in raw screen coordinates. Example: view1 at y=300 with height 80 and a
     * frame top of 60 gives yFromRequest 340 but yFrom 280.
     */
    var xFromRequest: Float = 0.toFloat()
    var yFromRequest: Float = 0.toFloat()
    var xToRequest: Float = 0.toFloat()
    var yToRequest: Float = 0.toFloat()

    var view1: View? = null
    var view2: View? = null

    var params1: WindowManager.LayoutParams? = null
    var params2: WindowManager.LayoutParams? = null

    /**
     * Reused by every onDraw call as the output arrays for getLocationOnScreen.
     */
    private val location1 = IntArray(2)
    private val location2 = IntArray(2)

    var mPaint: Paint? = null

    /**
     * Starts from a dimension resource and is replaced whenever view1 is wider than 50 px.
     */
    private var STROKE_WIDTH: Float = context.resources.getDimension(R.dimen.swipe_line_default)

    var duration: Long = DURATION_SWIPE_DEFAULT.toLong()

    fun onAddView(duration: Long, view1: View, params1: WindowManager.LayoutParams, view2: View, params2: WindowManager.LayoutParams) {
        this.view1 = view1
        this.params1 = params1

        this.view2 = view2
        this.params2 = params2

        this.duration = duration

        // Uses integer arithmetic, so a width of 125 gives 125*6/10 = 75. A width of 50 or less
        // keeps the previous value.
        if (view1 != null && view1.width > 50) STROKE_WIDTH = (view1.width * 6 / 10).toFloat()
        // mPaint stays null until onLayout has run, which then applies the width itself.
        if (mPaint != null) mPaint!!.strokeWidth = STROKE_WIDTH

        this.invalidate()
    }

    /**
     * Khởi tạo Paint sau khi layout và vẽ lại view
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // A fresh Paint is created on every layout pass, dropping any earlier width setting.
        mPaint = Paint()
        mPaint!!.color = resources.getColor(R.color.material_blue_500, null)

        if (view1 != null && view1!!.width > 50) {
            STROKE_WIDTH = (view1!!.width * 6 / 10).toFloat()
        }
        mPaint!!.strokeWidth = STROKE_WIDTH   // change line weight
        mPaint!!.flags = Paint.ANTI_ALIAS_FLAG
        // 160 of 255, so the line is partly transparent.
        mPaint!!.alpha = 160   // line transparency
        mPaint!!.style = Paint.Style.STROKE
        this.invalidate()
    }

    /**
     * Sử dụng Paint để vẽ lên View
     * @param canvas Canvas dùng để vẽ
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn until onAddView has supplied both views.
        if (view1 != null && view2 != null) {

            try {
                if (view1 != null && view1!!.width > 50) {
                    STROKE_WIDTH = (view1!!.width * 6 / 10).toFloat()
                }
                mPaint!!.strokeWidth = STROKE_WIDTH
            } catch (ignored: Exception) {
            }

            view1!!.getLocationOnScreen(location1)
            view2!!.getLocationOnScreen(location2)
            val rectangle = Rect()
            view1!!.getWindowVisibleDisplayFrame(rectangle)
            // Adds half the width and height to the top-left location to reach the center, using
            // integer division before the conversion to float.
            xFrom = location1[0] + view1!!.width / 2 - rectangle.left.toFloat()
            yFrom = location1[1] + view1!!.height / 2 - rectangle.top.toFloat()
            xTo = location2[0] + view2!!.width / 2 - rectangle.left.toFloat()
            yTo = location2[1] + view2!!.height / 2 - rectangle.top.toFloat()
            xFromRequest = (location1[0] + view1!!.width / 2).toFloat()
            yFromRequest = (location1[1] + view1!!.height / 2).toFloat()
            xToRequest = (location2[0] + view2!!.width / 2).toFloat()
            yToRequest = (location2[1] + view2!!.height / 2).toFloat()

            canvas.drawLine(xFrom, yFrom, xTo, yTo, mPaint!!)
        }
    }

    private fun drawRoundedRect(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        val radius = height / 2.0f

        // draw round from left and right
        canvas.drawCircle(radius, radius, radius, mPaint!!)
        canvas.drawCircle(right - radius, radius, radius, mPaint!!)

        // fill the rect parts
        canvas.drawRect(left + radius, top, right - radius, bottom, mPaint!!)
    }
}
