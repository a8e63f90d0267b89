package app.functional

import app.profile.NicknameDialog
import dialogs.ButtonChoice

/**
 * As a fun interface, a lambda taking a dialog, a choice and a string implements it.
 */
internal fun interface TripleArgAction<P1, P2, P3, R> {
  operator fun invoke(p1: NicknameDialog, p2: ButtonChoice, p3: String)
}
