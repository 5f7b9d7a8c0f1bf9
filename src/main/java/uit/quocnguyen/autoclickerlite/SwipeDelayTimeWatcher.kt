package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import kotlin.jvm.internal.Ref

/**
 * Writes its result into the caller's Ref holders instead of saving it, so the caller reads the
 * flag and delay after the edit.
 */
class SwipeDelayTimeWatcher(
        private val edtIntervalValue: Ref.ObjectRef<EditText>,
        private val isCanSave: Ref.BooleanRef,
        private val swipeDelayTime: Ref.LongRef
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val value = edtIntervalValue.element!!
        // An empty field counts as a delay of 0 and still allows saving. Non-digit text, or a
        // number too long for a Long, leaves both the flag and the delay as they were.
        if (value.text != null && value.text.toString().trim() != "") {
            val intervalValue = value.text.toString().trim()
            if (TextUtils.isDigitsOnly(intervalValue)) {
                val delay = intervalValue.toLongOrNull() ?: return
                isCanSave.element = true
                swipeDelayTime.element = delay
            }
        } else {
            isCanSave.element = true
            swipeDelayTime.element = 0L
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
