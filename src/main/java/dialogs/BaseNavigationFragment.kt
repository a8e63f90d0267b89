package dialogs

/** The navigation bar's fragment base, under the name the authentication screen uses. */
typealias BaseNavigationFragment = HeaderFragment
