/*
 * Keeps an ordered list of screen entries and shows the last one through three fragments per entry
 * (navigation, head and body) in the R.id.navigation, R.id.head and R.id.body containers. push and
 * replaceTop build a new list and pass the old and new lists to navigate. In one transaction,
 * navigate removes the fragments of entries that left the list, detaches those of entries still on
 * it, and attaches or creates the new top's fragments, each found by a tag taken from a class
 * name. When animated, a Transition ties the enter and exit animations together through deferreds,
 * and only one is kept at a time, so a new navigation cancels the previous one. Each new fragment
 * gets its entry in its arguments under "backStackEntry".
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.savedstate.deferEnterTransition
import androidx.savedstate.getSharedElements
import androidx.savedstate.runExitTransition
import app.ui.util.BothCoroutine
import app.ui.util.PromiseAllCoroutine2
import com.sellerex.id.R
import dialogs.AnimateInDoneReference
import dialogs.AnimateOutDoneReference
import dialogs.BackStackAction
import dialogs.BackStackResultAction
import dialogs.BackStackUpdateAction
import dialogs.CloseNavigationFragment
import dialogs.CollapsingHeadFragment
import dialogs.NavigationFragment
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import display.Density
import java.util.concurrent.CancellationException

class BackStack(
        private val mainActivity: MainActivity,
        private val fragmentManager: FragmentManager,
        internal val onChange: () -> Unit,
        vararg entries: Entry
) {
    /**
     * push assigns a new list instead of mutating this one, so the previous list that navigate
     * receives stays unchanged for comparison.
     */
    var entries: ArrayList<Entry> = arrayListOf(*entries)
    /**
     * Transition of the latest animated navigation. navigate cancels it before starting another
     * and reads its start deferred to tell whether a back step interrupts a running enter
     * animation.
     */
    private var transitionCallback: Transition? = null

    /**
     * Groups one navigation's animation state: completeHead and completeBody mark parts as done,
     * getJob exposes the overall deferred, and cancel ends it.
     */
    interface Transition : CollapsingHeadFragment.TransitionCoordinator {
        fun cancel()
        fun isActive(): Boolean
        fun setFragments(fragments: ArrayList<CollapsingHeadFragment>)
        fun getJob(): Deferred<*>
        fun completeHead()
        fun completeBody()
    }

    companion object {

        /**
         * Navigates with a fresh DefaultTransition; forward and animated go straight to navigate.
         */
        fun replace(stack: BackStack,
                    oldEntries: List<Entry>,
                    newEntries: ArrayList<Entry>,
                    forward: Boolean,
                    animated: Boolean) {
            stack.navigate(oldEntries, newEntries, forward, animated, DefaultTransition())
        }


        /**
         * Acts on one entry's fragments in its own transaction, which is committed at once. The
         * navigation and head fragments are touched only when the flags say they were replaced,
         * because otherwise the new top still uses them. The body fragment is always handled.
         */
        fun commitFragments(stack: BackStack, entries: List<Entry>, entry: Entry, shouldReplaceNavigation: Boolean, shouldReplaceHead: Boolean) {
            with(stack.fragmentManager.beginTransaction()) {
                disallowAddToBackStack()
                if (entries.contains(entry)) {
                    // still on the stack: only detach its fragments
                    if (shouldReplaceNavigation) {
                        stack.fragmentManager.findFragmentByTag(stack.getFragmentTag(entry))?.takeIf { !it.isDetached }?.also { detach(it) }
                    }
                    if (shouldReplaceHead) {
                        stack.fragmentManager.findFragmentByTag(entry.getHeadTag(stack.mainActivity))?.takeIf { !it.isDetached }?.also { detach(it) }
                    }
                    stack.fragmentManager.findFragmentByTag(entry.getBodyTag())?.takeIf { !it.isDetached }?.also { detach(it) }
                } else {
                    if (shouldReplaceNavigation) {
                        stack.fragmentManager.findFragmentByTag(stack.getFragmentTag(entry))?.also { remove(it) }
                    }
                    if (shouldReplaceHead) {
                        stack.fragmentManager.findFragmentByTag(entry.getHeadTag(stack.mainActivity))?.also { remove(it) }
                    }
                    stack.fragmentManager.findFragmentByTag(entry.getBodyTag())?.also { remove(it) }
                }
                // Allowing state loss means this commit does not throw when it runs after the
                // activity has saved its state.
                commitNowAllowingStateLoss()
            }
        }
    }

    fun lastEntry(): Entry? = entries.lastOrNull()

    /**
     * Does nothing once the FragmentManager has saved state, because navigate uses commitNow,
     * which throws then. A null transition falls back to DefaultTransition.
     */
    fun push(entry: Entry, transition: Transition?) {
        if (fragmentManager.isStateSaved)
            return
        val oldEntries = entries
        // oldEntries still refers to the previous list, so navigate compares the stack before and
        // after the push.
        entries = ArrayList(oldEntries + entry)
        navigate(oldEntries, entries, true, true, transition ?: DefaultTransition())
    }

    fun replaceTop(entry: Entry) {
        if (fragmentManager.isStateSaved)
            return

        // An empty stack is left unchanged.
        if (entries.size > 0) {
            val oldEntries = entries
            entries = ArrayList(entries + entry)
            replace(this, oldEntries, entries, true, true)
        }
    }

    internal class DefaultTransition : Transition {

        internal val headDeferred = CompletableDeferred<Unit>()
        private val bodyDeferred = CompletableDeferred<Unit>()
        private val tailDeferred = CompletableDeferred<Unit>()

        /**
         * Launched in GlobalScope when the transition is built, so it is not bound to any activity
         * or fragment lifecycle.
         */
        private val job = GlobalScope.async { BothCoroutine(bodyDeferred, tailDeferred)() }

        override fun getStartTransition(): Deferred<*> = headDeferred

        override fun setFragments(fragments: ArrayList<CollapsingHeadFragment>) {

            io.sentry.android.ndk.a_2.I(GlobalScope.async { PromiseAllCoroutine2(fragments.map { it.exitDeferred }) }, BackStackUpdateLambda(this))
        }

        override fun completeHead() {
            tailDeferred.complete(Unit)
        }

        override fun completeBody() {
            bodyDeferred.complete(Unit)
        }

        override fun isActive() = job.isActive

        override fun getJob(): Deferred<*> = job

        override fun cancel() {

            // All three deferreds are ended, so anything awaiting them stops instead of hanging. A
            // deferred that is already complete keeps its result, because completeExceptionally
            // returns false for it.
            headDeferred.completeExceptionally(CancellationException())
            bodyDeferred.completeExceptionally(CancellationException())
            tailDeferred.completeExceptionally(CancellationException())
        }
    }

    /**
     * Shows the last entry of newEntries in place of the last of oldEntries. It returns early when
     * the top is unchanged, cancels the running transition, decides animation, overlap and which
     * slots change, swaps fragments in one transaction, commits it with commitNow, and then starts
     * the old top's exit animations.
     */
    private fun navigate(oldEntries: List<Entry>, newEntries: ArrayList<Entry>, forward: Boolean, animated: Boolean, transition: Transition) {

        val enterAnimationOverlap = CollapsingHeadFragment.EnterAnimation.PAGE_CHANGED
        val enterAnimationFade = CollapsingHeadFragment.EnterAnimation.FADE_IN
        val exitAnimationFade = CollapsingHeadFragment.ExitAnimation.FADE_OUT

        var oldEntry = oldEntries.lastOrNull()
        // last() throws on an empty list, so newEntries must hold at least one entry.
        val newEntry = newEntries.last()

        // With an equal top nothing is committed and the current transition keeps running.
        if (newEntry == oldEntry) return
        // going back to the entry whose enter transition is still running
        val isAlreadyTransitioning = !forward && oldEntries.takeLast(2).first() == newEntry && transitionCallback?.getStartTransition()?.isActive ?: false

        // isAlreadyTransitioning must read the transition before it is cancelled and cleared here.
        transitionCallback?.cancel()
        transitionCallback = null

        // Example: the old stack is [A, B] and B's enter animation is still active; going back to
        // A gives takeLast(2).first() == A, so A is shown without any animation.
        val isAnimated = if (isAlreadyTransitioning) false else animated
        // the old entry is only kept apart while it animates out
        if (!isAnimated) {
            // With oldEntry null, both replace flags become true, the old top's tags are no longer
            // spared from detaching or removal, no exit animation runs, and completeHead is called
            // instead.
            oldEntry = null
        }

        // Going forward, the incoming entry decides; going back, the leaving entry decides, and
        // only if an entry remains beneath it. Overlap switches the body from fading to sliding.
        val shouldOverlap = if (forward) {
            newEntry.isModal
        } else {
            oldEntry?.isModal ?: false && oldEntries.size > 1
        }

        // If both tops use the same navigation class, this is false: the fragment is kept, it
        // enters with PAGE_CHANGED instead of FADE_IN, and the old one gets no exit animation.
        val shouldReplaceNavigation = getFragmentTag(newEntry) != oldEntry?.let { getFragmentTag(it) }
        val shouldReplaceHead = newEntry.getHeadTag(mainActivity) != oldEntry?.let { it.getHeadTag(mainActivity) }

        // The getSharedElements sets of the new and old classes are joined, and the same union
        // goes to that slot's enter and exit calls.
        val overlayEntry = getSharedElements(newEntry.getNavigationClass(mainActivity)) union (oldEntry?.let { getSharedElements(it.getNavigationClass(mainActivity)) } ?: emptySet())
        val headOverlay = getSharedElements(newEntry.getHeadClass(mainActivity)) union (oldEntry?.let { getSharedElements(it.getHeadClass(mainActivity)) } ?: emptySet())
        with(fragmentManager.beginTransaction())
        {
            disallowAddToBackStack()

            // entries that left the stack lose their fragments
            (oldEntries subtract newEntries).flatMap { getTags(it) }
                    .subtract(getTags(newEntry))
                    .subtract(oldEntry?.let { getTags(it) } ?: emptySet())
                    .forEach { tag ->

                        val fragment = fragmentManager.findFragmentByTag(tag)
                        if (fragment != null) {
                            remove(fragment)
                        }
                    }
            // entries still on the stack keep their fragments detached
            newEntries.flatMap { getTags(it) }
                    .subtract(getTags(newEntry))
                    .subtract(oldEntry?.let { getTags(it) } ?: emptySet())
                    .forEach { tag ->

                        val fragment = fragmentManager.findFragmentByTag(tag)
                        if (fragment != null) {
                            if (!fragment.isDetached) {
                                detach(fragment)
                            }
                        }
                    }


            // a detached fragment is attached again
            val fragment = fragmentManager.findFragmentByTag(getFragmentTag(newEntry))
                    ?.also { if (it.isDetached) attach(it) }
                    ?: (newEntry.getNavigationClass(mainActivity).let { Fragment.instantiate(mainActivity, it.name) as NavigationFragment }
                            .apply { arguments = (arguments ?: Bundle()).apply { putParcelable("backStackEntry", newEntry) } }
                            .also { add(R.id.navigation, it, getFragmentTag(newEntry)) })

            val headFragmentEntry = fragmentManager.findFragmentByTag(newEntry.getHeadTag(mainActivity))
                    ?.also { if (it.isDetached) attach(it) }
                    ?: (newEntry.createHeadFragment(mainActivity)
                            .apply { arguments = (arguments ?: Bundle()).apply { putParcelable("backStackEntry", newEntry) } }
                            .also { add(R.id.head, it, newEntry.getHeadTag(mainActivity)) })

            val bodyFragment = fragmentManager.findFragmentByTag(newEntry.getBodyTag())
                    ?.also { if (it.isDetached) attach(it) }
                    ?: (newEntry.createBodyFragment(mainActivity)
                            .apply { arguments = (arguments ?: Bundle()).apply { putParcelable("backStackEntry", newEntry) } }
                            .also { add(R.id.body, it, newEntry.getBodyTag()) })

            if (isAnimated && !isAlreadyTransitioning) {
                // Only fragments that are CollapsingHeadFragment are handed to the transition, so
                // the navigation fragment is included only when it is one.
                val enterDeferreds = listOf(fragment, headFragmentEntry, bodyFragment).mapNotNullTo(ArrayList<CollapsingHeadFragment>()) { it as? CollapsingHeadFragment }
                transition.setFragments(enterDeferreds)
                // Stored so the next navigate can cancel this transition or detect a back step
                // made while it runs.
                transitionCallback = transition

                // A changed slot fades in, while a kept one uses PAGE_CHANGED. The body slides in
                // when overlapping. Null results from deferEnterTransition are dropped.
                val handles = listOfNotNull(
                        fragment.deferEnterTransition(if (shouldReplaceNavigation) enterAnimationFade else enterAnimationOverlap, forward, transition, overlayEntry),
                        headFragmentEntry.deferEnterTransition(if (shouldReplaceHead) enterAnimationFade else enterAnimationOverlap, forward, transition, headOverlay),
                        bodyFragment.deferEnterTransition(if (shouldOverlap) CollapsingHeadFragment.EnterAnimation.SLIDE_IN else enterAnimationFade, forward, transition, emptySet()))

                io.sentry.android.ndk.a_2.e(GlobalScope.async { handles.joinAll() }, AnimateInDoneReference(transition))
            } else {
                // No enter animation runs, so the body part is marked done here.
                transition.completeBody()
            }
            // The old top's tags were excluded from both the remove and the detach loops, so its
            // fragments can still be found by tag below.
            commitNow()
            if (oldEntry != null) {
                // Only slots whose fragment changes animate out. The body does so whenever it is
                // found, and it slides out for overlap.
                val handles = listOfNotNull(
                        (if (shouldReplaceNavigation) fragmentManager.findFragmentByTag(getFragmentTag(oldEntry)) else null)?.let { it.runExitTransition(exitAnimationFade, forward, transition, overlayEntry) },
                        (if (shouldReplaceHead) fragmentManager.findFragmentByTag(oldEntry.getHeadTag(mainActivity)) else null)?.let { it.runExitTransition(exitAnimationFade, forward, transition, headOverlay) },
                        fragmentManager.findFragmentByTag(oldEntry.getBodyTag())?.let { it.runExitTransition(if (shouldOverlap) CollapsingHeadFragment.ExitAnimation.SLIDE_OUT else exitAnimationFade, forward, transition, emptySet()) }
                )
                io.sentry.android.ndk.a_2.e(GlobalScope.async { handles.joinAll() }, AnimateOutDoneReference(transition))
                // The new list, the old top and both replace flags are passed on together with the
                // transition's job.
                io.sentry.android.ndk.a_2.H(transition.getJob(), this@BackStack, BackStackUpdateAction(newEntries, oldEntry, shouldReplaceNavigation, shouldReplaceHead), BackStackResultAction(newEntries, oldEntry, shouldReplaceNavigation, shouldReplaceHead), null)
            } else {
                // With no old top to animate out, the head part is marked done at once.
                transition.completeHead()
            }
            // This tests animated, not isAnimated, so it also runs when a back step has cut a
            // running animation short.
            if (animated) {
                io.sentry.android.ndk.a_2.K(transition.getStartTransition(), this@BackStack, BackStackAction)
            }
        }
    }


    /**
     * Because the result is a set, an entry whose tags coincide yields fewer than three.
     */
    private fun getTags(entry: Entry): Set<String> = setOf(getFragmentTag(entry), entry.getHeadTag(mainActivity), entry.getBodyTag())

    /**
     * The tag is the class name, so entries with the same navigation class share one navigation
     * fragment.
     */
    private fun getFragmentTag(entry: Entry) = entry.getNavigationClass(mainActivity).name

    /**
     * Describes one screen: the classes for its navigation, head and body fragments, the tags used
     * to find them, its sizing and its flags. Tags default to class names, so two entries built on
     * the same classes map to the same fragments.
     */
    abstract class Entry : Parcelable {

        open val isOverlay = false
        open fun isVisibleOnBack(mainActivity: MainActivity) = true
        open fun isSheet(mainActivity: MainActivity) = false
        open fun getTitle(mainActivity: MainActivity): String? = null
        open fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> = CloseNavigationFragment::class.java
        abstract fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment>
        /**
         * The default head and body fragments are created by reflection from the class name, which
         * needs a public no-argument constructor.
         */
        open fun createHeadFragment(mainActivity: MainActivity): CollapsingHeadFragment = Fragment.instantiate(mainActivity, getHeadClass(mainActivity).name) as CollapsingHeadFragment
        open fun getHeadTag(mainActivity: MainActivity): String = getHeadClass(mainActivity).name
        abstract val fragmentClass: Class<out CollapsingHeadFragment>
        open fun createBodyFragment(mainActivity: MainActivity): CollapsingHeadFragment = Fragment.instantiate(mainActivity, fragmentClass.name) as CollapsingHeadFragment
        open fun getBodyTag(): String = fragmentClass.name
        abstract fun computeHeight(mainActivity: MainActivity, totalHeight: Int, safeHeadHeight: Int, safeBodyHeight: Int): Int
        open fun getHeadOffset(mainActivity: MainActivity, totalWidth: Int, safeHeadWidth: Int, safeBodyWidth: Int) = 0
        open fun getBodyOffset(mainActivity: MainActivity, totalWidth: Int, safeHeadWidth: Int, safeBodyWidth: Int) = 0

        open fun isDimmed() = false
        /**
         * Example with Density.scale 1, safeHeadWidth and safeBodyWidth 0: totalWidth 1000 gives
         * 450, which lies between 180 and 700 and is kept. totalWidth 400 gives 180, which is not
         * below the minimum but is above the maximum of 100, so 100 is returned.
         */
        open fun computeWidth(mainActivity: MainActivity, totalWidth: Int, safeHeadWidth: Int, safeBodyWidth: Int): Int {
            val available = (totalWidth - safeHeadWidth - safeBodyWidth).toFloat()
            var width = 0.45f * available
            val minWidth = 180 * Density.scale
            val maxWidth = available - 300 * Density.scale
            // 45% of the free space, kept between the minimum and the space left for the body
            if (width.compareTo(minWidth) < 0) {
                width = minWidth
            } else if (width.compareTo(maxWidth) > 0) {
                width = maxWidth
            }
            // safeHeadWidth is added after rounding, so it is not part of the 45%.
            return width.roundToInt() + safeHeadWidth
        }
        open val isCacheable = false

        abstract val isModal: Boolean
    }

    override fun toString(): String {

        // Joins each entry's own toString with commas.
        return entries.map { it }.joinToString(", ")
    }
}
