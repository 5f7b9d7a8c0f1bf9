/*
 * A callback that, when invoked, sends view2's view to ViewUtils.onDelayClick with 50 and then
 * gives the panel held in panelView to widgetClickService.viewOnClick. The two boxes may be filled
 * after construction.
 */
package uit.quocnguyen.autoclickerlite

import android.view.View
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.commons.ViewUtils
import uit.quocnguyen.autoclickerlite.service.PanelView

internal class WidgetClickServiceOnCreateSwipeWidgetForConfigToPointClick(private val view2: Ref.ObjectRef<View>, private val widgetClickService: WidgetClickService, private val panelView: Ref.ObjectRef<PanelView>) : () -> Unit {
    override fun invoke() {
        // view2.element and panelView.element are read when invoked, so they must be assigned
        // before that.
        ViewUtils.onDelayClick(view2.element, 50L)
        widgetClickService.viewOnClick(panelView.element)
    }

}
