package com.sellerex.id.ui

import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

class MainActivity : AppCompatActivity() {

    companion object {
        var activityRef: WeakReference<MainActivity> = WeakReference(null)
    }
}
