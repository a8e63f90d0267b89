package io.sentry.android.ndk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.net.Uri
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import app.ui.util.AlwaysUiCoroutine
import app.ui.util.FailHandlerCoroutine
import app.ui.util.absoluteTrigonometryCondition
import app.ui.util.mapFail
import app.ui.util.ofDelay
import app.ui.util.subscribe
import app.ui.util.success
import app.ui.util.successUi
import app.ui.util.task
import app.ui.util.thenAsyncContinuation
import app.ui.util.thenContinuation
import app.ui.util.thenFail
import app.ui.util.thenUi
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import display.Density
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.WeakReference
import java.security.MessageDigest

/**
 * Shared helpers: promise combinators over Deferred (the "ui" ones call back on the main thread,
 * the others on a background thread), Path builders in the dp units of an icon's box, and layout
 * predicates. The top-level functions of this package forward here.
 */
@Suppress("UNCHECKED_CAST")
object a_2 {

    /** The MainActivity that hosts [f], null when detached or hosted elsewhere. */
    @JvmStatic
    fun l(f: Fragment?): MainActivity? = f?.activity as? MainActivity

    // ---- Deferred combinators ----

    /** Maps the value off the main thread; a failure of [d] or of [f] fails the result. */
    @JvmStatic
    fun <T, R> M(d: Deferred<T>, f: (T) -> R): Deferred<R> =
        GlobalScope.async(Dispatchers.IO) { thenContinuation(d, f) }

    /** Like [M], but [f] runs on the main thread. */
    @JvmStatic
    fun <T, R> P(d: Deferred<T>, f: (T) -> R): Deferred<R> =
        GlobalScope.async(Dispatchers.Main) { d.thenUi(f) as R }

    /** Awaits [d], then the Deferred that [f] returns. */
    @JvmStatic
    fun <T, R> N(d: Deferred<T>, f: (T) -> Deferred<R>): Deferred<R> =
        GlobalScope.async(Dispatchers.IO) { thenAsyncContinuation(d, f) }

    /** [N] for handlers typed to return Any?: a returned Deferred is awaited, any other value passed on. */
    @JvmStatic
    @JvmName("NAny")
    fun <T> N(d: Deferred<T>, f: (T) -> Any?): Deferred<Any?> =
        GlobalScope.async(Dispatchers.IO) { f(d.await()).let { if (it is Deferred<*>) it.await() else it } }

    /** The value of [d], or [f] of its failure (cancellation included). */
    @JvmStatic
    fun <T> w(d: Deferred<T>, f: (Exception) -> T): Deferred<T> =
        GlobalScope.async(Dispatchers.IO) { mapFail(d, f) }

    /** The value of [d]; a failure is replaced by the exception that [f] makes of it. */
    @JvmStatic
    fun <T> O(d: Deferred<T>, f: (Exception) -> Throwable): Deferred<T> =
        GlobalScope.async(Dispatchers.IO) { d.thenFail(f) as T }

    /** Runs [block] on a background thread. */
    @JvmStatic
    fun <T> L(block: () -> T): Deferred<T> = GlobalScope.async(Dispatchers.IO) { task(block) }

    /** Completes after [ms] milliseconds (at once for ms <= 0). */
    @JvmStatic
    fun z(ms: Long): Deferred<Unit> = GlobalScope.async { ofDelay(ms) }

    /** Calls [f] with the value of [d]; failures are dropped. */
    @JvmStatic
    fun <T> I(d: Deferred<T>, f: (T) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) { success(d, f) }
    }

    /** Like [I], on the main thread. */
    @JvmStatic
    fun <T> J(d: Deferred<T>, f: (T) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) { successUi(d, f) }
    }

    /** Calls [f] when [d] fails. */
    @JvmStatic
    fun f(d: Deferred<*>, f: (Exception) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) { FailHandlerCoroutine(d, f)() }
    }

    /** Like [f], on the main thread (cancellation included). */
    @JvmStatic
    fun g(d: Deferred<*>, f: (Exception) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) { absoluteTrigonometryCondition(d, f) }
    }

    /** Calls [f] on the main thread once [d] completes, whatever the outcome. */
    @JvmStatic
    fun e(d: Deferred<*>, f: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) { AlwaysUiCoroutine(d, f)() }
    }

    /** Calls [f] when [d] is cancelled, to pass the cancellation up a chain. */
    @JvmStatic
    fun A(d: Deferred<*>, f: (CancellationException) -> Unit) {
        d.invokeOnCompletion { if (it is CancellationException) f(it) }
    }

    /** Success or error callback, then [fin]; no owner, not on the main thread. */
    @JvmStatic
    fun <T> F(d: Deferred<T>, s: (T) -> Unit, e: (Exception) -> Unit, fin: (() -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) { (d as Deferred<T?>).subscribe({ s(it as T) }, fin, e) }
    }

    /**
     * Callbacks on the main thread with [owner] as first argument. The owner is held weakly and
     * nothing is called once it is gone.
     */
    @JvmStatic
    fun <T, R : Any> H(d: Deferred<T>, owner: R?, s: ((R, T) -> Unit)? = null, e: ((R, Exception) -> Unit)? = null,
                       fin: ((R) -> Unit)? = null) {
        if (owner == null) return
        val ref = WeakReference(owner)
        GlobalScope.launch(Dispatchers.Main) { d.subscribe(ref, s as ((R, Any?) -> Unit)?, fin, e) }
    }

    @JvmStatic
    fun <T, R : Any> G(d: Deferred<T>, owner: R?, s: (R, T) -> Unit, e: (R, Exception) -> Unit, fin: (R) -> Unit) =
        H(d, owner, s, e, fin)

    @JvmStatic
    fun <T, R : Any> K(d: Deferred<T>, owner: R?, s: (R, T) -> Unit) = H(d, owner, s)

    @JvmStatic
    fun <T, R : Any> h(d: Deferred<T>, owner: R?, e: (R, Exception) -> Unit) = H(d, owner, null, e)

    // ---- Path builders (dp of the icon's box; C scales the finished path to px) ----

    @JvmStatic
    fun c(p: Path, x: Number, y: Number) = p.moveTo(x.toFloat(), y.toFloat())

    @JvmStatic
    fun b(p: Path, x: Number, y: Number) = p.lineTo(x.toFloat(), y.toFloat())

    @JvmStatic
    fun v(p: Path, dx: Number, dy: Number) = p.rMoveTo(dx.toFloat(), dy.toFloat())

    @JvmStatic
    fun t(p: Path, dx: Number, dy: Number) = p.rLineTo(dx.toFloat(), dy.toFloat())

    @JvmStatic
    fun m(p: Path, dx: Number) = p.rLineTo(dx.toFloat(), 0f)

    @JvmStatic
    fun a(p: Path, x1: Number, y1: Number, x2: Number, y2: Number, x3: Number, y3: Number) =
        p.cubicTo(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat(), x3.toFloat(), y3.toFloat())

    @JvmStatic
    fun d(p: Path, x1: Number, y1: Number, x2: Number, y2: Number) =
        p.quadTo(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat())

    @JvmStatic
    fun D(p: Path, dx1: Number, dy1: Number, dx2: Number, dy2: Number) =
        p.rQuadTo(dx1.toFloat(), dy1.toFloat(), dx2.toFloat(), dy2.toFloat())

    /** Line to the point [progress] of the way from [from] to [to]. */
    @JvmStatic
    fun u(p: Path, from: PointF, to: PointF, progress: Float) =
        p.lineTo(from.x + (to.x - from.x) * progress, from.y + (to.y - from.y) * progress)

    /** Scales a path drawn in dp to px. */
    @JvmStatic
    fun C(p: Path) = p.transform(Matrix().apply { setScale(Density.scale, Density.scale) })

    // ---- Layout predicates and small utilities ----

    /** Landscape layout: the head beside the panel, which slides in sideways. */
    @JvmStatic
    fun q(res: Resources): Boolean = res.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Small screen: the compact head. */
    @JvmStatic
    fun r(res: Resources): Boolean = res.getBoolean(R.bool.isSmallScreen)

    /** Tablet layout. */
    @JvmStatic
    fun s(res: Resources): Boolean = res.getBoolean(R.bool.isSortOfATablet)

    /** The backdrop's bubbles may run: the system's animator duration scale is not off. */
    @JvmStatic
    fun i(@Suppress("UNUSED_PARAMETER") a: MainActivity): Boolean = android.animation.ValueAnimator.areAnimatorsEnabled()

    /** Presented for the game's add-friends screen (PresentationInfo.AddFriends). */
    @JvmStatic
    fun k(a: MainActivity): Boolean =
        a.intent?.getParcelableExtra<PresentationInfo>(MainActivity.EXTRA_PRESENTATION_INFO) is PresentationInfo.AddFriends

    /** Presented for the game's friend-requests or invite-to-play screen. */
    @JvmStatic
    fun j(a: MainActivity): Boolean =
        a.intent?.getParcelableExtra<PresentationInfo>(MainActivity.EXTRA_PRESENTATION_INFO).let {
            it is PresentationInfo.FriendRequests || it is PresentationInfo.InviteToPlay
        }

    /** The screen is landscape at 16:9 or wider. */
    @JvmStatic
    fun p(res: Resources): Boolean = res.displayMetrics.let { it.widthPixels * 9 >= it.heightPixels * 16 }

    /** The activity's window is fullscreen. */
    @JvmStatic
    fun o(a: Activity?): Boolean =
        a?.window?.attributes?.let { it.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0 } == true

    /** Hides the soft keyboard. */
    @JvmStatic
    fun n(a: Activity) {
        (a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow((a.currentFocus ?: a.window.decorView).windowToken, 0)
    }

    /** Opens [url] in the app that handles it. */
    @JvmStatic
    fun B(a: Activity?, url: String?) {
        if (a == null || url.isNullOrBlank()) return
        try {
            a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.message
        }
    }

    /** Lowercase hex SHA-1 of [data]. */
    @JvmStatic
    fun x(data: ByteArray): String =
        MessageDigest.getInstance("SHA-1").digest(data).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun Q(file: File, data: ByteArray) = file.writeBytes(data)
}
