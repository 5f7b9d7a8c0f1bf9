package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

/**
 * Saves the interval on every edit that passes the check. The minimum depends on the stored unit:
 * 10 when MULTIPLE_MODE_INTERVAL_UNIT is 0, otherwise 1. A refused value keeps the previously
 * stored one.
 */
internal class IntervalValueWatcher(private val edtIntervalValue: EditText, private val outer: WidgetClickService) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (edtIntervalValue.text != null && edtIntervalValue.text.toString().trim() != "") {
            val value = edtIntervalValue.text.toString().trim()
            // Signs, decimals and spaces fail this check and are ignored without an error. A digit
            // string beyond Int range makes toInt throw.
            if (TextUtils.isDigitsOnly(value)) {
                val mode_interval_value = value.toInt()
                // With unit 0, "5" shows the error and "10" is saved.
                if (outer.sharedPreference.getValueInt("MULTIPLE_MODE_INTERVAL_UNIT", 0) == 0) {
                    if (mode_interval_value >= 10) {
                        outer.sharedPreference.save("MULTIPLE_MODE_INTERVAL_VALUE", mode_interval_value)
                    } else {
                        edtIntervalValue.error =
                            outer.translatedContext(outer.applicationContext).resources
                                .getString(
                                    R.string.msg_should_be_bigger_than_or_equal_to
                                ) + " 10"
                    }
                } else {
                    if (mode_interval_value >= 1) {
                        outer.sharedPreference.save("MULTIPLE_MODE_INTERVAL_VALUE", mode_interval_value)
                    } else {
                        edtIntervalValue.error =
                            outer.translatedContext(outer.applicationContext).resources
                                .getString(
                                    R.string.msg_should_be_bigger_than_or_equal_to
                                ) + " 1"
                    }
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
