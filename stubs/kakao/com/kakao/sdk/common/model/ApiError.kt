// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.common.model

import com.google.gson.annotations.SerializedName

/** Error codes of the Kakao APIs (the numbers the server sends). */
enum class ApiErrorCause {
    @SerializedName("-401") InvalidToken,
    @SerializedName("-405") RequiredAgeVerification,
}

class ApiErrorResponse(val code: Int, val msg: String? = null)

class ApiError(val statusCode: Int, val reason: ApiErrorCause, val response: ApiErrorResponse) :
    Exception(response.msg)

/** An error on this side, before or without a server answer. */
class ClientError(val reason: String, message: String? = reason) : Exception(message)
