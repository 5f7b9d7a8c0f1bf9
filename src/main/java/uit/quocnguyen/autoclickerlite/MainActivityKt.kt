/*
 * Holds one global Boolean flag that stays false until some code sets it.
 */
@file:JvmName("MainActivityKt")

package uit.quocnguyen.autoclickerlite

var isMainActivityOpen = false
