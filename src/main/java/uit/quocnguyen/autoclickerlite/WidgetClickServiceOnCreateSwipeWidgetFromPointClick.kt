/*
 * A callback that runs the delayed click on the view boxed in view1 with 50, then passes the panel
 * from panelView to widgetClickService.viewOnClick. The order is fixed: the click call comes
 * before the service call.
 */
package uit.quocnguyen.autoclickerlite

import android.view.View
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.commons.ViewUtils
import uit.quocnguyen.autoclickerlite.service.PanelView

internal class WidgetClickServiceOnCreateSwipeWidgetFromPointClick(private val view1: Ref.ObjectRef<View>, private val widgetClickService: WidgetClickService, private val panelView: Ref.ObjectRef<PanelView>) : () -> Unit {
    override fun invoke() {
        // view1.element and panelView.element are read when invoked, not when built, so they must
        // be set first.
        ViewUtils.onDelayClick(view1.element, 50L)
        widgetClickService.viewOnClick(panelView.element)
    }

}
