package uit.quocnguyen.autoclickerlite

import android.content.DialogInterface
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Ref holders are shared with the creator, so onDialogClick reads the flag, delay, unit and
 * duration as the dialog's watchers last set them.
 */
class WidgetClickServiceDialogClickListener(
    val isCanSave: Ref.BooleanRef,
    val service: WidgetClickService,
    val index: Int,
    val delayTime: Ref.LongRef,
    val delayUnitIndex: Ref.IntRef,
    val view: View,
    val swipeDuration: Ref.LongRef
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // Forwards the dialog and the pressed button unchanged.
        WidgetClickService.onDialogClick(
            isCanSave,
            service,
            index,
            delayTime,
            delayUnitIndex,
            view,
            swipeDuration,
            dialogInterface,
            which
        )
    }
}
