/*
 * Drives a profile picture editor where the user picks a preset avatar or uploads a custom photo
 * through ProfileImagePicker. A preset avatar is a name plus a gradient background, each chosen
 * from its own horizontal list. Two values carry the state. savedProfileImage mirrors what the
 * profile repository reports through profileImageListener, and currentProfileImage holds the
 * user's unsaved choice, with null meaning no change. showProfileImage renders either value into
 * the avatar view and sets the list and button states, while the save, cancel and back paths
 * compare the two values to decide between saving, asking through a confirm dialog, or just
 * leaving. Nested classes supply the head layout, a back stack entry that sizes and places the
 * screen, and two navigation fragments that send back presses into the same check.
 */
package com.sellerex.id.ui.profileimageeditor

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backdrop.PathIconDrawable
import app.profile2.ProfileState
import app.ui.util.Avatar
import app.ui.util.AvatarBackground
import app.ui.util.CompoundDrawableUtil
import app.ui.util.RemoteConfigKey
import app.ui.util.RemoteConfigValues
import app.ui.util.afterLaidOut
import app.ui.util.setButtonEnabledAlpha
import app.util.CommonUtils
import com.android.billingclient.api.LandscapeLayoutCheck
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.play.core.assetpacks.TabHelpers
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.view.AvatarEditView
import com.sellerex.id.view.MyAvatarEditView
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.ButtonChoice
import dialogs.CollapsingHeadFragment
import dialogs.ConfirmDialogFragment
import dialogs.LandscapeBackFragment
import dialogs.LoggedInHeadFragment
import dialogs.NavigationButtonsFragment
import dialogs.NavigationFragment
import display.Density
import io.sentry.android.ndk.a_2
import java.util.Date
import kotlin.math.roundToInt
import profileimage.AvatarBackgroundAdapter
import profileimage.AvatarImageAdapter
import profileimage.OnImageRejectedAction
import profileimage.ReturnToMainAction
import profileimage2.ProfileImageListener
import profileimage2.ProfileImagePicker

/**
 * Implements ProfileImageListener, so picker results arrive in onProfileImageResult; the
 * repository listener is attached only between onResume and onPause.
 */
class ProfileImageEditorFragment : CollapsingHeadFragment(), ProfileImageListener {

    companion object {

        /**
         * Discards a pending custom photo: returns at once unless currentProfileImage is an Image
         * or UnderReviewImage, otherwise shows the saved image (or Empty) again and drops the
         * pending value.
         */
        fun resetCustomImage(fragment: ProfileImageEditorFragment) {
            (fragment.currentProfileImage as? MyProfileImage.Image)?.id
                ?: (fragment.currentProfileImage as? MyProfileImage.UnderReviewImage)?.id
            ?: return

            fragment.showProfileImage(fragment.savedProfileImage ?: MyProfileImage.Empty)
            // Clearing currentProfileImage goes through its setter, so a pending under-review
            // upload is also cleared in the repository and the save button is refreshed.
            fragment.currentProfileImage = null
        }

        /**
         * Returns the avatar name and background to build on, read from the pending choice when
         * there is one and from the saved image otherwise. A pending custom photo gives null even
         * when the saved image is an avatar, because the saved value is only consulted when
         * currentProfileImage is null.
         */
        fun getAvatarSelection(fragment: ProfileImageEditorFragment): Pair<String, AvatarBackground>? {
            val encodedAvatar: String?
            if (fragment.currentProfileImage != null) {
                encodedAvatar = (fragment.currentProfileImage as? MyProfileImage.Avatar)?.avatarImage
            } else {
                encodedAvatar = (fragment.savedProfileImage as? MyProfileImage.Avatar)?.avatarImage
            }
            return if (encodedAvatar != null) {
                val parsed = Avatar.parser.parse(encodedAvatar)
                Pair(parsed.name, parsed.background)
            } else {
                null
            }
        }

        /**
         * Persists the pending choice: an Image or UnderReviewImage goes through setProfileImage
         * with its id, url and review flag, an Avatar through updateProfile with its encoded
         * string, and null or Empty creates no task, so nothing further happens.
         */
        fun saveProfileImage(fragment: ProfileImageEditorFragment) {
            // The repository listener is detached first, so profile updates arriving while the
            // save runs no longer reach showProfileImage or updateSavedImage; onResume attaches it
            // again.
            SupercellId.getSharedServices().profileRepository.removeListener(fragment.profileImageListener)

            val task = when (val image = fragment.currentProfileImage) {
                is MyProfileImage.Image -> SupercellId.getSharedServices().profileRepository.setProfileImage(image.id, image.url, false)
                is MyProfileImage.UnderReviewImage -> SupercellId.getSharedServices().profileRepository.setProfileImage(image.id, image.url, true)
                is MyProfileImage.Avatar -> SupercellId.getSharedServices().profileRepository.updateProfile(avatarImage = image.avatarImage)
                else -> null
            }
            if (task != null) {
                // The task is handed on together with ReturnToMainAction and
                // OnImageRejectedAction.
                a_2.H(task, fragment, ReturnToMainAction, OnImageRejectedAction, null)
            }
        }

        /**
         * Stores what the repository reports and refreshes the save button. When the old saved
         * value was an under-review upload and the new one is not an under-review upload with the
         * same id, the old id is cleared; e.g. saved review id 7 replaced by an approved Image
         * with id 7 still clears 7, since only UnderReviewImage ids are compared.
         */
        fun updateSavedImage(fragment: ProfileImageEditorFragment, image: MyProfileImage?) {
            val oldValue = fragment.savedProfileImage
            fragment.savedProfileImage = image
            fragment.updateSaveButton()
            if (oldValue is MyProfileImage.UnderReviewImage && (image as? MyProfileImage.UnderReviewImage)?.id != oldValue.id) {
                val id = oldValue.id
                SupercellId.getSharedServices().profileRepository.clearProfileImage(id)
            }
        }
    }

    /**
     * Last image reported by the repository; null until the first profile update arrives.
     */
    var savedProfileImage: MyProfileImage? = null
    /**
     * Collapse distance for the header, 20 dp in pixels, e.g. 40 at density 2.
     */
    val avatarPadding = 20f * Density.scale

    /**
     * Ignores updates while the fragment is detached or the state or profile is null. The
     * repository image is shown only when nothing is pending, so a fresh upload or avatar pick is
     * not overwritten, but savedProfileImage is updated in every case.
     */
    val profileImageListener: (ProfileState?) -> Unit = { s ->
        if (isAdded && s != null) {
            val profile = s.profile
            if (profile != null) {
                val image = profile.profileImage
                if (currentProfileImage == null) {
                    showProfileImage(image)
                }
                updateSavedImage(this, image)
            }
        }
    }
    /**
     * Built on first use with this fragment as both host and listener, so its results come back
     * through onProfileImageResult.
     */
    val presenterHolder = lazy { ProfileImagePicker(this, this) }

    private val presenter: ProfileImagePicker
        get() = presenterHolder.value


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Set up in onCreate, ahead of any click on the choose option that calls
        // launchGalleryPicker.
        presenter.createGalleryLauncher()
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_profile_image_editor, viewGroup, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        TabHelpers.h(
            view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs),
            "account_profile_wizard_edit_profile_pic"
        )
        // The cancel-review button starts hidden; showProfileImage shows it only for an
        // under-review image.
        findCancelCustomImageButton()?.visibility = View.GONE
        val cancelCustomImageButton = findCancelCustomImageButton()
        if (cancelCustomImageButton != null) {
            // Asks for confirmation before withdrawing a custom photo under review; nothing is
            // shown when a_2.l(this) returns null.
            cancelCustomImageButton.setOnClickListener {
                a_2.l(this)?.let {
                    val confirmDialog = ConfirmDialogFragment()

                    // A newly created fragment may have no arguments yet, so a fresh Bundle is
                    // used in that case.
                    val confirmArguments = confirmDialog.arguments ?: Bundle()
                    confirmArguments.putString("titleKey", "account_profile_wizard_cancel_review_heading")
                    confirmArguments.putString("textKey", "account_profile_wizard_cancel_review_description")
                    confirmArguments.putString("okButtonKey", "account_profile_wizard_cancel_review_btn_ok")
                    confirmArguments.putString("cancelButtonKey", "account_profile_wizard_cancel_review_btn_cancel")
                    confirmArguments.putStringArrayList("titleStringKey", null)
                    confirmArguments.putStringArrayList("textStringKey", null)
                    confirmDialog.arguments = confirmArguments
                    confirmDialog.resultCallback = { _, choice ->
                        if (choice == ButtonChoice.POSITIVE) {
                            // On OK, a pending under-review upload is dropped and the saved image
                            // is shown again, with the setter clearing the upload in the
                            // repository. With nothing pending and a saved image still under
                            // review, passing null to updateSavedImage clears that saved review id
                            // instead.
                            val image = currentProfileImage
                            if (image is MyProfileImage.UnderReviewImage) {
                                showProfileImage(savedProfileImage ?: MyProfileImage.Empty)
                                currentProfileImage = null
                            } else {
                                val alreadySaved = savedProfileImage
                                if (image == null && alreadySaved is MyProfileImage.UnderReviewImage) {
                                    updateSavedImage(this@ProfileImageEditorFragment, null)
                                }
                            }
                        }
                    }
                    it.showDialog(confirmDialog, "popupDialog")
                }
            }
        }

        val findUploadCustomImageButton = findUploadCustomImageButton()
        if (findUploadCustomImageButton != null) {
            // Initial visibility follows isUploadAllowed; showProfileImage sets it again for every
            // image kind.
            findUploadCustomImageButton.visibility = if (isUploadAllowed()) View.VISIBLE else View.GONE
        }

        val uploadCustomImageButton = findUploadCustomImageButton()
        if (uploadCustomImageButton != null) {
            uploadCustomImageButton.setOnClickListener {
                // Nothing happens when no profile is loaded yet.
                val state = SupercellId.getSharedServices().profileRepository.value
                val profile: IdProfile? = state?.profile
                if (profile != null) {
                    // Changing is allowed once the current time reaches imageChangeAllowed, equal
                    // times included; otherwise an error message replaces the chooser.
                    val canChangeImage = Date().compareTo(profile.imageChangeAllowed) >= 0
                    if (canChangeImage) {
                        val dialog = BottomSheetDialog(requireContext(), 0)
                        dialog.setContentView(R.layout.dialog_profile_custom_image_chooser)
                        val take = dialog.findViewById<TextView>(R.id.take)
                        val choose = dialog.findViewById<TextView>(R.id.choose)
                        val cancel = dialog.findViewById<TextView>(R.id.cancel)

                        // The camera option is hidden unless hasFeatureWithCameraPermission
                        // returns true for FEATURE_CAMERA_ANY.
                        take?.apply { visibility = if (CommonUtils.hasFeatureWithCameraPermission(requireContext(), PackageManager.FEATURE_CAMERA_ANY)) View.VISIBLE else View.GONE }
                        take?.apply { CompoundDrawableUtil.setCompoundDrawable(take, PathIconDrawable.IconFactory.createPhotoCamera(requireContext()), null) }
                        take?.setOnClickListener {
                            // Each option dismisses the sheet after handing off to the picker.
                            presenter.checkCameraPermission(requireContext())
                            dialog.dismiss()
                        }
                        choose?.apply { CompoundDrawableUtil.setCompoundDrawable(choose, PathIconDrawable.IconFactory.createCollections(requireContext()), null) }
                        choose?.setOnClickListener {
                            presenter.launchGalleryPicker()
                            dialog.dismiss()
                        }
                        cancel?.apply { CompoundDrawableUtil.setCompoundDrawable(cancel, PathIconDrawable.IconFactory.createClose(requireContext()), null) }
                        cancel?.setOnClickListener {
                            dialog.dismiss()
                        }
                        // Opened in the expanded state so all three options show without dragging.
                        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        dialog.show()
                    } else {
                        a_2.l(this@ProfileImageEditorFragment)?.showErrorMessage("profile_image_change_unavailable", null)
                    }
                }
            }
        }
        // Cancel throws away a pending custom photo and leaves without saving; a pending avatar
        // choice is not reset, since resetCustomImage ignores it.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            SupercellId.getSharedServices().analytics.trackEvent("Profile Picture Editor", "click")
            resetCustomImage(this)
            a_2.l(this)?.popBackOrDismiss()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.saveButton).setOnClickListener {
            val analytics = SupercellId.getSharedServices().analytics
            analytics.trackEvent("Profile Picture Editor", "click")
            // Saves only when a pending choice exists and differs from the saved one; equal values
            // or no choice just close the screen.
            if (currentProfileImage != null && currentProfileImage != savedProfileImage) {
                saveProfileImage(this)
            } else {
                a_2.l(this@ProfileImageEditorFragment)?.popBackOrDismiss()
            }
        }

        val backgroundsContext = view.context
        // Background taps are ignored while this list's layout is suppressed, which
        // showCustomImage does whenever a custom photo is shown. A tap also does nothing when
        // there is no avatar name to recolor, because a background alone cannot form an avatar.
        val onBackgroundSelected: (AvatarBackground, AvatarEditView.SlideDirection) -> Unit = { background, animation ->
            val avatarBackgrounds = requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds)
            if (!avatarBackgrounds.isLayoutSuppressed) {
                val selection = getAvatarSelection(this)
                if (selection != null) {
                    currentProfileImage = MyProfileImage.Avatar(Avatar(selection.first, background).encode())
                    // Only the gradient is animated here; the avatar itself gets no slide.
                    updateAvatarViews(selection.first, background, AvatarEditView.SlideDirection.NONE, animation)
                }
            }
        }
        avatarBackgroundAdapter = AvatarBackgroundAdapter(backgroundsContext, onBackgroundSelected)
        // Filled from RemoteConfigValues.getGradients, the same list selectAvatarBackground
        // searches, so positions line up between the two.
        avatarBackgroundAdapter.backgrounds = RemoteConfigValues.getGradients()

        avatarBackgroundsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).layoutManager = avatarBackgroundsLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).adapter = avatarBackgroundAdapter

        val imagesContext = view.context
        // Avatar taps keep the current background. With no avatar selected yet, the first gradient
        // is chosen, selected and scrolled into view, and the tap is dropped if no gradients
        // exist. E.g. with nothing saved and gradients [g0, g1], picking x stores Avatar(x, g0).
        val onAvatarSelected: (String, AvatarEditView.SlideDirection) -> Unit = lambda@{ avatarName, animation ->
            val avatarImages = requireView().findViewById<RecyclerView>(R.id.avatar_images)
            if (!avatarImages.isLayoutSuppressed) {
                val selection = getAvatarSelection(this)
                val b = if (selection == null) {
                    val backgrounds = avatarBackgroundAdapter.backgrounds
                    (backgrounds.firstOrNull() ?: return@lambda).also {
                        avatarBackgroundAdapter.setSelectedPosition(0)
                        val avatarBackgrounds = requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds)
                        avatarBackgrounds.afterLaidOut { avatarBackgrounds.scrollToPosition(0) }
                    }
                } else {
                    selection.second
                }
                currentProfileImage = MyProfileImage.Avatar(Avatar(avatarName, b).encode())
                // Here the avatar slides and the gradient does not, the reverse of the background
                // callback.
                updateAvatarViews(avatarName, b, animation, AvatarEditView.SlideDirection.NONE)
            }
        }
        avatarImageAdapter = AvatarImageAdapter(imagesContext, onAvatarSelected)
        // Names come from RemoteConfigValues.getNames, which selectAvatarImage also indexes.
        avatarImageAdapter.images = RemoteConfigValues.getNames()

        avatarImagesLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).layoutManager = avatarImagesLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_images).adapter = avatarImageAdapter
    }


    override fun onResume() {
        super.onResume()

        // A pending choice wins over the saved image, so an unsaved pick survives a pause and
        // resume.
        showProfileImage(currentProfileImage ?: savedProfileImage ?: MyProfileImage.Empty)
        // Removal in onPause and saveProfileImage needs this same lambda instance, which is why it
        // is held in a field.
        SupercellId.getSharedServices().profileRepository.addListener(profileImageListener)
    }

    override fun onPause() {
        SupercellId.getSharedServices().profileRepository.removeListener(profileImageListener)
        super.onPause()
    }

    override fun getCollapseDistance(): Float {
        return avatarPadding
    }

    override fun onDestroy() {
        // Unregisters the picker from the activity's keyListeners if it was added there, then
        // calls setRunInBackgroundEnabled(false).
        val picker = presenter
        val activity = a_2.l(picker.fragment)
        if (activity != null && activity.keyListeners.containsKey(picker)) {
            activity.keyListeners.remove(picker)
        }
        SupercellId.setRunInBackgroundEnabled(false)
        super.onDestroy()
    }


    /**
     * Besides answering true, this runs the same leave-or-ask check as the back handlers: a
     * differing pending choice opens the save dialog, and anything else closes the screen.
     */
    override fun shouldShowHeader(): Boolean {
        val analytics = SupercellId.getSharedServices().analytics
        analytics.trackEvent("Profile Picture Editor", "click")
        if (currentProfileImage != null && currentProfileImage != savedProfileImage) {
            showSaveChangesDialog()
        } else {
            a_2.l(this)?.popBackOrDismiss()
        }
        return true
    }

    // Falls back to the matching view of the head fragment when this layout has none
    fun findProfileImageView(): MyAvatarEditView? {
        val avatarView = view?.findViewById<MyAvatarEditView>(R.id.profile_image)
        return if (avatarView != null) avatarView else {
            val fm = this.fragmentManager
            val fragments = fm?.getFragments()
            val headFragments = fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadProfileImageEditorFragment>()
            headFragments?.firstOrNull()?.view?.findViewById<MyAvatarEditView>(R.id.head_profile_image)
        }
    }

    /**
     * Returns null when neither this layout nor a head fragment has the button; callers use safe
     * calls, so the button is then left alone.
     */
    fun findCancelCustomImageButton(): FrameLayout? {
        val frameLayout = view?.findViewById<FrameLayout>(R.id.cancel_custom_image_button)
        return if (frameLayout != null) frameLayout else {
            val fm = this.fragmentManager
            val fragments = fm?.getFragments()
            val headFragments = fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadProfileImageEditorFragment>()
            headFragments?.firstOrNull()?.view?.findViewById<FrameLayout>(R.id.head_cancel_custom_image_button)
        }
    }

    /**
     * Requires ALLOW_UPLOADING_PROFILE_IMAGES first. A loaded profile without
     * hasDorbeVelAccountsConnected is then allowed; a missing profile, or one with that flag set,
     * depends on YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED.
     */
    fun isUploadAllowed(): Boolean {
        val remoteConfigAllowsImageUpload = SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.ALLOW_UPLOADING_PROFILE_IMAGES)
        return if (remoteConfigAllowsImageUpload) {
            val state = SupercellId.getSharedServices().profileRepository.value
            val profile = state?.profile
            val isNotYpUser = profile != null && !profile.hasDorbeVelAccountsConnected
            if (isNotYpUser) {
                true
            } else {
                val ypImageUploadEnabled = SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED)
                if (ypImageUploadEnabled) {
                    true
                } else {
                    false
                }
            }
        } else {
            false
        }
    }

    /**
     * Same lookup order as findCancelCustomImageButton, using the head layout's own id for the
     * upload button.
     */
    fun findUploadCustomImageButton(): FrameLayout? {
        val frameLayout = view?.findViewById<FrameLayout>(R.id.upload_custom_image_button)
        return if (frameLayout != null) frameLayout else {
            val fm = this.fragmentManager
            val fragments = fm?.getFragments()
            val headFragments = fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadProfileImageEditorFragment>()
            headFragments?.firstOrNull()?.view?.findViewById<FrameLayout>(R.id.head_upload_custom_image_button)
        }
    }

    /**
     * Asks whether to keep unsaved changes. OK saves, discard resets any custom photo and closes
     * the screen, and any other choice leaves the editor as it was. Nothing is shown when
     * a_2.l(this) returns null.
     */
    fun showSaveChangesDialog() {
        val mainActivity = a_2.l(this)
        if (mainActivity != null) {
            val dialog = ConfirmDialogFragment()
            val dialogArguments = dialog.arguments ?: Bundle()
            dialogArguments.putString("titleKey", "account_profile_wizard_dialog_save_heading")
            dialogArguments.putString("textKey", null)
            dialogArguments.putString("okButtonKey", "account_profile_wizard_dialog_save_btn_ok")
            dialogArguments.putString("cancelButtonKey", "account_profile_wizard_dialog_save_btn_discard")
            dialogArguments.putStringArrayList("titleStringKey", null)
            dialogArguments.putStringArrayList("textStringKey", null)
            dialog.arguments = dialogArguments
            dialog.resultCallback = { _, buttonChoice ->
                when (buttonChoice) {
                    ButtonChoice.POSITIVE -> {
                        SupercellId.getSharedServices().analytics.trackEvent("Profile Picture Editor - Save Changes Dialog", "click")
                        saveProfileImage(this)
                    }
                    ButtonChoice.NEGATIVE -> {
                        SupercellId.getSharedServices().analytics.trackEvent("Profile Picture Editor - Save Changes Dialog", "click")
                        resetCustomImage(this)
                        a_2.l(dialog)?.popBackOrDismiss()
                    }
                    else -> {}
                }
            }
            mainActivity.showDialog(dialog, "popupDialog")
        }
    }

    /**
     * Reached from the currentProfileImage setter and from updateSavedImage, so the alpha follows
     * every change; it receives true when nothing is pending or the pending value equals the saved
     * one.
     */
    fun updateSaveButton() {
        val saveButton = view?.findViewById<WidthAdjustingMultilineButton>(R.id.saveButton)
        if (saveButton != null) {
            saveButton.setButtonEnabledAlpha(currentProfileImage == null || currentProfileImage == savedProfileImage)
        }
    }

    /**
     * slideDirection animates the avatar and imageDirection the gradient; a null name or
     * background leaves that part of the view unchanged. Both lists are then made fully opaque and
     * accept layout again, undoing what showCustomImage sets.
     */
    fun updateAvatarViews(avatarName: String?, background: AvatarBackground?, slideDirection: AvatarEditView.SlideDirection, imageDirection: AvatarEditView.SlideDirection) {
        if (background != null) {
            val avatar = findProfileImageView()
            if (avatar != null) {
                avatar.showBackgroundGradient(background.startColor, background.endColor, imageDirection)
            }
        }
        if (avatarName != null) {
            val avatar = findProfileImageView()
            if (avatar != null) {
                avatar.showAvatar(avatarName, slideDirection)
            }
        }
        val avatarImages = requireView().findViewById<RecyclerView>(R.id.avatar_images)
        avatarImages.requestLayout()
        avatarImages.alpha = 1.0f
        avatarImages.suppressLayout(false)

        val avatarBackgrounds = requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds)
        avatarBackgrounds.requestLayout()
        avatarBackgrounds.alpha = 1.0f
        avatarBackgrounds.suppressLayout(false)

    }

    /**
     * Renders an image and sets the two head buttons. The cancel-review button is visible only for
     * an under-review image when uploads are allowed, and the upload button is hidden in that
     * case; in every other case it follows isUploadAllowed. Avatar and Empty both go through the
     * avatar parser and select the matching rows in both lists.
     */
    fun showProfileImage(image : MyProfileImage) {
            when (image) {
                is MyProfileImage.UnderReviewImage -> {
                    findCancelCustomImageButton()?.apply {
                        visibility = if (isUploadAllowed()) View.VISIBLE else View.GONE
                    }
                    findUploadCustomImageButton()?.apply { visibility = View.GONE }
                    showCustomImage(image.url, true);
                }
                is MyProfileImage.Image -> {
                    findCancelCustomImageButton()?.apply { visibility = View.GONE }
                    findUploadCustomImageButton()?.apply {
                        visibility = if (isUploadAllowed()) View.VISIBLE else View.GONE
                    }
                    showCustomImage(image.url, false)
                }
                is MyProfileImage.Avatar -> {
                    findCancelCustomImageButton()?.apply { visibility = View.GONE }
                    findUploadCustomImageButton()?.apply {
                        visibility = if (isUploadAllowed()) View.VISIBLE else View.GONE
                    }
                    val parsed = Avatar.parser.parse(image.avatarImage);
                    updateAvatarViews(parsed.name, parsed.background, AvatarEditView.SlideDirection.NONE, AvatarEditView.SlideDirection.NONE);
                    selectAvatarImage(parsed.name);
                    selectAvatarBackground(parsed.background);
                }
                is MyProfileImage.Empty -> {
                    findCancelCustomImageButton()?.apply { visibility = View.GONE }
                    findUploadCustomImageButton()?.apply {
                        visibility = if (isUploadAllowed()) View.VISIBLE else View.GONE
                    }
                    val parsed = Avatar.parser.parse("");
                    updateAvatarViews(parsed.name, parsed.background, AvatarEditView.SlideDirection.NONE, AvatarEditView.SlideDirection.NONE);
                    selectAvatarImage(parsed.name);
                    selectAvatarBackground(parsed.background);
                }
            }
    }

    /**
     * indexOf yields -1 for null or an unknown background; the adapter still receives that value,
     * and scrolling happens only for a found position.
     */
    fun selectAvatarBackground(background: AvatarBackground?) {
        val position = RemoteConfigValues.getGradients().indexOf(background)
        val adapter = avatarBackgroundAdapter
        adapter.setSelectedPosition(position)
        if (position != -1) {
            val avatarBackgrounds = requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds)
            avatarBackgrounds.afterLaidOut { avatarBackgrounds.scrollToPosition(position) }
        }
    }

    /**
     * Redraws the previously selected row, when it was a real position, and the new one, then
     * hands the scroll to afterLaidOut. E.g. moving from 3 to 5 notifies rows 3 and 5 and scrolls
     * to 5.
     */
    fun selectAvatarImage(avatarImage: String?) {
        val position = RemoteConfigValues.getNames().indexOf(avatarImage)
        val adapter = avatarImageAdapter
        val prevPosition = adapter.selectedPosition
        adapter.selectedPosition = position

        if (prevPosition >= 0) {
            adapter.notifyItemRangeChanged(prevPosition, 1, null)
        }
        adapter.notifyItemRangeChanged(position, 1, null)

        if (position != -1) {
            val avatarImages = requireView().findViewById<RecyclerView>(R.id.avatar_images)
            avatarImages.afterLaidOut { avatarImages.scrollToPosition(position) }
        }
    }

    /**
     * Shows a custom photo and clears both list selections. The background list is dimmed to 0.4
     * and its layout suppressed, which also blocks background taps. The avatar list is dimmed and
     * blocked only while the photo is under review, so with an approved photo, picking an avatar
     * still replaces it.
     */
    fun showCustomImage(url: String, underReview: Boolean) {
        findProfileImageView()?.showCustomImage(url, underReview)
        selectAvatarImage(null)
        selectAvatarBackground(null)

        val avatarBackgrounds = requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds)
        avatarBackgrounds.requestLayout()
        avatarBackgrounds.alpha = 0.4f
        avatarBackgrounds.suppressLayout(true)

        if (underReview){
            val avatarImages = requireView().findViewById<RecyclerView>(R.id.avatar_images)
            avatarImages.requestLayout()
            avatarImages.alpha = 0.4f
            avatarImages.suppressLayout(true)
        }
        else{
            val avatarImages = requireView().findViewById<RecyclerView>(R.id.avatar_images)
            avatarImages.requestLayout()
            avatarImages.alpha = 1f
            avatarImages.suppressLayout(false)
        }
    }

    /**
     * The picker result is displayed first and then stored as the pending choice; the assignment
     * clears any earlier under-review upload that was pending.
     */
    override fun onProfileImageResult(result: ProfileImageListener.ProfileImage) {
        val image = if (result.underReview) {
            MyProfileImage.UnderReviewImage(result.imageUrl, result.imageId)
        } else {
            MyProfileImage.Image((result.imageUrl), result.imageId)
        }
        showProfileImage(image)
        currentProfileImage = image
    }

    /**
     * The unsaved choice; null means the user has changed nothing. Every assignment refreshes the
     * save button. Any assignment made while the old value is an under-review upload clears that
     * upload's id in the repository, even when the new value is null.
     */
    var currentProfileImage: MyProfileImage? = null
        set(value) {
            val oldValue = field
            field = value
            updateSaveButton()
            if (oldValue is MyProfileImage.UnderReviewImage) {
                SupercellId.getSharedServices().profileRepository.clearProfileImage(oldValue.id)
            }
        }
    /**
     * Created in onViewCreated; showProfileImage and the select methods read them, so those must
     * not run earlier or lateinit access throws.
     */
    lateinit var avatarBackgroundAdapter : AvatarBackgroundAdapter
    lateinit var avatarImageAdapter : AvatarImageAdapter
    lateinit var avatarBackgroundsLayoutManager : LinearLayoutManager
    lateinit var avatarImagesLayoutManager : LinearLayoutManager

    /**
     * Head layout whose head_* views the find methods fall back to when the body layout lacks
     * them.
     */
    class HeadProfileImageEditorFragment : CollapsingHeadFragment() {

        override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
            return layoutInflater.inflate(R.layout.fragment_profile_image_editor_head, viewGroup, false)
        }
    }

    /**
     * Places the screen: it is always modal, its body is ProfileImageEditorFragment, and the head
     * and navigation classes depend on LandscapeLayoutCheck.c.
     */
    class BackStackEntry : BackStack.Entry(), KParcelable {

        /**
         * When LandscapeLayoutCheck.c returns true the wide navigation fragment is used, otherwise
         * the compact one; isVisibleOnBack and getHeadClass branch on the same call.
         */
        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> = if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) {
            ProfileImageEditorFragment.WideProfileImageEditorFragment::class.java
        } else {
            ProfileImageEditorFragment.CompactProfileImageEditorFragment::class.java
        }

        override fun isVisibleOnBack(mainActivity: MainActivity) = !LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")

        override val fragmentClass: Class<out CollapsingHeadFragment> = ProfileImageEditorFragment::class.java

        override val isModal: Boolean = true

        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> = if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) HeadProfileImageEditorFragment::class.java else LoggedInHeadFragment::class.java

        /**
         * The width is what remains after both side spaces and 320 dp, clamped to 175–280 dp. With
         * density 1 and no side space, 900 gives 580, clamped to 280; 400 gives 80, raised to 175.
         * The clamped value goes through roundToInt before spaceOnLeftCm is added back.
         */
        override fun computeWidth(mainActivity: MainActivity, availableWidth: Int, spaceOnLeftCm: Int, spaceOnRightCm: Int): Int {
            val density = Density.scale
            var width = availableWidth - spaceOnLeftCm - spaceOnRightCm - 320 * density
            val minWidth = 175 * density
            val maxWidth = 280 * density

            if (width < minWidth) {
                width = minWidth
            } else if (width > maxWidth) {
                width = maxWidth
            }
            return width.roundToInt() + spaceOnLeftCm
        }

        override fun computeHeight(mainActivity: MainActivity, availableHeight: Int, spaceOnTopCm: Int, spaceOnBottomCm: Int): Int {
            // Height is a fixed 64 dp head plus the top space; availableHeight and the bottom
            // space are unused. At density 1.5 this is 96 plus spaceOnTopCm.
            val head = (64.0f * Density.scale).roundToInt()
            return head + spaceOnTopCm
        }

        override fun describeContents(): Int = 0

        /**
         * The entry carries no state, so nothing is written and CREATOR builds a fresh entry.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry()

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }


    internal class CompactProfileImageEditorFragment : NavigationButtonsFragment() {

        /**
         * Finds the editor in the body container and returns quietly when it is absent; otherwise
         * applies the same save-or-leave check as shouldShowHeader.
         */
        override fun handleBackAction(view: View) {
            val fm = this.fragmentManager
            val fragments = fm?.getFragments()
            val fragment = fragments
                ?.filter { it.id == R.id.body }
                ?.filterIsInstance<ProfileImageEditorFragment>()
                ?.firstOrNull() ?: return
            val analytics = SupercellId.getSharedServices().analytics
            analytics.trackEvent("Profile Picture Editor", "click")
            if (fragment.currentProfileImage != null && fragment.currentProfileImage != fragment.savedProfileImage) {
                fragment.showSaveChangesDialog()
            } else {
                a_2.l(fragment)?.popBackOrDismiss()
            }

        }

        companion object {
            init {
                setOf(R.id.navigation_back_button, R.id.navigation_close_button)
            }
        }
    }

    class WideProfileImageEditorFragment : LandscapeBackFragment() {

        /**
         * Same back handling as the compact variant, used when the wide navigation class is
         * chosen.
         */
        override fun handleBackAction(view: View) {
            val fm = this.fragmentManager
            val fragments = fm?.getFragments()
            val fragment = fragments
                ?.filter { it.id == R.id.body }
                ?.filterIsInstance<ProfileImageEditorFragment>()
                ?.firstOrNull() ?: return
            val analytics = SupercellId.getSharedServices().analytics
            analytics.trackEvent("Profile Picture Editor", "click")
            if (fragment.currentProfileImage != null && fragment.currentProfileImage != fragment.savedProfileImage) {
                fragment.showSaveChangesDialog()
            } else {
                a_2.l(fragment)?.popBackOrDismiss()
            }
        }

        companion object {
            init {
                setOf(R.id.navigation_back_button)
            }
        }
    }

}
