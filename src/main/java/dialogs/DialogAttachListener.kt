/*
 * Callback that receives a BaseDialogFragment through onAttach.
 */
package dialogs

interface DialogAttachListener {

    fun onAttach(dialogFragment: BaseDialogFragment)
}
