package com.sellerex.id.ui.profileimageeditor

import accountserver.AccountServer
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.customprofileimage.ProfileImageCropFragment
import com.sellerex.id.view.MyAvatarView
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Job 22: a photo from the gallery, cropped on the crop screen, uploaded (profile-image.upload, status) and saved
 * (profile-image.complete) as the profile image, which the session's profile and the profile home then show. The gallery is a device: the test hands in
 * an image file as its answer.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
class ProfileImageEditorTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun uploadsACroppedPhotoAsTheProfileImage() {
        val activity = presentLoggedIn(server, "ann@example.com", "Ann")
        val photo = File(activity.cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Loaded as the profile page loads it before it opens the editor.
        SupercellId.sharedServices.profileRepository.fetchProfile()
        runUiUntil { SupercellId.sharedServices.profileRepository.value?.profile }

        activity.pushEntry(ProfileImageEditorFragment.BackStackEntry(), null)
        runUi()
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<ProfileImageEditorFragment>().single()
        tap(editor.requireView(), R.id.upload_custom_image_button)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose).performClick()

        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Once the crop screen's transition has ended the editor is detached; confirming earlier would let that end detach it again.
        val crop = runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<ProfileImageCropFragment>().singleOrNull()?.takeIf { it.cropRect != null && editor.view == null } }
        tap(crop.requireView(), R.id.confirm_button)

        val uploaded = runUiUntil { editor.currentProfileImage as? MyProfileImage.Image }
        tap(editor.requireView(), R.id.saveButton)
        // Once profile-image.complete accepted it, the editor closes and the session's profile shows the image.
        assertEquals(uploaded.id, runUiUntil { SupercellId.sharedServices.profileRepository.value?.profile?.imageId?.takeIf { it == uploaded.id } })
        runUiUntil { activity.supportFragmentManager.fragments.none { it is ProfileImageEditorFragment }.takeIf { it } }
        // The profile home's picture is the uploaded photo, fetched from the URL the server gave it.
        val picture = activity.findViewById<MyAvatarView>(R.id.profile_image)
        runUiUntil {
            val pixels = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888).also { picture.draw(Canvas(it)) }
            pixels.getPixel(picture.width / 2, picture.height / 2).takeIf { Color.red(it) > 200 && Color.green(it) < 60 && Color.blue(it) < 60 }
        }
    }
}
