package app.support

/** The level a log message is written at: the tracing log's levels. */
typealias LogTag = v2_2

/** A logger: messages at a level, formatted with their arguments, with or without a cause. */
internal interface AppLogger {
  fun logError(tag: LogTag, message: String, cause: Throwable)

  fun logWithCause(tag: LogTag, cause: Throwable?, message: String, vararg args: Any)

  fun logInfo(tag: LogTag, message: String, vararg args: Any)

  fun isLoggable(tag: LogTag): Boolean
}
