package app.id.model

import com.sellerex.id.model.IdProfile

/**
 * warnings is never null, while profile may be null.
 */
data class SetProfileResponse(val profile: IdProfile?, val warnings: List<String>) {
    override fun toString(): String = "IdSetProfileResponse(profile=$profile, warnings=$warnings)"
}
