/*
 * Callback contract for acting on one config row, chosen by its list position.
 */
package uit.quocnguyen.autoclickerlite.listeners

interface OnConfigListener {

    fun onStartItem(position: Int)

    fun onDeleteItem(position: Int)

    fun onRenameItem(position: Int)

}
