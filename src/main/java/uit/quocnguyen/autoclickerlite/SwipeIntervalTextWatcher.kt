/*
 * Checks the swipe duration field after every edit. It stores the parsed number in a shared Ref
 * and sets the shared save flag. A duration below 300 is still stored, but it blocks saving and
 * shows an error built from the service's translated context.
 */
package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import kotlin.jvm.internal.Ref

class SwipeIntervalTextWatcher(
    val edtSwipeIntervalValue: Ref.ObjectRef<EditText>,
    val isCanSave: Ref.BooleanRef,
    val swipeDuration: Ref.LongRef,
    val service: AutoClickService
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        if (edtSwipeIntervalValue.element.text != null && edtSwipeIntervalValue.element.text.toString().trim() != "") {
            val intervalTime = edtSwipeIntervalValue.element.text.toString().trim()
            // Blank, signed, decimal or overflowing input leaves both holders as they were.
            if (TextUtils.isDigitsOnly(intervalTime)) {
                val duration = intervalTime.toLongOrNull() ?: return
                // For example, "250" stores 250 and then sets the save flag back to false.
                isCanSave.element = true
                swipeDuration.element = duration
                if (swipeDuration.element < 300) {
                    isCanSave.element = false
                    edtSwipeIntervalValue.element.error =
                        service.translatedContext(service.applicationContext).resources.getString(
                            R.string.msg_should_be_bigger_than_or_equal_to
                        ) + " " + "300"
                }
            }

        }
    }
}
