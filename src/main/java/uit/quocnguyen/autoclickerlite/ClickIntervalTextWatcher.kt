/*
 * Checks the click interval field after every edit and writes the parsed delay and a can-save flag
 * into shared Ref holders. The minimum depends on the unit index that the unit spinner listener
 * writes: 10 for unit 0 and 1 for any other unit. A value below the minimum is still stored, but
 * it turns off saving and puts an error on the field. The error is built from a string resolved
 * through the service's translated context plus the minimum.
 */
package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import kotlin.jvm.internal.Ref

class ClickIntervalTextWatcher(
    val edtIntervalValue: Ref.ObjectRef<EditText>,
    val isCanSave: Ref.BooleanRef,
    val clickDelayTime: Ref.LongRef,
    val clickDelayTimeUnitIndex: Ref.IntRef,
    val service: AutoClickService
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Blank text leaves every holder unchanged.
        if (edtIntervalValue.element.text != null && edtIntervalValue.element.text.toString().trim() != "") {
            val intervalTime = edtIntervalValue.element.text.toString().trim()
            // Text with a sign, decimal point or inner space fails this check, so the last valid
            // delay stays.
            if (TextUtils.isDigitsOnly(intervalTime)) {
                // A digit string too long for a Long stops here without touching any holder.
                val delay = intervalTime.toLongOrNull() ?: return
                // Saving is allowed first and revoked below if the minimum fails. For example, "5"
                // under unit 0 stores 5 but ends with isCanSave false.
                isCanSave.element = true
                clickDelayTime.element = delay
                if (clickDelayTimeUnitIndex.element == 0) {
                    if (clickDelayTime.element < 10) {
                        isCanSave.element = false
                        edtIntervalValue.element.error =
                            service.translatedContext(service.applicationContext).resources.getString(
                                R.string.msg_should_be_bigger_than_or_equal_to
                            ) + " " + "10"
                    }
                } else {
                    if (clickDelayTime.element < 1) {
                        isCanSave.element = false
                        edtIntervalValue.element.error =
                            service.translatedContext(service.applicationContext).resources.getString(
                                R.string.msg_should_be_bigger_than_or_equal_to
                            ) + " " + "1"
                    }
                }
            }

        }
    }
}
