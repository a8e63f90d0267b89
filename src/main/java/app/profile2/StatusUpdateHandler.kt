/*
 * Turns an image status into a Channel and records it in statusRef: settled statuses are wrapped
 * at once, while pending ones start a call built from the refresh rate and a StateLoader, with
 * cancellation routed through CancelHandler.
 */
package app.profile2

import app.id.model.IdProfileImageStatus
import app.ui.util.RemoteConfigKey
import app.util.CommonUtils
import com.sellerex.id.SupercellId
import coroutines.ApiCall
import coroutines.Channel
import coroutines.CoroutineJob
import io.sentry.android.ndk.a_2
import kotlin.jvm.internal.Ref.ObjectRef

internal class StatusUpdateHandler(
    val owner: ProfileRepository,
    val statusKey: String,
    val statusRef: ObjectRef<Channel?>
) : Function1<IdProfileImageStatus, Channel> {

    override fun invoke(status: IdProfileImageStatus): Channel {
        // Only SUBMITTED with processing NONE or IN_REVIEW reaches the else branch; SUBMITTED with
        // any other processing status, or any other action status, is wrapped directly.
        val deferred = if (status.actionStatus != "SUBMITTED" || (status.processingStatus != "NONE" && status.processingStatus != "IN_REVIEW")) {
            CommonUtils.createHolder(status)
        } else {
            val jobRef = ObjectRef<CoroutineJob?>()
            jobRef.element = null;
            val refreshRate =
                SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.UPLOAD_STATUS_REFRESH_RATE)
                    ?: 1000L
            val call: ApiCall = a_2.N(
                a_2.z(refreshRate),
                StateLoader(this, jobRef)
            )
            a_2.A(call, CancelHandler(jobRef))
            call
        }
        statusRef.element = deferred
        return deferred
    }

}
