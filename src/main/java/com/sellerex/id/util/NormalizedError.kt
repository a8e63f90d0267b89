/*
 * Turns a failure into the translation keys for an error dialog: a title, body and button key, an
 * optional placeholder replacement for the body text, and a raw key kept for the game.
 * fromException sends server errors to fixed server keys and everything else through fromErrorKey.
 * fromErrorKey records an analytics event and falls back to the generic keys when no heading text
 * exists. The object is written to a Parcel and read back as six strings in a fixed order.
 */
package com.sellerex.id.util

import analytics.Analytics
import android.os.Parcel
import android.os.Parcelable
import account.linking.ApiErrorException
import account.linking.ApiException
import com.sellerex.id.SupercellId

data class NormalizedError(
    val titleKey: String,
    val textKey: String,
    val buttonKey: String,
    val textReplacement: Pair<String, String>?,
    val ingameKey: String
) : KParcelable {

    companion object {

        private val serverCodePattern = Regex("^server_([0-9]+)$")

        /**
         * ApiErrorException is matched first, so an exception that is also an ApiException still
         * takes the server branch. For code 503 the raw key is "server_503" and the "error_code"
         * placeholder becomes "503". This branch tracks no analytics event.
         */
        fun fromException(exception: Exception) : NormalizedError {
            return when (exception) {
                is ApiErrorException -> {
                    val serverCode = exception.code

                    val key = "server_$serverCode"
                    val replacement = Pair("error_code", serverCode.toString())
                    NormalizedError(
                        "api_error_server_heading", "api_error_server_description", "api_error_server_btn", replacement, key)
                }
                is ApiException -> {
                    fromErrorKey(exception.error)
                }
                else -> fromErrorKey("generic")
            }
        }

        /**
         * A blank key becomes "generic". If "rate_limit" has no heading text, the three display
         * keys use "generic" while ingameKey stays "rate_limit", so the original cause is kept.
         */
        fun fromErrorKey(error: String) : NormalizedError {
            val cleanedError = if (error.isBlank()) "generic" else error

            Analytics.trackEvent(SupercellId.sharedServices.analytics, "Error", cleanedError)

            val cleanedErrorRespectingTranslations = if (SupercellId.sharedServices.assets.getText("api_error_${cleanedError}_heading") != null) {
                cleanedError
            } else {
                "generic"
            }

            return NormalizedError(
                "api_error_${cleanedErrorRespectingTranslations}_heading",
                "api_error_${cleanedErrorRespectingTranslations}_description",
                "api_error_${cleanedErrorRespectingTranslations}_btn",
                null,
                cleanedError
            )
        }

        @Suppress("unused")
        @JvmField val CREATOR: Parcelable.Creator<NormalizedError> = object : Parcelable.Creator<NormalizedError> {
            // Fields are read in the order writeToParcel writes them. The title, text, button and
            // ingame keys must be non-null or the !! throws, and a replacement is rebuilt only
            // when both halves were written.
            override fun createFromParcel(source: Parcel): NormalizedError {
                val titleKey = source.readString()!!
                val textKey = source.readString()!!
                val buttonKey = source.readString()!!
                val replacementKey = source.readString()
                val replacementValue = source.readString()
                val replacement = if (replacementKey != null && replacementValue != null) {
                    Pair(replacementKey, replacementValue)
                } else {
                    null
                }
                val ingameKey = source.readString()!!

                return NormalizedError(titleKey, textKey, buttonKey, replacement, ingameKey)
            }

            override fun newArray(size: Int): Array<out NormalizedError?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(titleKey)
        dest.writeString(textKey)
        dest.writeString(buttonKey)
        // Writes null for both halves when there is no replacement, keeping six slots so the
        // reader stays aligned.
        dest.writeString(textReplacement?.first)
        dest.writeString(textReplacement?.second)
        dest.writeString(ingameKey)
    }

    override fun describeContents(): Int = 0
}
