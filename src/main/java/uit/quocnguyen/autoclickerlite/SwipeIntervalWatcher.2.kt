package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

/**
 * Saves the swipe duration only when it is at least 300. For example, "250" shows an error and the
 * earlier stored duration stays.
 */
internal class SwipeIntervalWatcher(
    private val edtSwipeIntervalValue: EditText,
    private val outer: WidgetClickService
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (edtSwipeIntervalValue.text != null && edtSwipeIntervalValue.text.toString()
                .trim() != ""
        ) {
            val value = edtSwipeIntervalValue.text.toString().trim()
            // Text with anything but digits is ignored silently, with no error and nothing saved.
            if (TextUtils.isDigitsOnly(value)) {
                val duration = value.toInt()
                if (duration >= 300) {
                    outer.sharedPreference.save("MULTIPLE_MODE_SWIPE_DURATION", duration)
                } else {
                    edtSwipeIntervalValue.error =
                        outer.translatedContext(outer.applicationContext).resources
                            .getString(
                                R.string.msg_should_be_bigger_than_or_equal_to
                            ) + " 300"
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
