package uit.quocnguyen.autoclickerlite

import android.content.DialogInterface
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Ref holders are shared with the creator, so onDialogClick can update flag, times and count for
 * it.
 */
class WidgetClickServiceDialogClickListener(
    val flag: Ref.BooleanRef,
    val service: WidgetClickService,
    val index: Int,
    val firstTime: Ref.LongRef,
    val count: Ref.IntRef,
    val view: View,
    val secondTime: Ref.LongRef
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // Forwards the dialog and the pressed button index i unchanged.
        WidgetClickService.onDialogClick(
            flag,
            service,
            index,
            firstTime,
            count,
            view,
            secondTime,
            dialogInterface,
            i
        )
    }
}
