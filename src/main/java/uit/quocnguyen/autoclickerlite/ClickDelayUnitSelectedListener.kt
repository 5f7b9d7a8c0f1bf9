/*
 * Handles a choice in the click-delay unit spinner by storing the chosen position and re-checking
 * the interval text field against that unit. All state lives in Ref holders shared with whoever
 * built the listener, so the unit index, delay and save flag written here are read elsewhere. For
 * unit 0, values below 10 are replaced in the field by 10. For other units, any value of at least
 * 1 is accepted.
 */
package uit.quocnguyen.autoclickerlite

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import kotlin.jvm.internal.Ref

class ClickDelayUnitSelectedListener(
    val clickDelayTimeUnitIndex: Ref.IntRef,
    val edtIntervalValue: Ref.ObjectRef<EditText>,
    val isCanSave: Ref.BooleanRef,
    val clickDelayTime: Ref.LongRef
) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, spinnerPosition: Int, id: Long) {
        clickDelayTimeUnitIndex.element = spinnerPosition
        if (edtIntervalValue.element.text != null && edtIntervalValue.element.text.toString()
                .trim() != ""
        ) {
            // Text that is not a valid Long, such as a value too large to fit, ends the check
            // without changing the delay or the save flag.
            val clickTimeDelay =
                edtIntervalValue.element.text.toString().trim().toLongOrNull() ?: return
            // Unit 0 requires at least 10, so the value is raised to the minimum
            if (spinnerPosition == 0 && clickTimeDelay < 10) {
                isCanSave.element = true
                edtIntervalValue.element.setText("10")
                // Places the cursor after the two characters of "10".
                edtIntervalValue.element.setSelection(2)
            } else {
                // Unit 0 with a value of 10 or more also lands here and changes nothing. For
                // example, 25 under unit 0 leaves the stored delay as it was.
                if (spinnerPosition != 0 && clickTimeDelay >= 1) {
                    edtIntervalValue.element.error = null
                    clickDelayTime.element = clickTimeDelay
                    isCanSave.element = true
                }
            }
        }
    }
}
