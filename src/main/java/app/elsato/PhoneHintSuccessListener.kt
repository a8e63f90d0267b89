/*
 * Launches the phone hint picker by casting the Play services result to a PendingIntent and
 * starting its IntentSender through the fragment's phoneHintLauncher, ignoring launch failures
 * because the hint is optional.
 */
package app.elsato

import android.app.PendingIntent
import androidx.activity.result.IntentSenderRequest

import com.google.android.gms.tasks.OnSuccessListener

class PhoneHintSuccessListener<TResult>(private val fragment: EnableElsaToPhoneFragment) :
    OnSuccessListener<TResult> {
    override fun onSuccess(o: TResult) {
        val intentResult = o as PendingIntent
        try {
            fragment.phoneHintLauncher.launch(
                IntentSenderRequest.Builder(intentResult.intentSender).build()
            )
        } catch (e: Exception) {
            // The phone number hint is optional
        }
    }
}
