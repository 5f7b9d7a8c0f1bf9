/*
 * Holds one global, nullable AutoClickService reference, null until some code assigns it.
 */
@file:JvmName("AutoClickServiceKt")

package uit.quocnguyen.autoclickerlite

var autoClickService: AutoClickService? = null
