package regions

import app.ui.util.RemoteConfigKey
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sellerex.id.SupercellId

/** The regions an SMS PIN can be sent to: those of the remote configuration that libphonenumber knows. */
object SmsRegions {
    fun all(): List<String> =
        SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.SMS_REGIONS)
            ?.let { PhoneNumberUtil.getInstance().supportedRegions.intersect(it).toList() } ?: emptyList()
}
