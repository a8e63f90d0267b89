/*
 * Drop-down dialog of profile actions (show QR code, share link, report name, report image) placed
 * under an anchor rectangle on screen. onViewCreated reads all of its data from the arguments
 * bundle and hides each option whose data is missing, along with any separator that would no
 * longer sit between two visible rows. It then wires the click handlers and, once layout is done,
 * moves the container below the anchor and springs it up from 0.7 scale. The report options open a
 * destructive ConfirmationDialog whose OK callback sends a report request, and dismissal shrinks
 * the container back to 0.7.
 */
package app.friends2

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount
import account.linking.ResponseCheckRef
import account.linking.TrueResultPredicate
import app.ui.util.CompoundDrawableUtil
import app.ui.util.afterLaidOut
import app.ui.util.frameOnScreen
import app.ui.util.relayout
import dialogs.BaseDialogFragment
import dialogs.ConfirmationDialog
import dialogs.QrCodeDialog
import interpolators.Interpolators
import display.Density
import analytics.Analytics
import io.sentry.android.ndk.a_2
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_report_drop_down.*

class ProfileActionsDropDown : BaseDialogFragment() {
    // Always true, so a tap on the root view itself starts the dismiss animation.
    private val clickToDismiss: Boolean = true
    // 70 ms, also used as the duration of the shrink animation in animateDismiss.
    override val hideDuration: Long = 70

    // Runs the base dismissal first, then shrinks the container toward 0.7 scale with
    // deceleration; if dialogContainer is null, no scale animation runs.
    override fun animateDismiss() {
        super.animateDismiss()

        dialogContainer?.animate()?.apply {
            setDuration(this@ProfileActionsDropDown.hideDuration)
            setInterpolator(Interpolators.DECELERATE)
            scaleX(0.7f)
            scaleY(0.7f)
            start()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the theme is in place before the dialog and its view are created.
        setStyle(STYLE_NORMAL, R.style.SupercellIdInfoDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_drop_down, container, false)
    }

    override fun onViewCreated(viewParent: View, savedInstanceState: Bundle?) {
        if (clickToDismiss) {
            viewParent.setOnClickListener { animateDismiss() }
        }
        
        // A missing rect falls back to an empty Rect at the origin, so the positioning below pulls
        // the container's center to x 0 and its top toward y 15 * Density.scale.
        val rect = arguments?.getParcelable<Rect>("rect") ?: Rect()
        val account = arguments?.getParcelable<IdSocialAccount>("account")
        // Null when no account was passed, which hides both report options.
        val accountScid = account?.scid
        val name = arguments?.getString("name")
        val imageUrl = arguments?.getString("imageUrl")
        val qrCodeUrl = arguments?.getString("qrCodeUrl")
        val universalLink = arguments?.getString("universalLink")

        button_show_qr_code_title?.let {
            // Each icon is 25 times Density.scale on a side before roundToInt; at scale 3 that is 75.
            CompoundDrawableUtil.loadCompoundDrawable(it, "AccountIcon.png", Rect(0, 0, (Density.scale * 25).roundToInt(), (25 * Density.scale).roundToInt()))
        }
        button_share_link_title?.let {
            CompoundDrawableUtil.loadCompoundDrawable(it, "ui_icon_share.png", Rect(0, 0, (Density.scale * 25).roundToInt(), (25 * Density.scale).roundToInt()))
        }
        button_report_name_title?.let {
            CompoundDrawableUtil.loadCompoundDrawable(it, "ui_icon_report_name.png", Rect(0, 0, (Density.scale * 25).roundToInt(), (25 * Density.scale).roundToInt()))
        }
        button_report_image_title?.let {
            CompoundDrawableUtil.loadCompoundDrawable(it, "ui_icon_report_image.png", Rect(0, 0, (Density.scale * 25).roundToInt(), (25 * Density.scale).roundToInt()))
        }

        // True when the corresponding report option cannot be offered and is hidden.
        val isNameReported =  accountScid == null || name == null
        val isImageReported = accountScid == null || imageUrl == null

        button_show_qr_code?.visibility = if (qrCodeUrl == null) View.GONE else View.VISIBLE
        // Shown only when the QR row is visible and at least one row follows it. For example,
        // qrCodeUrl and name set, with universalLink and imageUrl null and a scid present, makes
        // isNameReported false, so the separator shows.
        separator_1?.visibility = if (qrCodeUrl == null || (universalLink == null && isNameReported && isImageReported)) View.GONE else View.VISIBLE

        button_share_link?.visibility = if (universalLink == null) View.GONE else View.VISIBLE
        // Needs the share row plus at least one report row below it.
        separator_2?.visibility = if (universalLink == null || (isNameReported && isImageReported)) View.GONE else View.VISIBLE

        button_report_name?.visibility = if (isNameReported) View.GONE else View.VISIBLE
        // Sits between the two report rows, so both must be visible.
        separator_3?.visibility = if (isNameReported || isImageReported) View.GONE else View.VISIBLE

        button_report_image?.visibility = if (isImageReported) View.GONE else View.VISIBLE

        // This handler re-checks qrCodeUrl and, unlike the share handler, does not dismiss the
        // drop-down.
        button_show_qr_code?.setOnClickListener {
            Analytics.track(SupercellId.sharedServices.analyticsService, "Public Profile - Profile Actions Drop Down", "click")
            if (qrCodeUrl != null) {
                val activity = a_2.l(this)
                if (activity != null) {
                    val dialog = QrCodeDialog()
                    // Reuses the new dialog's arguments bundle if it already has one, so existing
                    // entries are kept.
                    val dialogArguments = dialog.arguments ?: Bundle()
                    dialogArguments.putParcelable("account", account)
                    dialogArguments.putString("name", name)
                    dialogArguments.putString("qrCodeUrl", qrCodeUrl)
                    dialog.arguments = dialogArguments
                    activity.showDialog(dialog, "popupDialog")
                }
            }
        }

        button_share_link?.setOnClickListener {
            Analytics.track(SupercellId.sharedServices.analyticsService, "Public Profile - Profile Actions Drop Down", "click")
            
            val activity = a_2.l(this)
            if (activity != null) {
                val callingActivity = activity.componentName
                val shareIntent = Intent().setAction(Intent.ACTION_SEND)
                // The calling package and activity go under both the androidx and the older
                // support-library key names, so a receiver reading either set finds them.
                shareIntent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.packageName)
                shareIntent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.packageName)
                shareIntent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingActivity)
                shareIntent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingActivity)
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                shareIntent.type = "text/plain"

                // Falls back to an empty chooser title when the localization lookup returns null.
                val chooserTitle = SupercellId.sharedServices.localizationManager.getString("account_friend_profile_dropdown_share_link") ?: ""

                // universalLink may be null here; the cast to CharSequence? picks the CharSequence
                // overload of putExtra.
                shareIntent.putExtra(Intent.EXTRA_TEXT, universalLink as CharSequence?)

                if (Intent.ACTION_SEND_MULTIPLE == shareIntent.action) {
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.removeExtra(Intent.EXTRA_STREAM)
                }

                activity.startActivity(Intent.createChooser(shareIntent, chooserTitle))
            }

            // The share handler always dismisses, even when a_2.l returned null and no chooser was
            // started.
            animateDismiss()
        }

        // The listeners receive the nullable values and check them themselves before showing
        // anything.
        button_report_name?.setOnClickListener(ReportNameClickListener(this, accountScid, name))
        button_report_image?.setOnClickListener(ReportImageClickListener(this, accountScid, imageUrl))
        
        // Alpha 0 keeps the container invisible until it has been positioned and scaled.
        dialogContainer.also {
            it.alpha = 0f
            // Once laid out, place the container just below the anchor rect and spring it in.
            it.afterLaidOut {
                // If the fragment was detached before layout finished, positioning is skipped and
                // the container stays invisible.
                if (!isAdded) {
                    return@afterLaidOut
                }

                (it.layoutParams as? FrameLayout.LayoutParams)?.apply {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                }

                // Re-laying out the parent after changing gravity makes frameOnScreen report the
                // new position before the translations are computed from it.
                viewParent.relayout()

                // With the pivot at top center, the scale spring grows the panel downward from its
                // top edge.
                it.pivotX = it.width * 0.5f
                it.pivotY = 0f
                it.translationX = rect.exactCenterX() - it.frameOnScreen.exactCenterX()
                // Example: anchor bottom 300, container top 100 after relayout, scale 2 gives 30 +
                // 200 = 230, putting the top at 330, 30 px below the anchor.
                it.translationY = 15 * Density.scale + (rect.bottom - it.frameOnScreen.top)
                it.scaleX = 0.7f
                it.scaleY = 0.7f

                // Both SpringAnimation setups use the same 0.5 and 600 values and start from the 0.7 scale set
                // above.
                SpringAnimation(it, DynamicAnimation.SCALE_X, 1f).apply {
                    spring.setDampingRatio(0.5f)
                    spring.setStiffness(600f)
                    start()
                }

                SpringAnimation(it, DynamicAnimation.SCALE_Y, 1f).apply {
                    spring.setDampingRatio(0.5f)
                    spring.setStiffness(600f)
                    start()
                }

                // Opacity jumps straight to 1; only the scale is animated.
                it.alpha = 1f
            }
        }
    }

    // Holds the scid and name so its dialog callback can read them later. A click does nothing
    // unless both are present, and it then shows a destructive confirmation whose title is given
    // the name through titleStringPair.
    class ReportNameClickListener(private val dropDown: ProfileActionsDropDown, private val scid: String?, private val name: String?) : View.OnClickListener {
        override fun onClick(v: View) {
            if (scid != null && name != null) {
                Analytics.track(SupercellId.sharedServices.analyticsService, "Public Profile - Profile Actions Drop Down", "click")
                val activity = a_2.l(dropDown)
                if (activity != null) {
                    val dialog = ConfirmationDialog.Builder(
                            titleKey = "account_friend_profile_report_dialog_title",
                            okButtonKey = "account_friend_profile_report_dialog_ok",
                            cancelButtonKey = "account_friend_profile_report_dialog_cancel"
                    ).apply {
                        titleStringPair = "name" to name
                        destructive = true
                    }.build().apply {
                        onOkClick = ReportNameDialogCallback(this@ReportNameClickListener)
                    }
                    activity.showDialog(dialog, "popupDialog")
                }
            }
        }

        /**
         * The !! reads rely on onClick having checked both values before the dialog was built;
         * they are vals, so they cannot have become null since.
         */
        class ReportNameDialogCallback(private val clickListener: ReportNameClickListener) : (ConfirmationDialog) -> Unit {
            override fun invoke(dialog: ConfirmationDialog) {
                val profileApi = SupercellId.sharedServices.profileApi
                val scid = clickListener.scid!!
                val name = clickListener.name!!
                // The report request, carrying the scid and name, is passed through a_2.M twice,
                // first with ResponseCheckRef and then with TrueResultPredicate; the final result
                // is not kept.
                a_2.M(
                        a_2.M(
                                profileApi.request("profile.report", mapOf("scid" to scid, "name" to name)),
                                ResponseCheckRef(profileApi)
                        ),
                        TrueResultPredicate
                )
                Analytics.track(SupercellId.sharedServices.analyticsService, "Public Profile - Report Name Dialog", "click")
            }
        }
    }

    // Same flow as the name report, but the title gets no string pair and the request sends the
    // image URL under "imageURL".
    class ReportImageClickListener(private val dropDown: ProfileActionsDropDown, private val scid: String?, private val imageUrl: String?) : View.OnClickListener {
        override fun onClick(v: View) {
            if (scid != null && imageUrl != null) {
                Analytics.track(SupercellId.sharedServices.analyticsService, "Public Profile - Profile Actions Drop Down", "click")
                val activity = a_2.l(dropDown)
                if (activity != null) {
                    val dialog = ConfirmationDialog.Builder(
                            titleKey = "account_friend_profile_report_image_dialog_title",
                            okButtonKey = "account_friend_profile_report_image_dialog_ok",
                            cancelButtonKey = "account_friend_profile_report_image_dialog_cancel"
                    ).apply {
                        destructive = true
                    }.build().apply {
                        onOkClick = ReportImageDialogCallback(this@ReportImageClickListener)
                    }
                    activity.showDialog(dialog, "popupDialog")
                }
            }
        }

        /**
         * As with the name callback, the !! reads depend on the non-null check done in onClick
         * before the dialog existed.
         */
        class ReportImageDialogCallback(private val clickListener: ReportImageClickListener) : (ConfirmationDialog) -> Unit {
            override fun invoke(dialog: ConfirmationDialog) {
                val profileApi = SupercellId.sharedServices.profileApi
                val scid = clickListener.scid!!
                val imageUrl = clickListener.imageUrl!!
                a_2.M(
                        a_2.M(
                                profileApi.request("profile-image.report", mapOf("scid" to scid, "imageURL" to imageUrl)),
                                ResponseCheckRef(profileApi)
                        ),
                        TrueResultPredicate
                )
                Analytics.track(SupercellId.sharedServices.analyticsService, "Public Profile - Report Image Dialog", "click")
            }
        }
    }
}
