/*
 * Popup for changing the nickname. It pre-fills the current nickname from its arguments, caps
 * input length from remote config, and keeps the continue button's look in step with whether the
 * text is a changed, valid name. Cancel reports NEGATIVE with a null name through callback, and a
 * valid changed name reports POSITIVE with the trimmed text. Each then dismisses with animation.
 * All wiring happens in onViewCreated against the inflated layout, so the edit text, both buttons
 * and the container IDs must exist in it.
 */
package app.profile

import analytics.Analytics
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.functional.TripleArgAction
import app.ui.util.RemoteConfigValues
import app.ui.util.setButtonEnabledAlpha
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.ButtonChoice
import io.sentry.android.ndk.a_2

class NicknameDialog : BaseDialogFragment() {

    /**
     * Receives the dialog, the chosen button and the new nickname, which is null for cancel. If it
     * is left null, the buttons only dismiss.
     */
    internal var callback: TripleArgAction<in NicknameDialog, in ButtonChoice, in String?, Unit>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_nickname_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A tap on the root that no child consumes, such as outside the dialog container,
        // dismisses without calling callback.
        view.setOnClickListener {
            animateDismiss()
        }

        RemoteConfigValues.MAX_NAME_LENGTH?.let { max ->
            requireView().findViewById<EditText>(R.id.nickname_edit_text).let { editText ->
                val lengthFilter = InputFilter.LengthFilter(max)
                // Appends to the existing filters rather than replacing them, so filters set in
                // the layout still apply. A null MAX_NAME_LENGTH leaves length uncapped.
                editText.filters += lengthFilter
            }
        }

        // If the argument is absent, currentNickname is null, so any valid text counts as a
        // change.
        val currentNickname = arguments?.getString(currentNicknameKey)
        currentNickname?.let { current ->
            requireView().findViewById<EditText>(R.id.nickname_edit_text).let { editText ->
                editText.setText(current)
                // Places the cursor after the pre-filled text so typing appends to it.
                editText.setSelection(editText.text.length)
            }
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).let { button ->
            button.setOnClickListener {
                Analytics.trackEvent(SupercellId.sharedServices.analytics, "Change nickname popup", "click")
                // Disabling before the callback keeps a second tap during the dismiss animation
                // from reporting NEGATIVE again.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).isEnabled =
                    false
                callback?.apply(this@NicknameDialog, ButtonChoice.NEGATIVE, null)
                animateDismiss()
            }
        }

        // The continue button is dimmed while the text is unchanged or not a valid nickname
        requireView().findViewById<EditText>(R.id.nickname_edit_text).let { editText ->
            val current = editText.text.toString()
            // The same condition is re-evaluated after every edit by the TextWatcher below.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).setButtonEnabledAlpha(
                current == currentNickname || RemoteConfigValues.validateName(current) != null
            )
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).let { button ->
            button.setOnClickListener {
                requireView().findViewById<EditText>(R.id.nickname_edit_text)
                    .let { editText ->
                        val newNickname = editText.text.toString().trim()
                        // Trimmed text equal to the current nickname does nothing: for current
                        // "Sam", entering "Sam " trims to "Sam", so there is no event, error or
                        // callback.
                        if (newNickname != currentNickname) {
                            Analytics.trackEvent(
                                SupercellId.sharedServices.analytics,
                                "Change nickname popup",
                                "click"
                            )
                            val nicknameError = RemoteConfigValues.validateName(newNickname)
                            if (nicknameError != null) {
                                // An invalid name keeps the dialog open with the error shown, and
                                // callback is not called.
                                a_2.l(this@NicknameDialog)?.showError(nicknameError, null)
                            } else {
                                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).apply {
                                    // Disabled before reporting POSITIVE so repeated taps cannot
                                    // send the nickname twice while the dialog animates out.
                                    isEnabled = false
                                    callback?.apply(
                                        this@NicknameDialog,
                                        ButtonChoice.POSITIVE,
                                        newNickname
                                    )
                                    animateDismiss()
                                }
                            }
                        }
                    }
            }
        }

        requireView().findViewById<EditText>(R.id.nickname_edit_text).let { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Trimming here matches the trim done on continue, so trailing spaces alone do
                    // not make the text look changed.
                    val nickname = s?.toString()?.trim()
                    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button)
                        .setButtonEnabledAlpha(
                            nickname == null || nickname == currentNickname || RemoteConfigValues.validateName(
                                nickname
                            ) != null
                        )
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                    Unit
            })
        }

        // The container starts at 80% scale and springs back to full size on both axes. A damping
        // ratio of 0.3 makes it overshoot and bounce.
        requireView().findViewById<LinearLayout>(R.id.dialog_container).apply {
            scaleX = 0.8f
            scaleY = 0.8f
        }.apply {
            SpringAnimation(this, DynamicAnimation.SCALE_X, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
            }.start()
            // Both axes use identical springs so the container keeps its proportions while
            // bouncing.
            SpringAnimation(this, DynamicAnimation.SCALE_Y, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
            }.start()
        }
    }

    companion object {
        /**
         * Argument key read in onViewCreated for the nickname shown when the dialog opens.
         */
        private val currentNicknameKey = "currentNicknameKey"
    }
}
