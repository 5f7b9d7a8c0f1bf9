package uit.quocnguyen.autoclickerlite

import android.view.View
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.service.PanelView

internal class WidgetClickServiceOnRunNOTAccordingToTheOrderNumberRunnable1(private val view: View, private val swipeDuration: Ref.LongRef) : Runnable {
    override fun run() {
        // A view that is not a PanelView throws ClassCastException. With a null autoClickService
        // nothing happens.
        autoClickService?.swipe((view as PanelView).getXFromRequest(), (view as PanelView).getYFromRequest(), (view as PanelView).getXToRequest(), (view as PanelView).getYToRequest(), swipeDuration.element)
    }

}
