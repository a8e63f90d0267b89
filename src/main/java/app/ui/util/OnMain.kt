package app.ui.util

/** Runs block on the main thread: at once when called there, otherwise posted. */
fun onMain(block: () -> Unit) = MainThreadUtil.runOnMain(block)
