package app.ui.util

/**
 * The owner the avatar image loads of a notification are observed under: it lives as long as the
 * process, so a load's callbacks always run.
 */
internal object ExtensionReceiver
