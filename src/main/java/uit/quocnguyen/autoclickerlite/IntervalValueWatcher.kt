/*
 * Validates the interval field on every text change and saves it to preferences only when it meets
 * the minimum for the chosen unit. The minimum is 10 when MULTIPLE_MODE_INTERVAL_UNIT is 0, its
 * default, and 1 for any other unit; a lower value sets an error on the field and leaves the
 * stored value unchanged.
 */
package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

class IntervalValueWatcher(private val edtIntervalValue: EditText, val service: AutoClickService) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (edtIntervalValue.text != null && edtIntervalValue.text.toString().trim() != "") {
            val value = edtIntervalValue.text.toString().trim()
            if (TextUtils.isDigitsOnly(value)) {
                // isDigitsOnly rules out signs and decimals, and toIntOrNull drops numbers beyond
                // Int range, so "99999999999" saves nothing and shows no error.
                val intValue = value.toIntOrNull() ?: return
                if (service.sharedPreference.getValueInt("MULTIPLE_MODE_INTERVAL_UNIT", 0) == 0) {
                    // Example: with unit 0, typing "5" flags an error, then "50" saves 50.
                    if (intValue >= 10) {
                        service.sharedPreference.save("MULTIPLE_MODE_INTERVAL_VALUE", intValue)
                    } else {
                        edtIntervalValue.error = "${service.translatedContext(service.applicationContext).resources.getString(R.string.msg_should_be_bigger_than_or_equal_to)} 10"
                    }
                } else {
                    if (intValue >= 1) {
                        service.sharedPreference.save("MULTIPLE_MODE_INTERVAL_VALUE", intValue)
                    } else {
                        edtIntervalValue.error = "${service.translatedContext(service.applicationContext).resources.getString(R.string.msg_should_be_bigger_than_or_equal_to)} 1"
                    }
                }
            }
        }
    }
}
