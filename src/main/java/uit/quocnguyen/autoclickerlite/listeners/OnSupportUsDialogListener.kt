/*
 * Callbacks a support-us dialog uses to hand its three button actions back to the host.
 */
package uit.quocnguyen.autoclickerlite.listeners

interface OnSupportUsDialogListener {

    fun onRemoveAdsFromSupportUsDialog()

    fun onStartServiceFromSupportUsDialog()

    fun onWatchVideoFromSupportUsDialog()

}
