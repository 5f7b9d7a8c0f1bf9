package uit.quocnguyen.autoclickerlite

import kotlin.jvm.internal.Ref

/**
 * Passes the same Ref holders to runTask, so values set on their element after construction are
 * seen there.
 */
class WidgetClickServiceTaskRunnable(
    val service: WidgetClickService,
    val firstRef: Ref.ObjectRef<*>,
    val secondRef: Ref.ObjectRef<*>,
    val thirdRef: Ref.ObjectRef<*>,
    val time: Long,
    val fourthRef: Ref.ObjectRef<*>,
    val fifthRef: Ref.ObjectRef<*>
) : Runnable {
    override fun run() {
        // Runs WidgetClickService.runTask with exactly the captured arguments, in the same order.
        WidgetClickService.runTask(
            service,
            firstRef,
            secondRef,
            thirdRef,
            time,
            fourthRef,
            fifthRef
        )
    }
}
