package app.util

import androidx.fragment.app.Fragment
import com.sellerex.id.ui.MainActivity
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.Deferred

/** The MainActivity hosting this fragment; null when detached or hosted elsewhere. */
fun Fragment.toMain(): MainActivity? = a_2.l(this)

/** Runs onSuccess or onError with attachment on the main thread when the request ends, unless attachment is gone. */
fun <T, R : Any> Deferred<T>.launchRequest(attachment: R?, onSuccess: (R, T) -> Unit, onError: (R, Exception) -> Unit) =
    a_2.H(this, attachment, onSuccess, onError)
