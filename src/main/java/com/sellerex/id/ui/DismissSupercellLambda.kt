/*
 * Forwards every invocation to the imported singleton's dismiss call, ignoring the dialog fragment
 * argument.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId
import dialogs.BaseDialogFragment

object DismissSupercellLambda : (BaseDialogFragment) -> Unit {
    override fun invoke(dialogFragment: BaseDialogFragment) {
        SupercellId.dismiss()
    }
}
