/*
 * Callback contract that lets a rate dialog ask its host to exit.
 */
package uit.quocnguyen.autoclickerlite.listeners

interface OnRateDialogActionListener {

    fun onExit()

}
