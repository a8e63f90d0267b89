/*
 * Onboarding page where the user types a nickname that is trimmed, checked against remote-config
 * rules and sent to the profile repository. Every edit reruns validateNickname, which stores the
 * trimmed text and validation result that the continue button's click handler reads later.
 * Submitting sets a flag that disables the button until onAttach clears it when a dialog attaches.
 * Views are found through a per-fragment cache that is emptied when the tab is deselected or the
 * view is destroyed.
 */
package app.friends

import account.linking.ApiException
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import app.ui.util.RemoteConfigValues
import app.ui.util.scrollToViewAboveKeyboard
import app.ui.util.setButtonEnabledAlpha
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.H
import io.sentry.android.ndk.l
import io.sentry.android.ndk.n
import java.lang.ref.WeakReference

class NicknameFragment : OnboardingBaseFragment(), DialogAttachListener {

    /**
     * Set only by inGameNameFallback and null until then; the click handler refuses to submit a
     * nickname equal to it.
     */
    var inGameNickname: String? = null

    /**
     * Fills the field only while the trimmed nickname is empty, so text the user already typed is
     * never overwritten. It then revalidates so the button state matches the new text.
     */
    private val prefillNickname: PrefillNicknameAction = { fragment, nickname ->
        if (fragment.nickname.isEmpty()) {
            fragment.getViewById<EditText>(R.id.nickname_edit_text)?.run {
                setText(nickname)
                fragment.validateNickname()
            }
        }
    }

    /**
     * The exception is ignored. A non-blank game account name is remembered so it can't be
     * submitted, and the invalid in-game name message is shown. A blank name leaves inGameNickname
     * as it was.
     */
    private val inGameNameFallback: InGameNameFallback = { fragment, _ ->
        val gameName = SupercellId.sharedServices.gameAccount.gameAccountNickname.trim()
        if (gameName.isNotEmpty()) {
            fragment.inGameNickname = gameName
            l(fragment)?.showErrorMessage("invalid_ingame_profile_name", null)
        }
    }

    /**
     * Advances to the next page before looking at warnings. Only the first warning in the response
     * is shown, and any others are dropped.
     */
    private val submitSuccess: SubmitSuccessHandler = { fragment, response ->
        fragment.getOnboardingFlowFragment()?.goToNextPage()
        val warning = response.warnings.firstOrNull()
        if (warning != null) {
            l(fragment)?.showErrorMessage(warning, null)
        }
    }

    private val submitError: SubmitErrorHandler = { fragment, exception ->
        l(fragment)?.showError(exception, null)
    }

    /**
     * Created lazily on the first lookup; onTabDeselected clears it rather than setting it to
     * null.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Returns the cached view for the id, or else searches the current view and caches only hits,
     * so an id that isn't found is searched again next time. Returns null before the view exists.
     * The cast is unchecked, so asking for the same id with another type fails only where the
     * result is used.
     */
    fun <T: View> getViewById(id: Int): T? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        val cached = cache[id]
        if (cached != null) {
            @Suppress("UNCHECKED_CAST")
            return cached as T
        }

        val view = view ?: return null
        view.findViewById<T>(id)?.also {
            cache[id] = it
            return it
        }
        return null
    }

    override fun onTabSelected() {
        getOnboardingFlowFragment()?.profileFlow?.H(this, prefillNickname, inGameNameFallback)
    }

    override fun onTabDeselected() {
        viewCache?.clear()
    }

    var nickname = ""
    var validatedProfile: ApiException? = null
    var submitting = false

    /**
     * Alpha is driven by validatedProfile, while clickability depends only on submitting. During a
     * request the button ignores taps whatever the validation state.
     */
    fun updateContinueButton() {
        getViewById<WidthAdjustingMultilineButton>(R.id.nickname_continue_button)?.apply {
            setButtonEnabledAlpha(validatedProfile != null)
        }
        getViewById<View>(R.id.nickname_continue_button)?.apply {
            isEnabled = !submitting
        }
    }

    fun validateNickname() {
        // The !! throws if the edit text can't be found, so this must only run while the view
        // exists. For example, input "  Ann " is stored as "Ann".
        nickname = getViewById<EditText>(R.id.nickname_edit_text)!!
            .text.toString()
            .trim()
        validatedProfile = RemoteConfigValues.validateName(nickname)
        updateContinueButton()
    }

    // region View lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_onboarding_nickname_page, container, false)
    }

    override fun onDestroyView() {
        l(this)?.removeListener(this)
        super.onDestroyView()
        // Runs after super so cached views of the destroyed hierarchy are dropped; otherwise a
        // recreated view would get stale views back from the cache.
        onTabDeselected()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeListener in onDestroyView, so this registration lasts only as long as
        // the view.
        l(this)?.addListener(this)

        // Set edit text max length constraint
        RemoteConfigValues.MAX_NAME_LENGTH?.toInt()?.let { max ->
            getViewById<EditText>(R.id.nickname_edit_text)?.run {
                // Appends to the existing filters instead of replacing them. With no
                // MAX_NAME_LENGTH, no limit is added.
                filters += InputFilter.LengthFilter(max)
            }
        }

        // Validate the initial text and update the button state
        validateNickname()

        getViewById<WidthAdjustingMultilineButton>(R.id.nickname_continue_button)?.apply {
            setOnClickListener {
                // Checks run in order: a validation error is shown as it is, then a name equal to
                // the in-game name is rejected, and only otherwise is the trimmed nickname sent.
                val validationError = validatedProfile
                if (validationError != null) {
                    l(this@NicknameFragment)?.showError(validationError, null)
                } else if (nickname == inGameNickname) {
                    l(this@NicknameFragment)?.showErrorMessage("invalid_ingame_profile_name", null)
                } else {
                    // Set before the request so the button is disabled and a second tap can't send
                    // the request again.
                    submitting = true
                    updateContinueButton()
                    SupercellId.sharedServices.profileRepository.updateProfile(name = nickname)
                        .H(this@NicknameFragment, submitSuccess, submitError)
                }
            }
        }

        // Revalidate and scroll to keyboard when focused
        getViewById<EditText>(R.id.nickname_edit_text)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) = validateNickname()
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    getViewById<ScrollView>(R.id.nickname_scrollview)?.let {
                        it.scrollToViewAboveKeyboard(view)
                    }
                } else {
                    // Deferred with post so it runs after the focus change has finished.
                    view.post {
                        l(this@NicknameFragment)?.let { n(it) }
                    }
                }
            }
        }

        // Link to fair play guidelines text
        getViewById<TextView>(R.id.fair_play_text_view)?.apply {
            movementMethod = LinkMovementMethod.getInstance()
        }?.setLinksClickable(true)
        // Weak reference so the shared localization listeners don't keep the fragment alive. If
        // the fragment is gone, the text update is skipped.
        val reference = WeakReference(this)
        // The text is set only once both strings have arrived, the link first. The whole text
        // becomes one URLSpan running from 0 to its length.
        SupercellId.sharedServices.localization.addListener("onboarding_sfp_guidelines_link") { url ->
            SupercellId.sharedServices.localization.addListener("onboarding_sfp_guidelines_text") { text ->
                reference.get()?.getViewById<TextView>(R.id.fair_play_text_view)?.apply {
                    val spannable = SpannableString(text)
                    val urlSpan = URLSpan(url)
                    spannable.setSpan(urlSpan, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setText(spannable)
                }
            }
        }
    }
    // endregion

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Runs when a dialog attaches. Clearing submitting here is the only way the button becomes
     * clickable again after a submit.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        submitting = false
        updateContinueButton()
    }
}
