/*
 * Parses the interval field after each edit and writes the result into shared Ref holders for a
 * save flag and a delay. The code that created the watcher reads those holders later.
 */
package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import kotlin.jvm.internal.Ref

internal class DelayValueWatcher(
    private val edtIntervalValue: Ref.ObjectRef<EditText>,
    private val isCanSave: Ref.BooleanRef,
    private val swipeDelayTime: Ref.LongRef
) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // not in use
    }

    override fun afterTextChanged(s: Editable) {
        // The field's own text is read here, not the Editable passed in.
        if (edtIntervalValue.element.text != null && edtIntervalValue.element.text.toString().trim() != "") {
            val value = edtIntervalValue.element.text.toString().trim()
            // Non-digit text, or a number too long for a Long, leaves both holders unchanged.
            if (TextUtils.isDigitsOnly(value)) {
                val delay = value.toLongOrNull() ?: return
                isCanSave.element = true
                swipeDelayTime.element = delay
            }
        } else {
            // Blank or whitespace-only text, such as "  ", counts as a savable delay of 0.
            isCanSave.element = true
            swipeDelayTime.element = 0
        }
    }
}
