/*
 * Holds a finished profile image upload read from JSON; the constructor throws a JSONException
 * when any of the four keys is missing.
 */
package app.id.model

import org.json.JSONObject

data class IdProfileImageComplete(
    val imageId: String,
    val processingStatus: String,
    val actionStatus: String,
    val url: String,
) {
    constructor(data: JSONObject) : this(
        imageId = data.getString("imageId"),
        processingStatus = data.getString("processingStatus"),
        actionStatus = data.getString("actionStatus"),
        url = data.getString("url"),
    )
}
