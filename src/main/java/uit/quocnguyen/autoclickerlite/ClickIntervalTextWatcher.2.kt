package uit.quocnguyen.autoclickerlite

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import kotlin.jvm.internal.Ref

class ClickIntervalTextWatcher(private val edtIntervalValue: Ref.ObjectRef<EditText>, private val isCanSave: Ref.BooleanRef, private val clickDelayTime: Ref.LongRef, private val clickDelayTimeUnitIndex: Ref.IntRef, private val service: WidgetClickService) :TextWatcher{
    override fun afterTextChanged(s: Editable?) {
        if (edtIntervalValue.element.text != null && edtIntervalValue.element.text.toString().trim() != "") {
            val sInterval = edtIntervalValue.element.text.toString().trim()
            // Blank or non-digit text leaves isCanSave and clickDelayTime as they were.
            if (TextUtils.isDigitsOnly(sInterval)) {
                // Saving is allowed first, then revoked below the unit's minimum. The value is
                // stored even when it is rejected.
                isCanSave.element = true
                clickDelayTime.element = sInterval.toLong()
                // Unit index 0 needs at least 10. Every other index needs at least 1. For example,
                // "5" fails with index 0 but passes with index 1.
                if (clickDelayTimeUnitIndex.element == 0) {
                    if (clickDelayTime.element < 10) {
                        isCanSave.element = false
                        edtIntervalValue.element.error =
                            service.translatedContext(service.applicationContext)
                                .getResources()
                                .getString(R.string.msg_should_be_bigger_than_or_equal_to) + " 10"
                    }
                } else {
                    if (clickDelayTime.element < 1) {
                        isCanSave.element = false
                        edtIntervalValue.element.error =
                            service.translatedContext(service.applicationContext)
                                .getResources()
                                .getString(R.string.msg_should_be_bigger_than_or_equal_to) + " 1"
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
