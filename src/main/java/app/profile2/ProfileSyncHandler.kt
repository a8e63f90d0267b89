/*
 * Starts an image status fetch for an upload and stores the call in the shared Ref, so holders of
 * that Ref see the most recent call.
 */
package app.profile2

import coroutines.ApiCall
import app.id.model.IdProfileImageUpload
import kotlin.jvm.internal.Ref

class ProfileSyncHandler(private val store: ProfileRepository, private val pollProcess: Ref.ObjectRef<ApiCall?>): (IdProfileImageUpload) -> ApiCall {
    override fun invoke(upload: IdProfileImageUpload): ApiCall {
        val result = store.fetchImageStatus(upload.imageId)
        pollProcess.element = result
        return result
    }
}
