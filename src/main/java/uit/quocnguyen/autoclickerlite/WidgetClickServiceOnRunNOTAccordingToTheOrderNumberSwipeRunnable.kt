/*
 * A runnable that performs a single swipe from a PanelView's request coordinates. It reads the
 * duration from the LongRef each time it runs, so later changes to that box take effect.
 */
package uit.quocnguyen.autoclickerlite

import android.view.View
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.service.PanelView

internal class WidgetClickServiceOnRunNOTAccordingToTheOrderNumberSwipeRunnable(private val view: View, private val swipeDuration: Ref.LongRef) : Runnable {
    override fun run() {
        // A view that is not a PanelView throws ClassCastException. With a null autoClickService
        // nothing happens.
        autoClickService?.swipe((view as PanelView).xFromRequest, view.yFromRequest, view.xToRequest, view.yToRequest, swipeDuration.element)
    }

}
