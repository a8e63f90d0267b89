package app.elsato

import com.google.android.gms.tasks.OnFailureListener

class PhoneHintFailureListener(private val fragment: EnableElsaToPhoneFragment) :
    OnFailureListener {
    /**
     * If the hint fails, the user simply types the number.
     */
    override fun onFailure(e: Exception) {
        // The phone number hint is optional
    }
}
