package app.elsato

/**
 * Choice reported to actionCallback when a ChangeElsaToDialog button is pressed.
 */
enum class ProtectionAction {
  RESET,
  DEACTIVATE,
  CANCEL
}
