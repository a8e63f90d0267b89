package assets

/** The session's asset and localization store. */
typealias Localizer = app.asset.AssetManager

/** The session's temporary files folder. */
typealias ResourceHelper = app.asset.TempFolderLocation

/** Loads the signed asset manifest and tracks the downloads it starts. */
internal typealias AssetManifestLoader = app.asset.ManifestVerifier

/** Fails the manifest load's Deferred when the load throws. */
internal typealias ManifestLoadCompletion = app.asset.ManifestErrorHandler
