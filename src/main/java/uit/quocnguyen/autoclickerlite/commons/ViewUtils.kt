package uit.quocnguyen.autoclickerlite.commons

import android.view.View

/**
 * Utility function for handling UI states of view.
 */
object ViewUtils {

    /**
     * Dims and disables v for duration ms. With overlapping calls, v is re-enabled when the first
     * timer fires.
     */
    fun onDelayClick(v: View, duration: Long) {
        v.alpha = 0.5f
        v.isClickable = false
        v.isEnabled = false
        v.postDelayed({
            v.alpha = 1.0f
            v.isClickable = true
            v.isEnabled = true
        }, duration)
    }
}
