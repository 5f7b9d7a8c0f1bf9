package uit.quocnguyen.autoclickerlite

import android.view.View
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.service.PanelView

internal class WidgetClickServiceOnRunAccordingToTheOrderNumberSwipeRunnable(private val i: Int, private val swipeDelayTime: Ref.LongRef, private val swipeDuration: Ref.LongRef, private val view: View) : Runnable {
    override fun run() {
        val s = "target:" + (i + 1) + "---swipeDelayTime:" + swipeDelayTime.element + "----swipeDuration:" + swipeDuration.element + "\n"
        // A view that is not a PanelView throws ClassCastException. A null autoClickService skips
        // the swipe.
        autoClickService?.swipe((view as PanelView).xFromRequest, (view as PanelView).yFromRequest, (view as PanelView).xToRequest, (view as PanelView).yToRequest, swipeDuration.element)
    }

}
