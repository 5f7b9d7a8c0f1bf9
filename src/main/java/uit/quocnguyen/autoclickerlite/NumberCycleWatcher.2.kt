package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

/**
 * Saves the cycle count under MULTIPLE_MODE_NUMBER_CIRCLE once it is at least 1, so "0" shows an
 * error instead.
 */
internal class NumberCycleWatcher(
    private val edtNumberCycle: EditText,
    private val outer: WidgetClickService
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Clearing the field saves nothing, and the stored count stays as it was.
        if (edtNumberCycle.text != null && edtNumberCycle.text.toString().trim() != "") {
            val value = edtNumberCycle.text.toString().trim()
            if (TextUtils.isDigitsOnly(value)) {
                val mode_number_cycle = value.toInt()
                if (mode_number_cycle >= 1) {
                    outer.sharedPreference.save("MULTIPLE_MODE_NUMBER_CIRCLE", mode_number_cycle)
                } else {
                    edtNumberCycle.error =
                        outer.translatedContext(outer.applicationContext).resources
                            .getString(
                                R.string.msg_should_be_bigger_than_or_equal_to
                            ) + " 1"
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
