/*
 * Runs the phone-number step of the enable flow. On view creation it picks a start region from the
 * SIM, the device locale, remote config or "US", and revalidates and reformats the number field
 * with libphonenumber on every edit, keeping the region label and flag in step.
 * validatePhoneNumber writes regionCode, parsedNumber, regionSupported and isValid, and the
 * positive button reads them to start SMS listening and pin authentication. An optional phone hint
 * flows from onReset through PhoneHintSuccessListener into phoneHintLauncher, which fills the
 * field. Views are looked up through a per-id cache that is cleared in onDestroyView.
 */
package app.elsato

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.g_2

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.util.Locale

import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import dialogs.InfoDialogFragment
import dialogs.RegionListDialogFragment
import display.Density
import utils.BitmapUtils
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import regions.SmsRegions
import app.sound.SoundPlayer
import app.ui.util.RemoteConfigKey
import app.ui.util.frameOnScreen
import app.ui.util.ViewExtensions.scrollToViewAboveKeyboard
import app.ui.util.setButtonEnabledAlpha

class EnableElsaToPhoneFragment : EnableElsaToBaseFragment(), DialogAttachListener,
    RegionListDialogFragment.RegionSelectedListener {

    companion object {
        const val defaultFlag = 0
    }

    override fun getTitleResId(): Int? = 1

    val logTag: String = EnableElsaToPhoneFragment::class.java.simpleName

    /**
     * ISO region used as the default when parsing input. onViewCreated replaces this start value
     * through onRegionSelected, and validatePhoneNumber overwrites it when the typed number
     * belongs to another supported region.
     */
    private var regionCode: String = "us"
    /**
     * Result of the last parse, or null when parsing failed. The positive button reads it instead
     * of parsing again.
     */
    private var parsedNumber: PhoneNumber? = null
    /**
     * This flag and isValid are snapshots from the last validatePhoneNumber run, so they stay
     * current only while every text or region change goes through that method.
     */
    private var regionSupported: Boolean = true
    private var isValid: Boolean = false

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    /**
     * Asks for a phone number hint only when Play services report SUCCESS. The success listener
     * launches the returned intent through phoneHintLauncher, and failures are ignored.
     */
    override fun onReset() {
        context?.let { context ->
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                val signInClient = Identity.getSignInClient(context)
                signInClient
                    .getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest.builder().build())
                    .addOnSuccessListener(PhoneHintSuccessListener(this))
                    .addOnFailureListener(PhoneHintFailureListener(this))
            }
        }
    }

    /**
     * Registered as a property initializer so the registration happens while the fragment is being
     * created, which the Activity Result API requires. Any exception, such as a cancelled picker
     * with no data, is swallowed.
     */
    val phoneHintLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        try {
            val phoneNumber = Identity.getSignInClient(requireContext()).getPhoneNumberFromIntent(result.data)
            (findCachedView(R.id.phoneEditText) as EditText?)?.apply {
                setText(phoneNumber)
                validatePhoneNumber()
            }
        } catch (e: Exception) {
            // The phone number hint is optional
        }
    }

    /**
     * Created lazily on first lookup. Only non-null results are stored, so an id that is not found
     * is searched again on every call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the cached view for the id, or else searches the current fragment view and caches
     * the hit. Returns null before the view exists or when the id is absent.
     */
    fun findCachedView(i: Int): View? {
        val hashMap = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return hashMap[i] ?: run {
            view?.findViewById<View?>(i)?.also {
                hashMap[i] = it
            }
        }
    }

    /**
     * Must run when the view is destroyed, or a recreated view would get views from the old
     * hierarchy.
     */
    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * Sets the label to "+" and the calling code, e.g. "US" gives "+1". The flag image loads
     * asynchronously, so the callback looks the views up again and checks context because the
     * fragment may be detached by then.
     */
    private fun updateRegionFlag() {
        findCachedView(R.id.region_code)?.let { view ->
            (view as TextView).text = "+${PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode)}"
        }
        SupercellId.sharedServices.assets.loadAsset("regionFlags.png") { asset, _ ->
            findCachedView(R.id.region_flag)?.let { view ->
                view as ImageView
                view.setImageDrawable(BitmapUtils.flagDrawable(regionCode, asset, resources))
            }

            context?.let { context ->
                findCachedView(R.id.region_flag)?.let { view ->
                    view as ImageView
                    g_2.d(
                        view,
                        context.getColor(R.color.blackTranslucent11),
                        3 * Density.value,
                        2 * Density.value,
                        3 * Density.value,
                        null,
                        16
                    )
                }
            }
        }
    }

    /**
     * Parses the field against regionCode, with a parse failure leaving number null. A number
     * counts as valid only when libphonenumber accepts it and its region is listed in SmsRegions.
     * It then pops the check mark, adopts the number's region, reformats the text and stores the
     * results.
     */
    private fun validatePhoneNumber() {
        val edit = findCachedView(R.id.phoneEditText) as EditText
        val phoneNumberString = edit.text.toString()

        var number: PhoneNumber? = null
        try {
            number = PhoneNumberUtil.getInstance().parseAndKeepRawInput(phoneNumberString, regionCode)
        } catch (e: NumberParseException) {
        }

        // Null when the parse failed; libphonenumber may also return null for a number it cannot
        // place.
        val region = number?.let { PhoneNumberUtil.getInstance().getRegionCodeForNumber(it) }

        val validRegion = region != null && SmsRegions.all().any { it == region }
        val validNumber: Boolean =
            (number?.let { PhoneNumberUtil.getInstance().isValidNumber(it) } ?: false) && validRegion

        // Pop the check mark in when it appears
        if ((findCachedView(R.id.validImageView) as ImageView).visibility == View.GONE && validNumber) {
            // Scale starts at zero so the mark grows in. This runs only when the mark was GONE, so
            // the animation does not replay on every keystroke.
            findCachedView(R.id.validImageView)!!.apply {
                scaleX = 0f
                scaleY = 0f
            }
            findCachedView(R.id.validImageView)!!.animate().scaleX(1f).scaleY(1f)
                .setDuration(300).interpolator = Interpolators.ANTICIPATE_OVERSHOOT
            findCachedView(R.id.validImageView)!!.animate().start()
        }

        // Follows the region of the typed number, e.g. "+44 …" while US is selected switches
        // regionCode to GB and redraws the flag.
        if (validRegion) {
            val r = number?.let { PhoneNumberUtil.getInstance().getRegionCodeForNumber(it) }
            if (r != null && r != regionCode) {
                regionCode = r
                updateRegionFlag()
            }
        }

        // Drops the "+<code> " prefix because the code is shown in its own label, e.g. "+1
        // 201-555-0123" becomes "201-555-0123". The text is reset only when it differs, because
        // setText fires the watcher, which calls this method again. The cursor is moved to the
        // end.
        if (validNumber) {
            val formattedNumber = number?.let { number ->
                val e = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                val prefix = "+${number.countryCode} "
                when {
                    e.startsWith(prefix) -> e.substring(prefix.length)
                    else -> e
                }
            } ?: ""
            if (formattedNumber != phoneNumberString) {
                (findCachedView(R.id.phoneEditText) as EditText).setText(formattedNumber)
                (findCachedView(R.id.phoneEditText) as EditText).setSelection(formattedNumber.length)
            }
        }
        (findCachedView(R.id.validImageView) as ImageView).visibility = if (validNumber) View.VISIBLE else View.GONE
        (findCachedView(R.id.positive_button) as WidthAdjustingMultilineButton).setButtonEnabledAlpha(!validNumber)
        // Read later by the positive button handler.
        regionSupported = validRegion
        isValid = validNumber
        parsedNumber = number
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_enable_account_protection_enter_phone_page, container, false)
    }

    /**
     * Undoes the listener registration made in onViewCreated and drops the cached views of this
     * view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        a_2.l(this)?.removeListener(this)
        clearFindViewByIdCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        a_2.l(this)?.addListener(this)

        // Uses the uppercased SIM country when it is in SmsRegions. The locale country is tried
        // only when the SIM country is empty, so a non-empty unsupported SIM country gives null.
        val defaultRegionCode = (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simCountryIso?.uppercase(Locale.ENGLISH)?.let { regionCode ->
            if (regionCode.isNotEmpty()) {
                SmsRegions.all().firstOrNull { it == regionCode }
            } else {
                Locale.getDefault().country.let { locale ->
                    SmsRegions.all().firstOrNull { it == locale }
                }
            }
        }

        // Fallback order: detected region, then the first remote-config region that libphonenumber
        // also supports, then "US".
        onRegionSelected(defaultRegionCode ?: SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.SMS_REGIONS).let {
            if (it.isNullOrEmpty()) {
                emptyList()
            } else {
                PhoneNumberUtil.getInstance().supportedRegions.intersect(it).toList()
            }
        }.firstOrNull() ?: "US")

        // Removes any dialog under the same tag before showing a new one, so only one region list
        // exists. It passes the detected region, the current selection and the fragment view size.
        findCachedView(R.id.phoneRegionButton)!!.setOnClickListener {
            // Show region selection dialog
            val width = view.width
            val height = view.height
            childFragmentManager.beginTransaction().also { transaction ->
                childFragmentManager.findFragmentByTag("regionListDialog")?.let {
                    transaction.remove(it)
                }
                SupercellId.sharedServices.sounds.play(SoundPlayer.SoundEffect.BUTTON_01)
                val selectedRegion = regionCode
                val dialog = RegionListDialogFragment()
                dialog.arguments = Bundle().apply {
                    putString("currentRegion", defaultRegionCode)
                    putString("selectedRegion", selectedRegion)
                    putInt("width", width)
                    putInt("height", height)
                }
                dialog.show(transaction, "regionListDialog")
            }
        }
        // The handler plays its own sound, so the system click sound is turned off.
        findCachedView(R.id.phoneRegionButton)!!.isSoundEffectsEnabled = false

        // Show specified phone number
        findCachedView(R.id.phoneEditText)!!.apply {
            (this as EditText).setText(accountDetails?.phone)
            // Called directly because the text watcher is attached only below.
            validatePhoneNumber()
        }

        // Revalidate and reformat on every edit
        (findCachedView(R.id.phoneEditText) as EditText).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Format phone string
                    validatePhoneNumber()
                }
            })

        // Keep the field visible while editing and hide the keyboard when focus leaves it
        (findCachedView(R.id.phoneEditText) as EditText).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Scrolls the field above the keyboard when it gains focus.
                scrollToViewAboveKeyboard(findCachedView(R.id.scroll_view) as ScrollView, view)
            } else {
                // Posted so the keyboard dismissal runs after the current focus change has been
                // handled.
                view.post(object : Runnable {
                    override fun run() {
                        enableFragment?.dismissKeyboard { it is EditText }
                    }
                })
            }
        }

        // Logs the click and shows an info dialog anchored to the button's on-screen frame.
        findCachedView(R.id.phoneInfoButton)!!.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Enable Account Protection Progress Step 3", "click")
            a_2.l(this)?.let { activity ->
                val rect = it.frameOnScreen
                val fragment = InfoDialogFragment.Factory.newInstance(
                    rect,
                    R.layout.fragment_enable_account_protection_enter_phone_page_info_dialog_content
                )
                activity.showDialog(fragment, "popupDialog")
            }
        }

        (findCachedView(R.id.negative_button) as WidthAdjustingMultilineButton).setOnClickListener {
            (findCachedView(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = false
            (findCachedView(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = false

            // Both buttons were disabled above to block repeated taps. The pending change is
            // cleared before leaving.
            SupercellId.clearPendingElsaToModification()
            a_2.l(this)?.popBackOrDismiss()
        }

        (findCachedView(R.id.positive_button) as WidthAdjustingMultilineButton).setOnClickListener {
            (findCachedView(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = false
            (findCachedView(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = false

            // Both buttons stay disabled until onAttach re-enables them when a dialog attaches.
            val phoneNumber = parsedNumber
            // Covers a failed parse as well as empty input.
            if (phoneNumber == null || phoneNumber.rawInput.isNullOrBlank()) {
                a_2.l(this)?.showErrorMessage("missing_required_data", null)
            } else {
                when {
                    !regionSupported -> {
                        a_2.l(this)?.showErrorMessage("region_not_supported", null)
                    }
                    // This error is chosen only for an invalid number of at most three national
                    // digits, e.g. "12". An invalid number in a supported region with more digits,
                    // e.g. "20155", goes on to the else branch.
                    !isValid && PhoneNumberUtil.getInstance().getNationalSignificantNumber(phoneNumber).length <= 3 -> {
                        a_2.l(this)?.showErrorMessage("invalid_phone_number", null)
                    }
                    else -> {
                        // E.164 has no spaces, e.g. "+12015550123".
                        val phone = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                        enableFragment?.let { enableFragment ->
                            enableFragment.setPinFromSms(null)

                            enableFragment.context?.let { context ->
                                enableFragment.context?.applicationContext?.registerReceiver(
                                    enableFragment.smsVerificationReceiver,
                                    IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                                    SmsRetriever.SEND_PERMISSION,
                                    null
                                ) // Start listening from sms
                                SmsRetriever.getClient(context).let { client ->
                                    client.startSmsUserConsent(null)
                                }
                            }
                        }

                        // Start phone number and pincode verification
                        a_2.H(
                            SupercellId.sharedServices.api.account.authApiClient.startPinAuthentication(
                                phone, "account/recoveryIdentifier.link", "PHONE"),
                            this@EnableElsaToPhoneFragment, SetEmailAction(phone), HandleErrorAction,
                            null)
                    }
                }
            }
        }
    }

    /**
     * Also used for the initial region. The region is stored and the flag redrawn before parsing,
     * so the check below compares against the new region.
     */
    override fun onRegionSelected(regionCode: String) {
        this.regionCode = regionCode
        updateRegionFlag()

        val editText = findCachedView(R.id.phoneEditText) as EditText
        val phoneNumberString = editText.text.toString()

        // Clear a number that belongs to another region
        var number: PhoneNumber? = null
        try {
            number = PhoneNumberUtil.getInstance().parseAndKeepRawInput(phoneNumberString, regionCode)
        } catch (e: NumberParseException) {
        }
        // A number whose region differs from the chosen one is cleared, e.g. "+44 …" after
        // choosing US. Clearing fires the watcher, and validation runs once more below.
        if (number != null && PhoneNumberUtil.getInstance().getRegionCodeForNumber(number) != regionCode) {
            editText.setText("")
        }

        validatePhoneNumber()
    }

    /**
     * Re-enables both buttons that a button tap disabled, once a dialog attaches.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        (findCachedView(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = true
        (findCachedView(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = true
    }
}
