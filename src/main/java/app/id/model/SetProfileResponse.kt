package app.id.model

import com.sellerex.id.model.IdProfile

/**
 * Neither the profile nor warnings is null.
 */
data class SetProfileResponse(val profile: IdProfile, val warnings: List<String>) {
    override fun toString(): String = "IdSetProfileResponse(profile=$profile, warnings=$warnings)"
}
