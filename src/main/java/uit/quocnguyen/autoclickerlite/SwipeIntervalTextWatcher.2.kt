package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import kotlin.jvm.internal.Ref

/**
 * Shares state through Ref holders, so values written here are seen by whoever created the refs.
 * Checks run only after the text changes.
 */
class SwipeIntervalTextWatcher(private val edtSwipeIntervalValue: Ref.ObjectRef<EditText>, private val isCanSave: Ref.BooleanRef, private val swipeDuration: Ref.LongRef, private val service: WidgetClickService) :TextWatcher{
    override fun afterTextChanged(s: Editable?) {
        if (edtSwipeIntervalValue.element.text != null && edtSwipeIntervalValue.element.text.toString().trim() != "") {
            val sInterval = edtSwipeIntervalValue.element.text.toString().trim()
            // Blank or non-digit text (signs, decimal points) changes nothing, so isCanSave keeps
            // its earlier value.
            if (TextUtils.isDigitsOnly(sInterval)) {
                isCanSave.element = true
                swipeDuration.element = sInterval.toLong()
                // A value under 300 is still stored in swipeDuration but blocks saving.
                if (swipeDuration.element < 300) {
                    isCanSave.element = false
                    edtSwipeIntervalValue.element.error =
                        service.translatedContext(service.applicationContext).getResources()
                            .getString(R.string.msg_should_be_bigger_than_or_equal_to) + " 300"
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
