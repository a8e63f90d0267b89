package com.sellerex.id

import android.content.Context
import java.lang.ref.WeakReference

object SupercellId {
    var weakContext: WeakReference<Context>? = null
    var delegate: SupercellIdDelegate? = null
}
