package profiles

import com.sellerex.id.model.IdSocialAccount

/**
 * A profile is empty while it has no name and none of its images (avatar, approved, under review);
 * the account only says whose profile it is.
 */
@Suppress("UNUSED_PARAMETER")
fun isEmptyProfile(account: IdSocialAccount?, name: String?, avatarImage: String?, imageURL: String?, underReviewImageURL: String?): Boolean =
    name.isNullOrEmpty() && avatarImage == null && imageURL == null && underReviewImageURL == null
