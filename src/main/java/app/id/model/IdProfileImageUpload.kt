/*
 * Holds the identifier and status strings returned for a profile image upload, read from JSON with
 * all three keys required.
 */
package app.id.model

import org.json.JSONObject

data class IdProfileImageUpload(
    val imageId: String,
    val processingStatus: String,
    val actionStatus: String,
) {
    constructor(data: JSONObject) : this(
        imageId = data.getString("imageId"),
        processingStatus = data.getString("processingStatus"),
        actionStatus = data.getString("actionStatus"),
    )
}
