package app.support

/** A logger: messages at a level, formatted with their arguments, with or without a cause. */
internal interface AppLogger {
  fun logError(tag: LogLevel, message: String, cause: Throwable)

  fun logWithCause(tag: LogLevel, cause: Throwable?, message: String, vararg args: Any)

  fun logInfo(tag: LogLevel, message: String, vararg args: Any)

  fun isLoggable(tag: LogLevel): Boolean
}
