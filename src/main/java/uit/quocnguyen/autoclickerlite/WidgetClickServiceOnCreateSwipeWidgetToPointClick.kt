/*
 * A callback that runs ViewUtils.onDelayClick on the view in view2 with 50, then passes the boxed
 * panel view to widgetClickService.viewOnClick. Both boxes belong to the code that built this
 * callback and may change later.
 */
package uit.quocnguyen.autoclickerlite

import android.view.View
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.commons.ViewUtils
import uit.quocnguyen.autoclickerlite.service.PanelView

internal class WidgetClickServiceOnCreateSwipeWidgetToPointClick(private val view2: Ref.ObjectRef<View>, private val widgetClickService: WidgetClickService, private val panelView: Ref.ObjectRef<PanelView>) : () -> Unit {
    override fun invoke() {
        // view2.element and panelView.element are read at invocation time, so both must be
        // assigned beforehand.
        ViewUtils.onDelayClick(view2.element, 50L)
        widgetClickService.viewOnClick(panelView.element)
    }

}
