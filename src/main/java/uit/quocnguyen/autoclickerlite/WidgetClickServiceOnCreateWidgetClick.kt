/*
 * A callback that sends one boxed view first to ViewUtils.onDelayClick with 50 and then to
 * widgetClickService.viewOnClick. The same view object reaches both calls.
 */
package uit.quocnguyen.autoclickerlite

import android.view.View
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.commons.ViewUtils

internal class WidgetClickServiceOnCreateWidgetClick(private val view: Ref.ObjectRef<View>, private val widgetClickService: WidgetClickService) : () -> Unit {

    override fun invoke() {
        // The same view.element is used for both calls and is read at invocation time.
        ViewUtils.onDelayClick(view.element, 50L)
        widgetClickService.viewOnClick(view.element)
    }
}
