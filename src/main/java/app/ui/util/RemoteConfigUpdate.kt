package app.ui.util

/** The remote configuration as its observers receive it, null until the manifest brought one. */
typealias RemoteConfigUpdate = RemoteConfiguration?
