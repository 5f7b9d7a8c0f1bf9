/*
 * Robolectric tests that run the shared floating-clicker scenarios in overlay mode, with the SDK
 * level and overlay permission set before each test and restored afterwards. Each test connects
 * the auto-click service first, then passes the shared runners a start action. That action taps
 * start on MainActivity, takes the service-start intent the app queued and drives
 * WidgetClickService through create and startCommand.
 */
package uit.quocnguyen.autoclickerlite

import android.os.Build
import android.widget.Button
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers

/** Overlay mode: a device before Android 12 that is not a Samsung, with the overlay permission. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetClickServiceTest {
    /**
     * Read when the test instance is built, before setUp overwrites SDK_INT, so tearDown can put
     * back the real value.
     */
    private val sdk = Build.VERSION.SDK_INT
    private var controller: ServiceController<WidgetClickService>? = null

    @Before
    fun setUp() {
        // Android 11 (R) is below 12, which selects the overlay path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        ShadowSettings.setCanDrawOverlays(true)
    }

    @After
    fun tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        resetAppState()
    }

    /** Starts the service the app asked for, as the system does. */
    private fun startRequestedService() {
        // Taking the intent removes it from the shadow's queue, so each call handles the next
        // request.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(WidgetClickService::class.java.name, intent.component!!.className)
        // Flags 0 and start id 1; controller is replaced on every start, so it always refers to
        // the newest instance.
        controller = Robolectric.buildService(WidgetClickService::class.java, intent).create().startCommand(0, 1)
        idle()
    }

    /** Start on the main screen, which starts WidgetClickService. */
    private fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.btnStart).performClick()
        startRequestedService()
    }

    @Test
    fun floatingClickerRulesInOverlayMode() {
        val service = connectAutoClickService()
        runFloatingClickerRules(service, FloatingWindows(service), ::start)
    }

    @Test
    fun floatingClickerInOverlayMode() {
        val service = connectAutoClickService()
        val windows = FloatingWindows(service)
        // Exit must leave the service stopped by its own stopSelf. After a config start, the old
        // instance is destroyed and the newly requested one started.
        runFloatingClickerJob(service, windows, ::start,
            exit = {
                windows.press(R.id.ivExit)
                assertEquals(true, shadowOf(controller!!.get()).isStoppedBySelf)
                controller!!.destroy()
            },
            afterConfigStart = {
                controller!!.destroy()
                startRequestedService()
            })
    }
}
