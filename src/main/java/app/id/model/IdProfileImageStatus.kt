/*
 * Holds a profile image's processing state read from JSON; url is null when absent or not a
 * string, the other keys are required.
 */
package app.id.model

import org.json.JSONObject

data class IdProfileImageStatus(
    val imageId: String,
    val processingStatus: String,
    val actionStatus: String,
    val url: String?,
) {
    constructor(data: JSONObject) : this(
        imageId = data.getString("imageId"),
        processingStatus = data.getString("processingStatus"),
        actionStatus = data.getString("actionStatus"),
        url = data.opt("url") as? String,
    )
}
