/*
 * A runnable that clicks on a view: it fills the service's location array with the view's screen
 * origin, adds offsets from the view's bounds, and asks the global autoClickService to click
 * there.
 */
package uit.quocnguyen.autoclickerlite

import android.view.View

internal class WidgetClickServiceOnRunAccordingToTheOrderNumberClickRunnable(private val view: View, private val widgetClickService: WidgetClickService) : Runnable {
    override fun run() {
        // Writes into the service's location array, which the next line reads.
        view.getLocationOnScreen(widgetClickService.location)
        // Adds half of right and bottom to the screen origin: origin (100,200), right 80, bottom
        // 40 gives (140,220).
        autoClickService?.click(widgetClickService.location[0] + view.right / 2, widgetClickService.location[1] + view.bottom / 2)
    }

}
