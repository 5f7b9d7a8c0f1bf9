/*
 * Stores the position picked in the swipe-delay unit spinner into a shared Ref for its owner to
 * read. No value is checked here.
 */
package uit.quocnguyen.autoclickerlite

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

class SwipeDelayUnitSelectedListener(
    val swipeDelayTimeUnitIndex: Ref.IntRef
) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, spinnerPosition: Int, id: Long) {
        swipeDelayTimeUnitIndex.element = spinnerPosition
    }
}
