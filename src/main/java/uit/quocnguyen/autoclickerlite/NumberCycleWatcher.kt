/*
 * Saves the cycle count typed into a field to preferences as soon as it is a whole number of at
 * least 1; "0" sets an error on the field instead, and non-digit or out-of-range text is ignored,
 * so the last valid count stays stored.
 */
package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

class NumberCycleWatcher(private val edtNumberCycle: EditText, val service: AutoClickService) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (edtNumberCycle.text != null && edtNumberCycle.text.toString().trim() != "") {
            val value = edtNumberCycle.text.toString().trim()
            if (TextUtils.isDigitsOnly(value)) {
                val intValue = value.toIntOrNull() ?: return
                if (intValue >= 1) {
                    // Leading zeros parse away, so "007" is saved as 7.
                    service.sharedPreference.save("MULTIPLE_MODE_NUMBER_CIRCLE", intValue)
                } else {
                    edtNumberCycle.error = "${service.translatedContext(service.applicationContext).resources.getString(R.string.msg_should_be_bigger_than_or_equal_to)} 1"
                }
            }
        }
    }
}
