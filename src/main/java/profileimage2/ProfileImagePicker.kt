/*
 * Lets a fragment get a profile picture from the camera or the gallery, then uploads the cropped
 * result and hands it to a ProfileImageListener. The picker registers activity-result launchers
 * against the fragment, so it must be built and createGalleryLauncher called before either source
 * is launched. launchCamera and launchGalleryPicker both feed the same startForResult callback,
 * which opens a crop screen for the chosen image. onImageCropped, the ImageCropListener callback,
 * shows an uploading popup, sends the image as Base64 JPEG and waits for a final status before
 * telling the listener. tempPhotoFile, the two camera permission flags and uploadJob carry state
 * between these calls.
 */
package profileimage2

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import account.linking.CancelScopeHandler
import account.linking.ClientResponseHandlerAltRef
import account.linking.ProfileFactoryRef
import app.id.model.IdProfileImageStatus
import app.profile2.ProfileImageStatus
import app.profile2.ProfileSyncHandler
import app.profile2.CancelPropagator
import app.profile2.ReviewStatusMapper
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.customprofileimage.ProfileImageCropFragment
import dialogs.ConfirmationDialog
import io.sentry.android.ndk.a_2
import profileimage2.ProfileImageListener.ProfileImage
import tasks.JobHandle
import kotlin.jvm.internal.Ref.ObjectRef
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import analytics.Analytics

class ProfileImagePicker(
    val fragment: Fragment,
    private val listener: ProfileImageListener
) : ImageCropListener {

    /**
     * Registered while the picker is constructed, because androidx throws if a launcher is
     * registered once the fragment has reached STARTED. The callback clears the pending flag first
     * so checkCameraPermission can act again. A grant opens the camera. A refusal shows the
     * rationale only while the system would still prompt, and otherwise shows the denied dialog
     * that leads to settings.
     */
    private val cameraPermissionLauncher: ActivityResultLauncher<String> = fragment.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        cameraPermissionPending = false
        if (granted) {
            launchCamera(fragment.requireContext())
        } else if (fragment.isAdded && fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            a_2.l(fragment)?.showCameraRationaleDialog()
        } else {
            a_2.l(fragment)?.showCameraDeniedDialog()
        }
    }

    private lateinit var startForResult: ActivityResultLauncher<Intent>
    /**
     * Camera output file kept between launchCamera and the result callback, which falls back to it
     * when the result has no data URI and then clears it.
     */
    private var tempPhotoFile: File? = null
    /**
     * Becomes true once the system has been asked for the permission; later calls show a dialog
     * instead of requesting again.
     */
    private var cameraPermissionRequested = false
    /**
     * True from the moment checkCameraPermission launches the system request until its callback
     * runs, so repeated calls in between do nothing.
     */
    private var cameraPermissionPending = false
    /**
     * Set while an upload is in flight so the popup's cancel button can stop it; both completion
     * callbacks reset it to null.
     */
    private var uploadJob: JobHandle<ProfileImageStatus>? = null

    /**
     * Shown after a refusal when no rationale is to be shown; its OK button leads to the app's
     * settings page, where the permission can still be granted.
     */
    fun MainActivity.showCameraDeniedDialog() {
        this.showDialog(
            ConfirmationDialog.Builder(
                "account_profile_wizard_camera_denied_heading",
                "account_profile_wizard_camera_denied_ok",
                "account_profile_wizard_camera_denied_cancel",
            ).apply { subtitle = "account_profile_wizard_camera_denied_description" }
                .build().apply {
                    onOkClick = {
                        Analytics.sendEvent(
                            SupercellId.sharedServices.analytics,
                            "Profile Picture Editor - Camera Denied Dialog",
                            "click"
                        )
                        val context: Context = this@showCameraDeniedDialog
                        val intent = Intent().apply {
                            this.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            // A package: URI naming this app makes the details settings screen
                            // open for this app.
                            this.data = Uri.fromParts("package", context.packageName, /* fragment= */null)
                        }
                        context.startActivity(intent)
                    }
                    onConfirm = {
                        Analytics.sendEvent(
                            SupercellId.sharedServices.analytics,
                            "Profile Picture Editor - Camera Denied Dialog",
                            "click"
                        )
                        this@showCameraDeniedDialog.popBackOrDismiss()
                    }
                },
            tag = "popupDialog"
        )
    }

    /**
     * Runs once a cropped bitmap is ready: shows a progress popup, uploads the image, then on a
     * final status closes the popup and either reports to the listener or shows a message.
     */
    override fun onImageCropped(bitmap: Bitmap) {
        a_2.l(fragment)?.showPopupDialog(
            layoutId = R.layout.custom_profile_image_uploading,
            title = "account_profile_wizard_upload_heading",
            description = "account_profile_wizard_upload_description",
            positiveButton = "account_profile_wizard_upload_btn_cancel",
            view = { dialog, popup ->
                ObjectAnimator.ofFloat(
                    popup.findViewById<ImageView>(R.id.progress_indicator),
                    View.ROTATION,
                    0F,
                    360F
                ).apply {
                    // One full 0 to 360 degree turn every 2000 ms at constant speed, repeated with
                    // no end count.
                    duration = 2000
                    interpolator = LinearInterpolator()
                    repeatCount = ObjectAnimator.INFINITE
                    start()
                }
                (popup.findViewById<ImageView>(R.id.profile_image))?.setImageBitmap(bitmap)

                val profileRepository = SupercellId.sharedServices.profileRepository
                val profileApi = SupercellId.sharedServices.profileApi

                val imageBytes = ByteArrayOutputStream().use {
                    // JPEG at quality 80 of 100 gives a smaller upload at some loss of detail.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
                    // The bytes are then Base64-encoded with NO_WRAP, so every 3 bytes become 4
                    // characters on one unbroken line, sent as the image parameter of
                    // profile-image.upload.
                    it.toByteArray()
                }
                val base64Encoded = Base64.encodeToString(imageBytes, Base64.NO_WRAP)

                val uploadCall = profileApi.requestAsync(
                    path = "profile-image.upload",
                    parameters = mapOf("image" to base64Encoded)
                )
                val responseCall = a_2.M(
                    a_2.M(uploadCall, ClientResponseHandlerAltRef(profileApi)),
                    ProfileFactoryRef
                )
                a_2.A(responseCall, CancelScopeHandler(uploadCall))

                // Shared by the sync step and the completion callback of the chain
                val syncJob = ObjectRef<JobHandle<*>?>()
                syncJob.element = null
                // The status call ends with the image's IdProfileImageStatus, once polling is done.
                @Suppress("UNCHECKED_CAST")
                val statusCall = a_2.M(
                    a_2.N(responseCall, ProfileSyncHandler(profileRepository, syncJob)) as JobHandle<IdProfileImageStatus>,
                    ReviewStatusMapper
                )
                a_2.A(statusCall, CancelPropagator(syncJob, responseCall))

                uploadJob = statusCall
                a_2.H(
                    statusCall,
                    this@ProfileImagePicker,
                    { _, profileImageStatus ->
                        uploadJob = null
                        // uploadJob was just reset, so a later tap on the popup's cancel button
                        // cannot reach a finished job; the popup is closed before the result is
                        // handled.
                        dialog.dismiss()
                        // Only a ProfileImage2 status carries an accepted image; any other status
                        // counts as a rejection and shows the profile_image_rejected message.
                        if (profileImageStatus is ProfileImageStatus.ProfileImage2) {
                            // A status that is both ProfileImage2 and UnderReview still reaches
                            // the listener, but with underReview true and followed by the review
                            // popup.
                            val underReview = profileImageStatus is ProfileImageStatus.UnderReview
                            // The listener gets the local bitmap with the server's id and URL,
                            // before any review popup appears.
                            listener.onProfileImageResult(
                                ProfileImage(
                                    bitmap = bitmap,
                                    imageId = profileImageStatus.imageId,
                                    imageUrl = profileImageStatus.imageUrl,
                                    underReview = underReview
                                )
                            )

                            if (underReview) {
                                a_2.l(fragment)?.showPopupDialog(
                                    layoutId = R.layout.custom_profile_image_under_review,
                                    title = "api_error_profile_image_review_heading",
                                    description = "api_error_profile_image_review_description",
                                    positiveButton = "api_error_profile_image_review_btn",
                                )
                            }
                        } else {
                            a_2.l(fragment)?.showErrorMessage("profile_image_rejected")
                        }
                    },
                    { _, e ->
                        uploadJob = null
                        dialog.dismiss()
                        // A CancellationException, such as the cancel button's uploadJob.cancel
                        // may cause, only closes the popup; any other error is shown to the user.
                        if (e !is CancellationException) {
                            a_2.l(fragment)?.showError(e)
                        }
                    },
                    null)
            },
            negativeButton = {
                uploadJob?.cancel(null)
            }
        )
    }

    /**
     * With permission, the camera opens at once. Without it, until the system has been asked, a
     * call shows the rationale when the fragment is added and otherwise requests directly. Later
     * calls show the rationale while the system would still ask, else the denied dialog, unless a
     * request is still pending.
     */
    fun checkCameraPermission(context: Context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!cameraPermissionRequested) {
                if (fragment.isAdded) {
                    a_2.l(fragment)?.showCameraRationaleDialog()
                } else {
                    // Both flags are set before launching, so a second call while the system
                    // prompt is open falls through without showing anything.
                    cameraPermissionRequested = true
                    cameraPermissionPending = true
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            } else if (!cameraPermissionPending) {
                if (fragment.isAdded && fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    a_2.l(fragment)?.showCameraRationaleDialog()
                } else {
                    a_2.l(fragment)?.showCameraDeniedDialog()
                }
            }
        } else {
            launchCamera(context)
        }
    }

    fun launchGalleryPicker() {
        // Lets the app keep running while the external picker is in front; the result callback's
        // finally block turns this off again whatever the outcome.
        SupercellId.setRunInBackgroundEnabled(true)

        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            // Grants the receiving picker read access to the URI carried by this intent.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Throws UninitializedPropertyAccessException if createGalleryLauncher has not run yet,
        // since startForResult is lateinit.
        startForResult.launch(galleryIntent)
    }

    /**
     * Must be called before launchGalleryPicker or launchCamera, and early enough in the fragment
     * lifecycle for registerForActivityResult to succeed; a second call replaces startForResult
     * with a new launcher.
     */
    fun createGalleryLauncher() {
        a_2.l(fragment)?.keyListeners?.put(this, 0)

        startForResult = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {

            try {
                if (it.resultCode == Activity.RESULT_OK) {
                    // Gallery picks return their URI in the result data. The camera, given
                    // EXTRA_OUTPUT, may return no data, so the temp file is used instead. If both
                    // are missing, no crop screen is shown.
                    val imageUri = it.data?.data ?: tempPhotoFile?.let { Uri.fromFile(it) }

                    if(imageUri != null) {
                        // Posting defers the crop screen until after this result callback returns,
                        // on the looper of the thread running the callback.
                        Handler().post {
                            a_2.l(fragment)?.pushEntry(ProfileImageCropFragment.BackStackEntry(imageUri), null)
                        }
                    }
                } else {
                    // A cancelled or failed capture leaves an unused temp file, so it is deleted
                    // here.
                    tempPhotoFile?.delete()
                }
            } finally {
                // Runs whatever the outcome. On success the file stays on disk for the crop screen
                // to read, and only the reference is dropped.
                SupercellId.setRunInBackgroundEnabled(false)
                tempPhotoFile = null
            }
        }
    }

    /**
     * Explains why the camera is needed, passing the app's label under the key game for the title
     * text.
     */
    fun MainActivity.showCameraRationaleDialog() {
        this.showDialog(
            ConfirmationDialog.Builder(
                "account_profile_wizard_camera_rationale_heading",
                "account_profile_wizard_camera_rationale_ok",
                "account_profile_wizard_camera_rationale_cancel"
            )
                .apply {
                    subtitle = "account_profile_wizard_camera_rationale_description"
                    titleStringPair = "game" to this@showCameraRationaleDialog.applicationInfo
                        .loadLabel(this@showCameraRationaleDialog.packageManager).toString()
                }
                .build()
                .apply {
                    // Accepting sets cameraPermissionRequested and asks the system directly; the
                    // answer arrives in cameraPermissionLauncher's callback.
                    onOkClick = {
                        Analytics.sendEvent(
                            SupercellId.sharedServices.analytics,
                            "Profile Picture Editor - Camera Rationale Dialog",
                            "click"
                        )
                        cameraPermissionRequested = true
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                    onConfirm = {
                        Analytics.sendEvent(
                            SupercellId.sharedServices.analytics,
                            "Profile Picture Editor - Camera Rationale Dialog",
                            "click"
                        )
                        this@showCameraRationaleDialog.popBackOrDismiss()
                    }
                },
            tag = "popupDialog"
        )
    }

    /**
     * Opens the camera only if some activity handles ACTION_IMAGE_CAPTURE and a temp file can be
     * created in the app's external Pictures directory; otherwise nothing is launched.
     */
    fun launchCamera(context: Context) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val componentName = intent.resolveActivity(context.packageManager)
        if (componentName != null) {
            // Locale.US keeps the digits ASCII. createTempFile adds random digits between this
            // prefix and .jpg, so two shots in the same second still get distinct files.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val imageFileName = "JPEG_$timestamp"
            val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val photoFile = if (storageDir != null) {
                if (!storageDir.exists()) {
                    // The result of mkdirs is not checked. If the directory is still missing,
                    // createTempFile throws an IOException, which yields a null photoFile.
                    storageDir.mkdirs()
                }
                try {
                    File.createTempFile(imageFileName, ".jpg", storageDir)
                } catch (ex: IOException) {
                    null
                }
            } else {
                null
            }
            photoFile?.also {
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws IllegalArgumentException; the content URI lets the camera write the file
                // without a file path.
                val photoUri: Uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".supercellid.fileprovider",
                    it
                )
                // Grants the resolved camera package read and write access to that URI so it can
                // store the photo there.
                context.grantUriPermission(
                    componentName.packageName,
                    photoUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                // With EXTRA_OUTPUT set, the photo is written to the file, and the result callback
                // falls back to tempPhotoFile to find it.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                SupercellId.setRunInBackgroundEnabled(true)
                startForResult.launch(intent)
            }
            // This is null when no file could be made, which also clears any file reference left
            // from an earlier call.
            tempPhotoFile = photoFile
        }
    }
}
