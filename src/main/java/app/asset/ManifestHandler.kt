package app.asset

/** The manifest loader, as the downloads it starts count themselves down on it. */
internal typealias ManifestHandler = ManifestVerifier
