package uit.quocnguyen.autoclickerlite

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import kotlin.jvm.internal.Ref

class ClickDelayUnitSpinnerListener(
    private val clickDelayTimeUnitIndex: Ref.IntRef,
    private val edtIntervalValue: Ref.ObjectRef<EditText>,
    private val isCanSave: Ref.BooleanRef,
    private val clickDelayTime: Ref.LongRef
) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        spinnerPosition: Int,
        id: Long
    ) {
        // Stored first so ClickIntervalTextWatcher, which reads the same ref, applies this unit's
        // minimum on its next run.
        clickDelayTimeUnitIndex.element = spinnerPosition
        if (edtIntervalValue.element.text != null && edtIntervalValue.element.text.toString().trim() != "") {
            val timeDelay = edtIntervalValue.element.text.toString().trim().toLongOrNull() ?: return
            // Moving to index 0 with a value under 10 rewrites the text to "10". setSelection(2)
            // puts the cursor after both digits.
            if (spinnerPosition == 0) {
                if (timeDelay < 10) {
                    isCanSave.element = true
                    edtIntervalValue.element.setText("10")
                    edtIntervalValue.element.setSelection(2)
                }
            } else {
                // Any other index accepts 1 or more. This clears an error left by index 0's
                // stricter check.
                if (timeDelay >= 1) {
                    edtIntervalValue.element.error = null
                    clickDelayTime.element = timeDelay
                    isCanSave.element = true
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
