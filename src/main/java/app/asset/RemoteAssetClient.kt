package app.asset

/** The manifest loader, as the fetcher that verifies and applies a manifest calls it. */
internal typealias RemoteAssetClient = ManifestVerifier
