package dialogs

/** The navigation bar's fragment base: the header fragment that fades its views and wires back and close. */
typealias NavigationFragment = HeaderFragment
