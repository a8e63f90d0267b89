/*
 * Support hooks: a timeout wrapper, the SMS region list filtered by phone-number support, and one
 * object that does three jobs. It logs to standard output, builds FirebaseMessaging from a
 * component container, and passes dex and split loading to library helpers with fresh strategy
 * objects.
 */
package app.support

import com.google.android.play.core.assetpacks.DexPathListEditor
import com.google.android.play.core.assetpacks.SplitPathInstaller
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sellerex.id.SupercellId
import dexpath.DexPathStrategy
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.CoroutineScope
import app.ui.util.RemoteConfigKey
import splitpath.SplitPathStrategy
import util.Analytics

internal suspend fun <T> withTimeoutOrNull(
  timeMillis: Long,
  block: suspend CoroutineScope.() -> T
): T? =
  // The coroutine library's own: a non-positive timeout gives null at once without running the block.
  kotlinx.coroutines.withTimeoutOrNull(timeMillis, block)

/**
 * Keeps only the remote regions that libphonenumber supports, in the supported set's order and
 * without duplicates. [US, XX] gives [US] if only US is supported, and a null or empty list gives
 * an empty result.
 */
internal fun getSmsRegions(): List<String> {
  val regions =
    SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.SMS_REGIONS)
  if (regions.isNullOrEmpty()) return emptyList()

  val supportedRegions = PhoneNumberUtil.getInstance().supportedRegions
  return supportedRegions.intersect(regions).toList()
}

internal object SupportUtils : AppLogger, ComponentFactory<Any>, u4.SplitCodeLoader {

  /**
   * first() throws if the registrar lists no such component, and !! throws on a null product.
   */
  override fun create(
    container: ComponentContainer
  ): Any {

    // FirebaseMessaging as the library's own registrar makes it from the container.
    return FirebaseMessagingRegistrar().components
      .first { FirebaseMessaging::class.java in it.providedInterfaces }
      .factory.create(container)!!
  }

  /**
   * cause.toString() is the only format argument given to message, and the stack trace follows on
   * new lines.
   */
  override fun logError(
    level: LogLevel,
    message: String,
    cause: Throwable
  ) {
    System.out.println(
      String.format(
        "%s: %s\n%s",
        level,
        String.format(message, cause.toString()),
        StringWriter().also { cause.printStackTrace(PrintWriter(it)) }.toString()
      )
    )
  }

  /**
   * A null cause goes to logInfo, and isLoggable is not consulted.
   */
  override fun logWithCause(
    level: LogLevel,
    cause: Throwable?,
    message: String,
    vararg args: Any
  ) {
    when (cause) {
      null -> logInfo(level, message, *args)
      else -> System.out.println(
        String.format(
          "%s: %s \n %s\n%s",
          level,
          String.format(message, *args),
          cause.toString(),
          StringWriter().also { cause.printStackTrace(PrintWriter(it)) }.toString()
        )
      )
    }
  }

  override fun logInfo(
    level: LogLevel,
    message: String,
    vararg args: Any
  ) {
    println(String.format("%s: %s", level, String.format(message, *args)))
  }

  /**
   * Returns the result of DexPathListEditor.c, passing the arguments with a new DexPathStrategy,
   * the string path and a new Analytics.
   */
  override fun e(
    classLoader: ClassLoader,
    src: File,
    optimizedDir: File,
    isMainDex: Boolean
  ): Boolean {
    return DexPathListEditor.c(
      classLoader,
      src,
      optimizedDir,
      isMainDex,
      DexPathStrategy(),
      "path",
      Analytics()
    )
  }

  override fun isLoggable(level: LogLevel): Boolean {
    // Every level is logged.
    return true
  }

  /**
   * Hands the files to SplitPathInstaller with a new SplitPathStrategy.
   */
  override fun f(
    classLoader: ClassLoader,
    sourcePaths: HashSet<File>
  ) {
    SplitPathInstaller.install(classLoader, sourcePaths, SplitPathStrategy())
  }
}
