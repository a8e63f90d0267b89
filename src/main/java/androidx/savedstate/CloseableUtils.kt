/*
 * Small extension helpers: closing a Closeable without losing the first failure, passing
 * transitions to the two fragment kinds that accept them, reading list and scroll state for UI
 * rows, counting season passes against a remote list, and growing a capacity. The helpers share no
 * state except the pending result that each NavigationFragment keeps between deferEnterTransition
 * calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the coroutine and stdlib internals below
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package androidx.savedstate

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import java.io.Closeable
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.internal.IMPLEMENTATIONS
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.MODE_CANCELLABLE
import kotlinx.coroutines.ThreadLocalEventLoop
import app.ui.util.DividerRow
import app.ui.util.ListItem
import app.ui.util.RemoteConfigKey
import app.id.model.ShopItem
import app.profile2.ShopData
import dialogs.CollapsingHeadFragment
import dialogs.NavigationFragment
// The alias keeps calls on the extension below instead of the member of Throwable.
import androidx.savedstate.addSuppressed as addSuppressedCompat

internal fun Throwable.addSuppressed(
  exception: Throwable
) {
  IMPLEMENTATIONS.addSuppressed(this, exception)
}

/**
 * A null receiver does nothing, and with no cause any close() failure propagates. With a cause, a
 * close() failure is added to it as suppressed, so the original error stays the one thrown.
 */
internal inline fun Closeable?.closeFinally(cause: Throwable?) = when {
  this == null -> {}
  cause == null -> close()
  else -> try {
    close()
  } catch (throwable: Throwable) {
    cause.addSuppressedCompat(throwable)
  }
}

/**
 * Only a NavigationFragment gets the shared elements and a returned CompletableDeferred. A
 * CollapsingHeadFragment starts the transition but gets null back, and any other fragment is left
 * alone and also gets null.
 */
internal fun Fragment.deferEnterTransition(
  enterAnimation: CollapsingHeadFragment.EnterAnimation,
  isPush: Boolean,
  coordinator: CollapsingHeadFragment.TransitionCoordinator,
  sharedElements: Set<Any>
): Job? {
  return when {
    this is NavigationFragment -> {
      this.sharedElements = sharedElements
      val coroutine = CompletableDeferred<Boolean>()
      // A transition that is still pending is cancelled in favour of the new one.
      pendingResult?.cancel(CancellationException())

      // Kept so the next call can cancel it; the enter animation completes the returned job.
      pendingResult = coroutine
      deferEnterTransition(enterAnimation, isPush, coordinator)
      coroutine
    }
    this is CollapsingHeadFragment -> {
      deferEnterTransition(enterAnimation, isPush, coordinator)
      null
    }
    else -> null
  }
}

internal fun Fragment.runExitTransition(
  exitAnimation: CollapsingHeadFragment.ExitAnimation,
  isPop: Boolean,
  coordinator: CollapsingHeadFragment.TransitionCoordinator,
  sharedElements: Set<Any>
): Job? {
  return when {
    this is NavigationFragment -> {
      this.sharedElements = sharedElements
      runExitTransition(exitAnimation, isPop, coordinator)
    }
    this is CollapsingHeadFragment -> {
      runExitTransition(exitAnimation, isPop, coordinator)
    }
    else -> null
  }
}

internal val Fragment.backStackEntry: BackStack.Entry?
  get() = arguments?.getParcelable("backStackEntry")

/**
 * Counts SEASON_PASS items that share an application with the SHOW_GAME_PASS list. With the list
 * [a], passes on [a, b] and [c] and another item type on [a], the result is 1. A missing list, a
 * missing left value or an empty inventory gives 0.
 */
internal fun ShopData.countPasses(): Int {
  val activePasses = SupercellId
    .getRemoteConfigurationListOfStrings(RemoteConfigKey.SHOW_GAME_PASS)
      ?: emptyList()

  val inventory = shopItems.leftValue()?.inventory
  return when {
    inventory != null && inventory.isNotEmpty() ->
      inventory
        .count { item -> item.type == ShopItem.ItemType.SEASON_PASS && item.applications.any { it in activePasses } }
    else -> 0
  }
}

/**
 * The receiver is the fallback when row 0 is not laid out. With row 0's top at -40 and paddingTop
 * 8 the result is 48; with no holder for row 0, 300 gives 308.
 */
internal infix fun Int.estimatedScrollY(
  recyclerView: RecyclerView
) : Int {
  if ((recyclerView.adapter?.itemCount ?: 0) == 0) {
    return 0
  }

  val viewHolder = recyclerView.findViewHolderForLayoutPosition(0)
  return when {
    viewHolder != null -> {
      val itemTopY = -viewHolder.itemView.top
      (itemTopY + recyclerView.paddingTop).coerceAtLeast(0)
    }
    else -> this + recyclerView.paddingTop
  }
}

/**
 * get(null) reads a static field. A missing field, or a null or non-Set value, gives an empty set,
 * while IllegalAccessException is not caught.
 */
internal fun getSharedElements(value: Class<*>): Set<Any> {
  return try {
    val field = value.getDeclaredField("sharedElements")
    field.get(null) as? Set<Any>
      ?: setOf()
  } catch (e: NoSuchFieldException) {
    setOf()
  }
}

/**
 * An empty group still gets its divider: [A], [], [B] gives A, divider, divider, B.
 */
internal fun List<List<ListItem>>.flattenDividers(
  divider: ListItem
) = withIndex().fold(ArrayList<ListItem>(), { accumulator, element ->
  accumulator += when (element.index) {
    // The first group is added as is and each later one is preceded by the divider: [A], [B], [C]
    // gives A, divider, B, divider, C.
    0 -> element.value
    else -> listOf(divider) + element.value
  }

  return@fold accumulator
})

@Suppress("UNCHECKED_CAST")
fun <K, V> Pair<K, V>.singletonMap(): Map<K, V> = java.util.Collections.singletonMap(first, second) as Map<K, V>

/**
 * True at the last index or when the next item is not a DividerRow.
 */
internal fun List<Any>.roundBottomCorners(
  index: Int
) = index == size - 1 || this[index + 1] !is DividerRow

internal fun List<Any>.roundTopCorners(
  index: Int
) = index == 0 || this[index - 1] !is DividerRow

/**
 * A thread without a Looper has a null myLooper() and fails the check too.
 */
fun checkMainThread() {
  if (Looper.getMainLooper() != Looper.myLooper()) {
    throw IllegalStateException("Must be called from the main thread.")
  }
}

internal suspend fun checkCompletion(exception: Exception): Nothing {
  // Gives the dispatcher one turn before the exception is thrown.
  suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
    val context = continuation.context
    // A cancelled job throws its cancellation exception instead, before any suspension.
    val job = context[Job]
    if (job != null && !job.isActive) {
      throw job.getCancellationException()
    }
    @Suppress("UNCHECKED_CAST")
    val dispatched = continuation.intercepted() as? DispatchedContinuation<Unit>
    when {
      dispatched === null -> Unit
      // When no dispatch is needed, an empty unconfined queue returns at once and an active
      // unconfined loop queues the continuation and suspends; otherwise the continuation runs here
      // and the queue is drained.
      !dispatched.dispatcher.isDispatchNeeded(context) -> {
        val eventLoop = ThreadLocalEventLoop.eventLoop
        when {
          eventLoop.isUnconfinedQueueEmpty -> Unit
          eventLoop.isUnconfinedLoopActive -> {
            // Set so that the queued continuation resumes with Unit and can still be cancelled.
            dispatched._state = Unit
            dispatched.resumeMode = MODE_CANCELLABLE
            eventLoop.dispatchUnconfined(dispatched)
            COROUTINE_SUSPENDED
          }
          else -> {
            eventLoop.incrementUseCount(unconfined = true)
            try {
              dispatched.run()
              while (eventLoop.processUnconfinedEvent()) {
              }
            } catch (e: Throwable) {
              dispatched.handleFatalException(e, null)
            } finally {
              eventLoop.decrementUseCount(unconfined = true)
            }
            Unit
          }
        }
      }
      else -> {
        // Otherwise the dispatcher receives the continuation through dispatchYield and the
        // coroutine suspends.
        val yieldContext = dispatched.continuation.context
        dispatched._state = Unit
        dispatched.resumeMode = MODE_CANCELLABLE
        dispatched.dispatcher.dispatchYield(yieldContext, dispatched)
        COROUTINE_SUSPENDED
      }
    }
  }
  throw exception
}

/**
 * Under 3 the capacity grows by one. Below 1073741824 it is n / 0.75 + 1 truncated, so 3 gives 5
 * and 12 gives 17. Negative values stay as they are, and anything larger gives Int.MAX_VALUE.
 */
internal fun Int.growCapacity() = when {
  this >= 0 && this < 3 -> this + 1
  this >= 0 && this < 1073741824 -> (this / .75f + 1.0f).toInt()
  this < 0 -> this
  else -> Int.MAX_VALUE
}
