/*
 * Runs an onboarding page where the player picks a profile picture. The picture is either a
 * built-in avatar (an encoded name plus gradient background, chosen from two horizontal lists) or
 * a custom image from the camera or gallery. onCreate seeds profileState from the onboarding
 * flow's stored avatar or a random one. currentImage holds any newer choice, and every reader
 * falls back to profileState when it is null. applyProfileImage turns a choice into the preview,
 * list selection and button visibility, while updateProfileImage records it. The continue button
 * sends the choice to the profile repository and stays disabled while submitting is true, until
 * onAttach resets it.
 */
package app.friends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.backStackEntry
import dialogs.BaseDialogFragment
import dialogs.ButtonChoice
import dialogs.ConfirmDialogFragment
import dialogs.DialogAttachListener
import app.backdrop.PathIconDrawable.IconFactory
import profileimage2.ProfileImageListener
import profileimage2.ProfileImagePicker
import app.ui.util.Avatar
import app.ui.util.AvatarBackground
import app.ui.util.CompoundDrawableUtil
import app.ui.util.RecyclerLayoutSetup
import app.ui.util.RemoteConfigKey
import app.ui.util.RemoteConfigValues
import app.ui.util.afterLaidOut
import app.util.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.view.AvatarEditView
import com.sellerex.id.view.MyAvatarEditView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import io.sentry.android.ndk.a_2
import profileimage.AvatarBackgroundAdapter
import profileimage.AvatarImageAdapter

class ProfileImageFragment :
    OnboardingBaseFragment(), DialogAttachListener, ProfileImageListener {

    /**
     * Starting avatar, set once in onCreate before any view exists. It is the fallback whenever
     * currentImage is null and is what cancelling a review restores.
     */
    lateinit var profileState: MyProfileImage.Avatar
    /**
     * Newest selection made on this page. It is null until the player picks something, and again
     * after an under-review upload is cancelled.
     */
    private var currentImage: MyProfileImage? = null
    /**
     * True from a continue click until onAttach runs. While it is set, updateContinueButton keeps
     * the button disabled so a second request is not started.
     */
    private var submitting = false
    private lateinit var avatarBackgroundAdapter: AvatarBackgroundAdapter
    private lateinit var avatarImageAdapter: AvatarImageAdapter
    private lateinit var avatarBackgroundsLayoutManager: LinearLayoutManager
    private lateinit var avatarImagesLayoutManager: LinearLayoutManager

    /**
     * Built on first use, which is the createGalleryLauncher call in onCreate. This fragment is
     * passed as both constructor arguments, including as its ProfileImageListener.
     */
    private val presenter: ProfileImagePicker by lazy {
        ProfileImagePicker(this, this)
    }

    override fun onTabSelected() {
        val sharedServices = SupercellId.sharedServices
        sharedServices.analytics
    }

    /**
     * The ALLOW_UPLOADING_PROFILE_IMAGES flag must be on first. A loaded profile with
     * hasDorbeVelAccountsConnected false then allows uploads outright. Every other case (no state,
     * no profile, or that field true) is decided by the YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED flag.
     */
    private fun canUploadCustomImage(): Boolean {
        if (!SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.ALLOW_UPLOADING_PROFILE_IMAGES)) {
            return false
        }

        val sharedServices = SupercellId.sharedServices
        val state = sharedServices.profileRepository.value
        if (state != null) {
            val profile = state.profile
            if (profile != null && !profile.hasDorbeVelAccountsConnected) {
                return true
            }
        }

        return SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED)
    }

    /**
     * Selects [background] in the background list and scrolls to it
     */
    private fun selectAvatarBackground(background: AvatarBackground?) {
        // indexOf compares with equals, so a null or unlisted background gives -1, which clears
        // the selection and skips the scroll.
        val position = RemoteConfigValues.getGradients().indexOf(background)
        avatarBackgroundAdapter.selectedPosition = position
        if (position != -1) {
            val listView = requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds)
            listView.afterLaidOut(RecyclerLayoutSetup(position, listView))
        }
    }

    /**
     * Selects the avatar [name] in the image list and scrolls to it
     */
    private fun selectAvatarImage(name: String?) {
        val position = RemoteConfigValues.getNames().indexOf(name)
        val previousSelectedIndex = avatarImageAdapter.selectedPosition
        avatarImageAdapter.selectedPosition = position
        // The old row is redrawn only if one was selected. For example, moving from index 2 to 5
        // redraws rows 2 and 5, so the old highlight disappears.
        if (previousSelectedIndex >= 0) {
            avatarImageAdapter.notifyItemChanged(previousSelectedIndex)
        }
        avatarImageAdapter.notifyItemChanged(position)

        if (position != -1) {
            val listView = requireView().findViewById<RecyclerView>(R.id.avatar_images)
            listView.afterLaidOut(RecyclerLayoutSetup(position, listView))
        }
    }

    /**
     * Records the choice and refreshes the continue button. If the replaced image was an upload
     * under review, the repository clears it by id, so switching to an avatar or another upload
     * discards the pending one. Passing null does the same and makes every reader fall back to
     * profileState.
     */
    fun updateProfileImage(profileImage: MyProfileImage?) {
        val previousImage = currentImage
        this.currentImage = profileImage
        updateContinueButton()

        if (previousImage is MyProfileImage.UnderReviewImage) {
            val sharedServices = SupercellId.sharedServices
            sharedServices.profileRepository.clearProfileImage(previousImage.id)
        }
    }

    /**
     * Only changes views and list selection, never currentImage, so callers pair it with
     * updateProfileImage when the choice itself changes. The cancel button is shown only for an
     * under-review image, and the upload button for the other three kinds; both also require
     * canUploadCustomImage. Any other subtype changes nothing.
     */
    fun applyProfileImage(profileImage: MyProfileImage) {
        // Previews rebuilt from a stored image do not animate.
        val direction = AvatarEditView.SlideDirection.NONE
        if (profileImage is MyProfileImage.UnderReviewImage) {
            requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button).visibility =
                if (canUploadCustomImage()) View.VISIBLE else View.GONE
            requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button).visibility =
                View.GONE

            applyImageLayout(profileImage.url, true)
        } else if (profileImage is MyProfileImage.Image) {
            requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button).visibility =
                View.GONE
            requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button).visibility =
                if (canUploadCustomImage()) View.VISIBLE else View.GONE

            applyImageLayout(profileImage.url, false)
        } else if (profileImage is MyProfileImage.Avatar) {
            requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button).visibility =
                View.GONE
            requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button).visibility =
                if (canUploadCustomImage()) View.VISIBLE else View.GONE

            // Avatar images are held as encoded text and parsed back into name and background
            // before they are shown and selected.
            val avatar = Avatar.parser.parse(profileImage.avatarImage)
            updateAvatarPreview(avatar.name, avatar.background, direction, direction)
            selectAvatarImage(avatar.name)
            selectAvatarBackground(avatar.background)
        } else if (profileImage is MyProfileImage.Empty) {
            requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button).visibility =
                View.GONE
            requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button).visibility =
                if (canUploadCustomImage()) View.VISIBLE else View.GONE

            val avatar = Avatar.parser.parse("")
            updateAvatarPreview(avatar.name, avatar.background, direction, direction)
            selectAvatarImage(avatar.name)
            selectAvatarBackground(avatar.background)
        }
    }

    /**
     * Shows the custom image and clears both list selections. The background list is always dimmed
     * and locked, because a gradient has no effect on a photo. The avatar list is locked only
     * while the upload is under review, so an approved image can still be swapped for an avatar.
     * The adapter callbacks check isLayoutSuppressed and ignore taps on a locked list.
     */
    private fun applyImageLayout(imageUrl: String, underReview: Boolean) {
        requireView().findViewById<MyAvatarEditView>(R.id.profile_image)
            .showCustomImage(imageUrl, underReview)
        selectAvatarImage(null)
        selectAvatarBackground(null)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).apply {
            requestLayout()
            alpha = 0.4f
            suppressLayout(true)
        }
        if (underReview) {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).apply {
                requestLayout()
                alpha = 0.4f
                suppressLayout(true)
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).apply {
                requestLayout()
                alpha = 1f
                suppressLayout(false)
            }
        }
    }

    /**
     * The enabled state depends only on submitting, not on which image is chosen.
     */
    private fun updateContinueButton() {
        val button = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)
        button.isEnabled = !submitting
    }

    /**
     * oldBackgroundSlideAnimation goes to showAvatar and newBackgroundSlideAnimation to
     * showBackgroundGradient. A background tap animates only the gradient; an avatar tap animates
     * only the avatar. A null name or background leaves that part of the preview unchanged. Both
     * lists are then unlocked at full opacity, undoing applyImageLayout.
     */
    private fun updateAvatarPreview(
        name: String?,
        background: AvatarBackground?,
        oldBackgroundSlideAnimation: AvatarEditView.SlideDirection,
        newBackgroundSlideAnimation: AvatarEditView.SlideDirection,
    ) {
        if (background != null) {
            requireView().findViewById<MyAvatarEditView>(R.id.profile_image).showBackgroundGradient(
                background.startColor,
                background.endColor,
                newBackgroundSlideAnimation
            )
        }

        if (name != null) {
            requireView().findViewById<MyAvatarEditView>(R.id.profile_image)
                .showAvatar(name, oldBackgroundSlideAnimation)
        }

        requireView().findViewById<RecyclerView>(R.id.avatar_images).apply {
            requestLayout()
            alpha = 1f
            suppressLayout(false)
        }

        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).apply {
            requestLayout()
            alpha = 1f
            suppressLayout(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching presenter here builds the lazy picker during onCreate, before any view or click
        // handler uses it.
        presenter.createGalleryLauncher()
        // A missing flow fragment, back-stack entry, profile or avatar text, or blank avatar text,
        // all leave profileImage null.
        var profileImage = getOnboardingFlowFragment()
            ?.let { it.backStackEntry as OnboardingFlowFragment.BackStackEntry? }
            ?.profile?.avatarImage?.takeUnless { it.isBlank() }

        // No usable avatar from the flow: pick a random one
        if (profileImage == null) {
            val names = RemoteConfigValues.getNames()
            val gradients = RemoteConfigValues.getGradients()
            // An empty remote name list falls back to "archer", and an empty gradient list to
            // Avatar.defaultBackground, so profileState always holds an encoded avatar.
            val name = names.randomOrNull() ?: "archer"
            val background = gradients.randomOrNull() ?: Avatar.defaultBackground
            profileImage = Avatar(name, background).encode()
        }
        profileState = MyProfileImage.Avatar(profileImage)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_profile_page, container, false)
    }

    override fun onDestroy() {
        // Unregister the picker from the hosting activity
        val picker = presenter
        // The picker is removed from the keyListeners of the object a_2.l returns for the picker's
        // fragment, only if it is registered there.
        val activity = a_2.l(picker.fragment)
        if (activity != null && activity.keyListeners.containsKey(picker)) {
            activity.keyListeners.remove(picker)
        }
        // Background running is switched off through SupercellId before the fragment finishes
        // destroying.
        SupercellId.setRunInBackgroundEnabled(false)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Paired with the addListener call in onViewCreated, so this registration lasts only as
        // long as the view.
        a_2.l(this)?.removeListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        a_2.l(this)?.addListener(this)

        val customImageButton = requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button)
        // Hidden at first; applyProfileImage at the end of onViewCreated sets the real visibility.
        customImageButton?.visibility = View.GONE
        customImageButton?.setOnClickListener {
            a_2.l(this@ProfileImageFragment)?.showDialog(ConfirmDialogFragment().apply {
                // A new dialog has no arguments, so a fresh Bundle receives the heading, text and
                // button keys, and both string-list keys are set to null.
                arguments = (arguments ?: Bundle()).apply {
                    putString("titleKey", "account_profile_wizard_cancel_review_heading")
                    putString("textKey", "account_profile_wizard_cancel_review_description")
                    putString("okButtonKey", "account_profile_wizard_cancel_review_btn_ok")
                    putString("cancelButtonKey", "account_profile_wizard_cancel_review_btn_cancel")
                    putStringArrayList("titleStringKey", null)
                    putStringArrayList("textStringKey", null)
                }
                resultCallback = { _: ConfirmDialogFragment, result: ButtonChoice ->
                    when (result) {
                        ButtonChoice.POSITIVE -> {
                            // Only a positive choice acts, and only while an under-review upload
                            // is still current. The preview returns to profileState, then
                            // updateProfileImage(null) clears the pending upload in the repository
                            // and makes the page use profileState again.
                            if (currentImage is MyProfileImage.UnderReviewImage) {
                                applyProfileImage(profileState)
                                updateProfileImage(null)
                            }
                        }
                        else -> Unit
                    }
                }
            }, "popupDialog")
        }

        val uploadCustomImageButton = requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button)
        // Set here as well; applyProfileImage later sets it again from the image kind.
        uploadCustomImageButton?.visibility = if (canUploadCustomImage()) View.VISIBLE else View.GONE
        uploadCustomImageButton?.setOnClickListener {
            val imageChooser = BottomSheetDialog(requireContext(), 0)
            imageChooser.setContentView(R.layout.dialog_profile_custom_image_chooser)
            val take = imageChooser.findViewById<TextView>(R.id.take)
            val choose = imageChooser.findViewById<TextView>(R.id.choose)
            val cancel = imageChooser.findViewById<TextView>(R.id.cancel)

            // The take option is shown only when CommonUtils.hasFeatureWithCameraPermission
            // returns true for "android.hardware.camera.any".
            take?.visibility = if (CommonUtils.hasFeatureWithCameraPermission(requireContext(), "android.hardware.camera.any")) View.VISIBLE else View.GONE
            take?.let { CompoundDrawableUtil.setCompoundDrawable(it, IconFactory.createPhotoCamera(requireContext()), null) }
            take?.setOnClickListener {
                // The sheet is dismissed after handing off to the presenter. Images it delivers
                // reach onProfileImageResult, because this fragment is its listener.
                presenter.checkCameraPermission(requireContext())
                imageChooser.dismiss()
            }

            choose?.let { CompoundDrawableUtil.setCompoundDrawable(it, IconFactory.createCollections(requireContext()), null) }
            choose?.setOnClickListener {
                presenter.launchGalleryPicker()
                imageChooser.dismiss()
            }

            cancel?.let { CompoundDrawableUtil.setCompoundDrawable(it, IconFactory.createClose(requireContext()), null) }
            cancel?.setOnClickListener {
                imageChooser.dismiss()
            }

            imageChooser.behavior.state = 3
            imageChooser.show()
        }

        val continueButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)
        continueButton?.setOnClickListener {
            val sharedServices = SupercellId.sharedServices
            sharedServices.analytics.trackEvent("Onboarding Avatar", "click")
            // Set before the request is built, so the button is already disabled while it is sent.
            submitting = true
            updateContinueButton()
            // Approved and under-review uploads are saved with setProfileImage, passing the review
            // flag. Avatars are saved with updateProfile. Any other kind, such as Empty, produces
            // no request.
            val image = currentImage ?: profileState
            val request = when (image) {
                is MyProfileImage.Image -> {
                    sharedServices.profileRepository.setProfileImage(image.id, image.url, false)
                }
                is MyProfileImage.UnderReviewImage -> {
                    sharedServices.profileRepository.setProfileImage(image.id, image.url, true)
                }
                is MyProfileImage.Avatar -> {
                    sharedServices.profileRepository.updateProfile(avatarImage = image.avatarImage)
                }
                else -> null
            }

            if (request != null) {
                // The request goes to a_2.H together with this fragment, refreshOnSuccess and
                // profileImageErrorHandler.
                a_2.H(request, this@ProfileImageFragment, refreshOnSuccess, profileImageErrorHandler)
            }
        }

        // Background taps are ignored while the list is locked, and also while a custom image is
        // current, because profileCurrentImage returns null then. For example, with avatar
        // "knight" on gradient A, tapping gradient B stores Avatar("knight", B) encoded and slides
        // only the background.
        avatarBackgroundAdapter = AvatarBackgroundAdapter(view.context) { bg, animation ->
            val backgroundList = requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds)
            if (!backgroundList.isLayoutSuppressed) {
                val (name, _) = profileCurrentImage() ?: return@AvatarBackgroundAdapter
                updateProfileImage(MyProfileImage.Avatar(Avatar(name, bg).encode()))
                updateAvatarPreview(name, bg, AvatarEditView.SlideDirection.NONE, animation)
            }
        }.apply {
            backgrounds = RemoteConfigValues.getGradients()
        }

        avatarBackgroundsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val backgroundList = requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds)
        backgroundList.setHasFixedSize(true)
        backgroundList.layoutManager = avatarBackgroundsLayoutManager
        backgroundList.adapter = avatarBackgroundAdapter

        avatarImageAdapter = AvatarImageAdapter(view.context) { name, animation ->
            val imageList = requireView().findViewById<RecyclerView>(R.id.avatar_images)
            if (!imageList.isLayoutSuppressed) {
                // The current gradient is kept when an avatar is current. Otherwise, such as after
                // an approved upload, the first background is used, selected and scrolled to. The
                // tap is dropped if there are no backgrounds at all.
                val current = profileCurrentImage()
                val gradient: AvatarBackground
                if (current == null) {
                    // No avatar selected yet: fall back to the first background
                    gradient = avatarBackgroundAdapter.backgrounds.firstOrNull() ?: return@AvatarImageAdapter
                    avatarBackgroundAdapter.selectedPosition = 0
                    val backgroundList = requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds)
                    backgroundList.afterLaidOut(RecyclerLayoutSetup(0, backgroundList))
                } else {
                    gradient = current.second
                }

                updateProfileImage(MyProfileImage.Avatar(Avatar(name, gradient).encode()))
                // The tapped avatar animates and the background stays still, which mirrors the
                // background tap above.
                updateAvatarPreview(name, gradient, animation, AvatarEditView.SlideDirection.NONE)
            }
        }.apply {
            images = RemoteConfigValues.getNames()
        }

        avatarImagesLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val imageList = requireView().findViewById<RecyclerView>(R.id.avatar_images)
        imageList.setHasFixedSize(true)
        imageList.layoutManager = avatarImagesLayoutManager
        imageList.adapter = avatarImageAdapter

        // Runs only after both adapters exist, because applyProfileImage selects rows in them. A
        // recreated view shows currentImage, if set, rather than the starting avatar.
        val profileImage = currentImage ?: profileState
        applyProfileImage(profileImage)

        updateContinueButton()
    }

    override fun onProfileImageResult(profileImage: ProfileImageListener.ProfileImage) {
        // The view is applied first and the choice recorded second. Replacing an earlier
        // under-review upload makes the repository clear it.
        val image = if (profileImage.underReview) {
            MyProfileImage.UnderReviewImage(profileImage.imageUrl, profileImage.imageId)
        } else {
            MyProfileImage.Image(profileImage.imageUrl, profileImage.imageId)
        }

        applyProfileImage(image)
        updateProfileImage(image)
    }

    /**
     * A dialog attaching resets submitting and re-enables the continue button.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        submitting = false
        updateContinueButton()
    }

    /**
     * Name and background of the current avatar, or null when a custom image is selected
     */
    private fun profileCurrentImage(): Pair<String, AvatarBackground>? {
        // Returns null for every kind other than Avatar, including Empty.
        val img = currentImage ?: profileState
        val avatarImage = when (img) {
            is MyProfileImage.Avatar -> img.avatarImage
            else -> null
        }

        return avatarImage?.let {
            val avatar = Avatar.parser.parse(avatarImage)
            avatar.name to avatar.background
        }
    }

    companion object {
        const val NO_REQUEST_CODE = 0
    }
}
