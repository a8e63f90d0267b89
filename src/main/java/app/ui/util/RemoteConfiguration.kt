package app.ui.util

import org.json.JSONObject

/**
 * Both the parsed values and their version string may be null.
 */
data class RemoteConfiguration(val values: JSONObject?, val version: String?)
