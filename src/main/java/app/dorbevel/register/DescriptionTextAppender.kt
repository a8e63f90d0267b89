/*
 * Appends text for one expression key: "game" becomes the localized instant game name, and any
 * other key is appended in bold.
 */
package app.dorbevel.register

import android.text.SpannableStringBuilder
import app.asset.bold
import com.sellerex.id.SupercellId

object DescriptionTextAppender : Function2<String, SpannableStringBuilder, Unit> {

    override fun invoke(key: String, builder: SpannableStringBuilder) {
        when(key) {
            "game" -> builder.append(SupercellId.sharedServices.config.getInstantGameLocalizedName())
            else -> builder.append(bold(key))
        }
    }
}
