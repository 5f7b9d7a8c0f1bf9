/*
 * Adapts WidgetClickService.runTask to a Runnable; it holds the Ref holders passed in, so each run
 * reads their contents as they stand then.
 */
package uit.quocnguyen.autoclickerlite

import kotlin.jvm.internal.Ref

class WidgetClickServiceTaskRunnable(
    val service: WidgetClickService,
    val handlerRef: Ref.ObjectRef<*>,
    val roundsRef: Ref.ObjectRef<*>,
    val taskRef: Ref.ObjectRef<*>,
    val startTime: Long,
    val timeLimitRef: Ref.ObjectRef<*>,
    val cycleLimitRef: Ref.ObjectRef<*>
) : Runnable {
    override fun run() {
        // startTime stays fixed from construction, while the Ref contents may differ between runs.
        WidgetClickService.runTask(
            service,
            handlerRef,
            roundsRef,
            taskRef,
            startTime,
            timeLimitRef,
            cycleLimitRef
        )
    }
}
