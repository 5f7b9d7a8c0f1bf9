package uit.quocnguyen.autoclickerlite

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

class SwipeDelayUnitSpinnerListener(private val swipeDelayTimeUnitIndex: Ref.IntRef) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        spinnerPosition: Int,
        id: Long
    ) {
        // Only records the position. Nothing here rechecks the swipe interval for the new unit.
        swipeDelayTimeUnitIndex.element = spinnerPosition
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
