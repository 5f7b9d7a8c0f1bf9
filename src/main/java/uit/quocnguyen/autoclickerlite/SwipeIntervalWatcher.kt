/*
 * Checks the swipe field after each change and saves it under MULTIPLE_MODE_SWIPE_DURATION only
 * once it reaches 300; smaller numbers set an error on the field and keep the previously stored
 * value.
 */
package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

class SwipeIntervalWatcher(val edtSwipeIntervalValue: EditText, val service: AutoClickService) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (edtSwipeIntervalValue.text != null && edtSwipeIntervalValue.text.toString().trim() != "") {
            val value = edtSwipeIntervalValue.text.toString().trim()
            if (TextUtils.isDigitsOnly(value)) {
                val intValue = value.toIntOrNull() ?: return
                // While "300" is typed, the partial values 3 and 30 each show the error before the
                // last digit saves 300.
                if (intValue >= 300) {
                    service.sharedPreference.save("MULTIPLE_MODE_SWIPE_DURATION", intValue)
                } else {
                    edtSwipeIntervalValue.error = "${service.translatedContext(service.applicationContext).resources.getString(R.string.msg_should_be_bigger_than_or_equal_to)} 300"
                }
            }
        }
    }
}
