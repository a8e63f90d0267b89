/*
 * Converts a server image status into a ProfileImageStatus in two steps: the processingStatus
 * string is mapped to a ReviewStatus, then that plus the URL pick the result.
 */
package app.profile2

import account.linking.ApiException
import app.id.model.IdProfileImageStatus

object ReviewStatusMapper : (IdProfileImageStatus) -> ProfileImageStatus {
    override fun invoke(status: IdProfileImageStatus): ProfileImageStatus {
        val reviewStatus = when (val statusString = status.processingStatus) {
            "REVIEW_STATUS_YES" -> ReviewStatus.OK
            "REVIEW_STATUS_NO" -> ReviewStatus.NONE
            "REVIEW_STATUS_MAYBE" -> ReviewStatus.UNDER_REVIEW
            else -> throw IllegalArgumentException("Initializing ProfileImageUploadStatus with '$statusString' is not supported")
        }

        // Ok and UnderReview need a URL; a missing one throws ApiException, e.g.
        // REVIEW_STATUS_MAYBE with a null url, while a refused image maps to ImageNone whatever
        // the URL.
        return when {
            (reviewStatus == ReviewStatus.OK && status.url != null) -> ProfileImageStatus.Ok(status.imageId, status.url)
            (reviewStatus == ReviewStatus.UNDER_REVIEW && status.url != null) -> ProfileImageStatus.UnderReview(status.imageId, status.url)
            reviewStatus == ReviewStatus.NONE -> ProfileImageStatus.ImageNone
            else -> throw ApiException("generic")
        }
    }
}

/** What the review of an uploaded image decided: shown, refused, or still waiting for a person. */
private enum class ReviewStatus { OK, NONE, UNDER_REVIEW }
