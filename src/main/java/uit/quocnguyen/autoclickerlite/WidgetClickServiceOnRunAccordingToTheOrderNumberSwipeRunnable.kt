/*
 * A runnable that replays one swipe. It takes the from and to request coordinates from a PanelView
 * and the duration from a shared LongRef, then passes them to the global autoClickService.
 */
package uit.quocnguyen.autoclickerlite

import android.view.View
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.service.PanelView

internal class WidgetClickServiceOnRunAccordingToTheOrderNumberSwipeRunnable(private val swipeDuration: Ref.LongRef, private val view: View) : Runnable {
    override fun run() {
        // A view that is not a PanelView throws ClassCastException. A null autoClickService skips
        // the swipe.
        autoClickService?.swipe((view as PanelView).xFromRequest, view.yFromRequest, view.xToRequest, view.yToRequest, swipeDuration.element)
    }

}
