/*
 * Drives the FAQ screen in a Robolectric activity sized by the config qualifier. It pushes the FAQ
 * entry onto a logged-in host activity, reads the row titles from the faq_content container, and
 * then taps the first row's title row to check that its description opens with the expected
 * answer.
 */
package com.sellerex.id.ui.faq

import accountserver.AccountServer
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.view.ExpandableFrameLayout
import host.HostExample
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 28: the FAQ, opened as the settings screen opens it, lists the topics and expands the tapped one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class FaqTest {
    /**
     * JUnit builds a new instance of the class for every test method, so each test has its own
     * server, and stop() closes it afterwards.
     */
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun listsTheTopicsAndExpandsTheTappedRow() {
        val activity = HostExample.presentLoggedIn(server, "ann@example.com", "Ann")
        // The views are looked up only after runUi, which lets the work queued by pushing the
        // entry run first.
        activity.pushEntry(FaqFragment.BackStackEntry(true), null)
        HostExample.runUi()

        val rows = activity.findViewById<LinearLayout>(R.id.faq_content)
        // Titles are read in child order, so this checks both which topics are listed and their
        // order.
        assertEquals(listOf("Why have an account?", "How do I log in?"),
                (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.titleTextView).text.toString() })
        val first = rows.getChildAt(0)
        assertFalse(first.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer).isExpanded)
        // The description starts collapsed, and tapping the title row, not the container, is what
        // opens it.
        HostExample.tap(first, R.id.titleRow)
        assertTrue(first.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer).isExpanded)
        assertEquals("It keeps your game progress safe and lets you play on any device.",
                first.findViewById<TextView>(R.id.descriptionTextView).text.toString())
    }
}
