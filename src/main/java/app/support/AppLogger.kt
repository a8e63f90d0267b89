package app.support

/** A logger: messages at a level, formatted with their arguments, with or without a cause. */
internal interface AppLogger {
  fun logError(level: LogLevel, message: String, cause: Throwable)

  fun logWithCause(level: LogLevel, cause: Throwable?, message: String, vararg args: Any)

  fun logInfo(level: LogLevel, message: String, vararg args: Any)

  fun isLoggable(level: LogLevel): Boolean
}
