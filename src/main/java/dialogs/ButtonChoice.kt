/*
 * Which of a confirm dialog's two buttons the user pressed.
 */
package dialogs

internal enum class ButtonChoice {
    POSITIVE,
    NEGATIVE
}
