package app.ui.util

import org.json.JSONObject

/**
 * Both the parsed values and their version string may be null.
 */
data class RemoteConfiguration(val values: JSONObject?, val version: String?)

/** The manifest's Date header that this configuration came with; sent back as If-Modified-Since. */
val RemoteConfiguration.assetManifest get() = version
