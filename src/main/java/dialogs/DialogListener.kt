package dialogs

/**
 * Notified with the BaseDialogFragment that was dismissed.
 */
interface DialogListener {

    fun onDialogDismissed(dialog: BaseDialogFragment)
}
