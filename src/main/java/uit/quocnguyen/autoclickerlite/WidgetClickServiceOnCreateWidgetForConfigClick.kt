/*
 * A callback that, for one view taken from a shared Ref box, calls ViewUtils.onDelayClick with 50
 * and then widgetClickService.viewOnClick, in that order.
 */
package uit.quocnguyen.autoclickerlite

import android.view.View
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.commons.ViewUtils

internal class WidgetClickServiceOnCreateWidgetForConfigClick(private val view: Ref.ObjectRef<View>, private val widgetClickService: WidgetClickService) : () -> Unit {

    override fun invoke() {
        // Both calls use view.element, which is read when invoked rather than when built.
        ViewUtils.onDelayClick(view.element, 50L)
        widgetClickService.viewOnClick(view.element)
    }
}
