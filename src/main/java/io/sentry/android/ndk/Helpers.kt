/*
 * Kotlin extension and top-level forms of the a_2 helpers; each passes its arguments unchanged to
 * the matching a_2 function, so callers can chain them on a Deferred or a Fragment.
 */
package io.sentry.android.ndk

import android.app.Activity
import android.content.res.Resources
import androidx.fragment.app.Fragment
import com.sellerex.id.ui.MainActivity
import kotlinx.coroutines.Deferred

/*
 * The Kotlin forms of the a_2 helpers: `d.M(f)` is `a_2.M(d, f)`, and so on.
 */

fun <T, R> Deferred<T>.M(f: (T) -> R): Deferred<R> = a_2.M(this, f)

fun <T> Deferred<T>.O(f: (Exception) -> Throwable): Deferred<T> = a_2.O(this, f)

fun <T> Deferred<T>.F(onSuccess: (T) -> Unit, onError: (Exception) -> Unit, onFinally: (() -> Unit)?) =
    a_2.F(this, onSuccess, onError, onFinally)

fun <T, R : Any> Deferred<T>.H(imageView: R?, onLoadSuccess: ((R, T) -> Unit)? = null,
                               onLoadError: ((R, Exception) -> Unit)? = null, onFinally: ((R) -> Unit)? = null) =
    a_2.H(this, imageView, onLoadSuccess, onLoadError, onFinally)

/**
 * This is H without a finally callback: the callbacks run on the main thread with the owner, and
 * nothing runs when the owner is null.
 */
fun <T, R : Any> Deferred<T>.observe(owner: R?, onSuccess: (R, T) -> Unit, onError: (R, Exception) -> Unit) =
    a_2.H(this, owner, onSuccess, onError)

fun Fragment?.l(): MainActivity? = a_2.l(this)

/**
 * Same lookup as the extension l above, callable from Java as lOf(fragment).
 */
@JvmName("lOf")
fun l(fragment: Fragment?): MainActivity? = a_2.l(fragment)

fun Fragment.findMainActivity(): MainActivity? = a_2.l(this)

/** The activity that hosts this fragment, null when detached. */
fun Fragment.findActivity(): Activity? = activity

fun n(activity: Activity) = a_2.n(activity)

fun isVerticalPanelLayout(res: Resources): Boolean = a_2.q(res)

fun isHorizontalPanelLayout(res: Resources): Boolean = a_2.q(res)
