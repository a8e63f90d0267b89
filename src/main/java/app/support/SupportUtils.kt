package app.support

import com.google.android.play.core.assetpacks.DexPathInstaller
import com.google.android.play.core.assetpacks.SplitPathInstaller
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sellerex.id.SupercellId
import dexpath.DexPathStrategy
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DefaultDelay
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposeOnCompletion
import kotlinx.coroutines.MODE_IGNORE
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.TimeoutCoroutine
import kotlinx.coroutines.unboxState
import loader.ClassLoaderPatcher
import app.ui.util.RemoteConfigKey
import splitpath.SplitPathStrategy
import util.Analytics

internal suspend fun <T> withTimeoutOrNull(
  timeMillis: Long,
  block: suspend CoroutineScope.() -> T
): T? {
  // A non-positive timeout returns null at once and never runs the block.
  if (timeMillis <= 0L) return null

  var coroutine: TimeoutCoroutine<T?, T?>? = null
  try {
    return suspendCoroutineUninterceptedOrReturn { uCont ->
      val timeoutCoroutine = TimeoutCoroutine<T?, T?>(timeMillis, uCont)
      // Set before the block starts, so the catch below can tell this call's timeout apart even
      // when it fires during the first run.
      coroutine = timeoutCoroutine
      timeoutCoroutine.runWithTimeout(block)
    }
  } catch (e: TimeoutCancellationException) {
    // Only the timeout of this call turns into null; any other one propagates.
    if (e.coroutine === coroutine) {
      return null
    }
    throw e
  }
}

internal fun getSmsRegions(): List<String> {
  val regions =
    SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.SMS_REGIONS)
  // A missing or empty remote list yields no regions.
  if (regions.isNullOrEmpty()) return emptyList()

  val supportedRegions = PhoneNumberUtil.getInstance().supportedRegions
  // Only regions both configured remotely and known to PhoneNumberUtil are kept; duplicates in the
  // config collapse into one.
  return supportedRegions.intersect(regions).toList()
}

internal fun <U, T : U> TimeoutCoroutine<U, T>.runWithTimeout(
  block: suspend CoroutineScope.() -> T
) : Any? {
  val context = uCont.context
  val delay = context[ContinuationInterceptor] as? Delay ?: DefaultDelay
  // The timer handle is disposed when this coroutine completes, so a block that finishes early
  // leaves no pending timeout.
  val disposeHandle = delay.invokeOnTimeout(time, this)
  invokeOnCompletion(
    onCancelling = false,
    invokeImmediately = true,
    handler = DisposeOnCompletion(this, disposeHandle)
  )
  initParentJob()
  // The block is started undispatched, as the caller already runs in the right context.
  var result: Any? = try {
    block.startCoroutineUninterceptedOrReturn(this, this)
  } catch (e: Throwable) {
    CompletedExceptionally(e)
  }
  // In both cases the caller gets COROUTINE_SUSPENDED and the outcome is delivered later through
  // uCont.
  if (result === COROUTINE_SUSPENDED || !makeCompletingOnce(result, MODE_IGNORE)) {
    result = COROUTINE_SUSPENDED
  } else {
    val finalState = this.state
    if (finalState is CompletedExceptionally) {
      val resultException = finalState.cause
      // Any failure other than this coroutine's own timeout is rethrown unchanged.
      if (resultException !is TimeoutCancellationException || resultException.coroutine !== this) {
        throw resultException
      }
      if (result is CompletedExceptionally) {
        throw result.cause
      }
    } else {
      // A normal completion is unwrapped to the block's value.
      result = finalState.unboxState()
    }
  }
  return result
}

internal object SupportUtils : AppLogger, ComponentFactory<Any>, ClassLoaderPatcher {

  override fun create(
    container: ComponentContainer
  ): Any {

    return FirebaseMessagingRegistrar.`_lambda$getComponents$0$FirebaseMessagingRegistrar`(container)
  }

  override fun logError(
    tag: LogTag,
    message: String,
    cause: Throwable
  ) {
    // The message is formatted with the cause's text as its only argument, so it should hold at
    // most one %s.
    System.out.println(
      String.format(
        "%s: %s\n%s",
        tag,
        String.format(message, cause.toString()),
        StringWriter().also { cause.printStackTrace(PrintWriter(it)) }.toString()
      )
    )
  }

  override fun logWithCause(
    tag: LogTag,
    cause: Throwable?,
    message: String,
    vararg args: Any
  ) {
    when (cause) {
      // Without a cause the output matches logInfo.
      null -> logInfo(tag, message, *args)
      else -> System.out.println(
        String.format(
          "%s: %s \n %s\n%s",
          tag,
          String.format(message, *args),
          cause.toString(),
          StringWriter().also { cause.printStackTrace(PrintWriter(it)) }.toString()
        )
      )
    }
  }

  override fun logInfo(
    tag: LogTag,
    message: String,
    vararg args: Any
  ) {
    println(String.format("%s: %s", tag, String.format(message, *args)))
  }

  override fun installDexElements(
    classLoader: ClassLoader,
    src: File,
    optimizedDir: File,
    isMainDex: Boolean
  ): Boolean {
    return DexPathInstaller.install(
      classLoader,
      src,
      optimizedDir,
      isMainDex,
      DexPathStrategy(),
      "path",
      Analytics()
    )
  }

  override fun isLoggable(tag: LogTag): Boolean {
    // Every tag is logged.
    return true
  }

  override fun installSplitDex(
    classLoader: ClassLoader,
    sourcePaths: HashSet<File>
  ) {
    SplitPathInstaller.install(classLoader, sourcePaths, SplitPathStrategy())
  }
}
