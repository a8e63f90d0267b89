package com.sellerex.id

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.ref.WeakReference

/**
 * Inflates every layout of src/main/res (com.sellerex.id's and com.teltarix's) into a context with the app's theme. A layout
 * whose view class is still left out of the build (build/excluded-sources.txt) can't inflate yet and isn't counted.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {
    @Test
    fun everyLayoutInflates() {
        // Some views ask the SDK's session for assets as they inflate: the host has set the facade's context.
        SupercellId.weakContext = WeakReference(RuntimeEnvironment.getApplication())
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SupercellIdTheme)
        val inflater = LayoutInflater.from(context)
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
        val excluded = File("build/excluded-sources.txt").readLines().map { it.substringBefore('#').trim() }.toSet()
        val failures = names.mapNotNull { name ->
            val id = R.layout::class.java.getField(name).getInt(null)
            val merge = File("src/main/res/layout/$name.xml").readText().contains("<merge")
            try {
                inflater.inflate(id, FrameLayout(context), merge)
                null
            } catch (e: Exception) {
                val cause = generateSequence<Throwable>(e) { it.cause }.last()
                val source = cause.message.orEmpty().replace('.', '/')
                if (cause is ClassNotFoundException && ("$source.kt" in excluded || "$source.java" in excluded)) null
                else "$name: $cause"
            }
        }
        assertTrue("${failures.size} of ${names.size} layouts failed:\n" + failures.joinToString("\n"), failures.isEmpty())
    }
}
