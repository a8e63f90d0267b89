/*
 * Function type for handling a successful nickname submit, given the fragment and response.
 */
package app.friends

import app.id.model.SetProfileResponse

typealias SubmitSuccessHandler = (NicknameFragment, SetProfileResponse) -> Unit
