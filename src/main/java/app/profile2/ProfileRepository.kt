/*
 * Holds one player's profile state as a Store, and exposes operations that change it locally and
 * send profileApi requests. State changes are ProfileAction reducers passed to update. At
 * construction, init hands ProfileLoader2 to a_2.L. Afterwards onStateChanged hands each new
 * server-sourced profile to ProfileSaver. Both of these run only when profileId is neither null
 * nor empty. The request methods build chains from profileApi.requestAsync with the a_2 helpers,
 * and attach handler objects that each receive this repository.
 */
package app.profile2

import account.linking.AccountDetailParser
import account.linking.CancelJobHandler
import account.linking.ClientResponseHandlerRef
import account.linking.IdProfileFromJsonRef
import account.linking.ProfileDataHandlerRef
import account.linking.ResponseWarningsParser
import account.linking.ProfileWithFriendsMapper
import account.linking.SharedProfile
import android.content.Context
import app.id.model.ProfileInfo
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import io.sentry.android.ndk.a_2
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import coroutines.ApiCall
import java.util.Date

class ProfileRepository(
    val context: Context,
    val profileId: String?
) : Store<ProfileState>() {

    companion object {
        /**
         * A single cache keyed by string, shared by every ProfileRepository instance, which
         * ClearProfileStorage empties. ConcurrentHashMap allows access from several threads.
         */
        internal val profileCache = ConcurrentHashMap<String, SharedProfile>()
    }

    init {
        // A null or empty profileId skips the load entirely.
        if(profileId?.isNotEmpty() == true) {
            a_2.L(ProfileLoader2(this))
        }
    }

    /**
     * Profiles count as changed by equality, and only FromServer states carry one here. For
     * example, going from FromPersistentStorage to FromServer gives a null old profile and a
     * non-null new one, so it is saved. Receiving an equal server profile again saves nothing.
     * Moving to any non-FromServer state gives a null new profile, which is never saved.
     */
    override fun onStateChanged(oldState: ProfileState?, newState: ProfileState?) {
        val oldProfile = (oldState as? ProfileState.FromServer)?.profile
        val newProfile = (newState as? ProfileState.FromServer)?.profile

        if(oldProfile != newProfile && newProfile != null) {
            if(profileId?.isNotEmpty() == true) {
                a_2.L(ProfileSaver(this, newProfile))
            }
        }
    }

    /**
     * Each action is a reducer over the nullable state: invoke receives the current state and
     * returns the next one.
     */
    sealed class ProfileAction : Reducer<ProfileState?> {
        data class UpdateFromServer(val profileInfo: ProfileInfo) : ProfileAction() {
            override fun invoke(p1: ProfileState?): ProfileState? {
                // Server fields replace the profile. availableSystems, connectedSystems, the
                // young-player flag, email, elsaTo and conf are carried over from the
                // current state. With no state they default to empty lists, false and null.
                // Without an account the state is kept; a missing date becomes now, a missing link
                // keeps the current one.
                return ProfileState.FromServer(
                    IdProfile(
                        profileInfo.account ?: return p1,
                        profileInfo.name,
                        profileInfo.nameChangeAllowed ?: Date(),
                        profileInfo.avatarImage,
                        profileInfo.imageUrl,
                        profileInfo.imageId,
                        profileInfo.imageChangeAllowed ?: Date(),
                        profileInfo.underReviewImageUrl,
                        profileInfo.underReviewImageId,
                        profileInfo.qrCodeUrl,
                        profileInfo.universalLink ?: p1?.profile?.universalLink.orEmpty(),
                        profileInfo.forcedOfflineStatus,
                        profileInfo.blockIncomingFriendRequests,
                        p1?.profile?.availableSystems ?: listOf(),
                        p1?.profile?.connectedSystems ?: listOf(),
                        profileInfo.supportTier,
                        p1?.profile?.hasDorbeVelAccountsConnected ?: false,
                        p1?.profile?.email,
                        p1?.profile?.elsaTo,
                        p1?.profile?.conf,
                    )
                )
            }
        }

        /**
         * Replaces whatever state exists, local ones included, with the given server profile.
         */
        data class ResetFromServer(val profile: IdProfile) : ProfileAction() {
            override fun invoke(p1: ProfileState?): ProfileState? {
                return ProfileState.FromServer(profile)
            }
        }

        /**
         * Applies only when there is no state yet. Any existing state, server or local, is
         * returned unchanged, so a stored profile never replaces one already present.
         */
        data class ResetFromPersistentStorage(val profile: IdProfile) : ProfileAction() {
            override fun invoke(p1: ProfileState?): ProfileState? {
                return p1 ?: ProfileState.FromPersistentStorage(profile)
            }
        }

        /**
         * Each null argument means keep the current value, so this action cannot set a field to
         * null. For example, UpdateLocal(name = "A") changes only the name. With no current state
         * the result stays null.
         */
        data class UpdateLocal(val name: String? = null,
                          val avatarImage: String? = null,
                          val imageUrl: String? = null,
                          val imageId: String? = null,
                          val underReviewImageUrl: String? = null,
                          val underReviewImageId: String? = null,
                          val forcedOfflineStatus: Boolean? = null,
                          val blockIncomingFriendRequests: Boolean? = null
        ) : ProfileAction(){
            override fun invoke(p1: ProfileState?): ProfileState? {

                return p1?.withLocal(p1.profile.copy(
                    name = name ?: p1.profile.name,
                    avatarImage = avatarImage ?: p1.profile.avatarImage,
                    imageURL = imageUrl ?: p1.profile.imageURL,
                    imageId = imageId ?: p1.profile.imageId,
                    underReviewImageURL = underReviewImageUrl ?: p1.profile.underReviewImageURL,
                    underReviewImageId = underReviewImageId ?: p1.profile.underReviewImageId,
                    forcedOfflineStatus = forcedOfflineStatus ?: p1.profile.forcedOfflineStatus,
                    blockIncomingFriendRequests = blockIncomingFriendRequests ?: p1.profile.blockIncomingFriendRequests
                ))
            }
        }

        object ClearProfileImages : ProfileAction() {

            // Only the under-review image URL is reset.
            override fun invoke(p1: ProfileState?): ProfileState? {
                return p1?.withLocal(p1.profile.copy(
                    underReviewImageURL = null,
                ))
            }

        }

        /**
         * With no state the result stays null; otherwise withLocal is given a null profile.
         */
        object ClearProfile : ProfileAction() {

            override fun invoke(p1: ProfileState?): ProfileState? {
                return p1?.withLocal(null)
            }
        }
    }



    /**
     * The under-review URL is reset locally before the request is sent with false. The request is
     * wrapped with DataRefreshTrigger and NoOpHandler through a_2.M, and ErrorResetHandler is
     * attached through a_2.f. Nothing is returned, so callers cannot await or cancel this call.
     */
    fun clearProfileImage(imageId: String) {
        update(ProfileAction.ClearProfileImages)
        a_2.f(a_2.M(a_2.M(SupercellId.sharedServices.profileApi.fetchProfileImage(imageId, false),
            DataRefreshTrigger(this)),
            NoOpHandler),
            ErrorResetHandler(this))
    }

    fun setProfileImage(imageId: String, imageUrl: String, underReview: Boolean): ApiCall {
        // underReview chooses which pair is written: true sets the under-review URL and id, false
        // sets the live URL and id. The other pair keeps its values.
        val sourceState = if(underReview) {
            ProfileAction.UpdateLocal(underReviewImageUrl = imageUrl, underReviewImageId = imageId)
        } else {
            ProfileAction.UpdateLocal(imageUrl = imageUrl, imageId = imageId)
        }

        // The local state changes before the request is sent, so it already holds the new image
        // while the call runs.
        update(sourceState)

        val result = a_2.M(a_2.M(SupercellId.sharedServices.profileApi.fetchProfileImage(imageId, true),
            ProfileRefreshTrigger(this)),
            IgnoreCompletionHandler)

        // ResetOnErrorHandler is attached to result, but the method returns result itself, not the
        // value of a_2.f.
        a_2.f(result, ResetOnErrorHandler(this))

        return result
    }

    /**
     * Changes no state directly. The profile.get response passes through ProfileDataHandlerRef and
     * IdProfileFromJsonRef, and ProfileReceivedHandler, which holds this repository, is attached
     * to that result.
     */
    fun fetchProfile(): ApiCall {
        val profileApi = SupercellId.sharedServices.profileApi
        val result = a_2.M(a_2.M(profileApi.requestAsync("profile.get"),
            ProfileDataHandlerRef(profileApi)), IdProfileFromJsonRef)
        a_2.I(result, ProfileReceivedHandler(this))
        return result
    }

    fun updateProfile(name: String? = null,
                      avatarImage: String? = null,
                      forcedOfflineStatus: Boolean? = null,
                      blockIncomingFriendRequests: Boolean? = null): kotlinx.coroutines.Deferred<app.id.model.SetProfileResponse> {
        // Only the name, the avatar and the two flags change locally; image fields stay as they
        // are. As in UpdateLocal, null arguments keep the current values.
        update(ProfileAction.UpdateLocal(
            name = name,
            avatarImage = avatarImage,
            forcedOfflineStatus = forcedOfflineStatus,
            blockIncomingFriendRequests = blockIncomingFriendRequests
        ))

        val profileApi = SupercellId.sharedServices.profileApi
        // Flags are sent as strings: true becomes "true", false becomes "false", and null stays
        // null. name and avatarImage pass through as given, null included.
        val call = a_2.M(a_2.M(profileApi.requestAsync("profile.set", mapOf(
            "name" to name,
            "avatarImage" to avatarImage,
            "forcedOfflineStatus" to forcedOfflineStatus?.let { if (it) "true" else "false" },
            "blockIncomingFriendRequests" to blockIncomingFriendRequests?.let { if (it) "true" else "false" })),
            ResponseWarningsParser(profileApi)), ProfileWithFriendsMapper)

        // ProfileUpdateHandler and ProfileLoadFailureHandler both receive this repository and are
        // attached to the same call, which is returned.
        a_2.I(call, ProfileUpdateHandler(this))
        a_2.f(call, ProfileLoadFailureHandler(this))
        return call
    }

    /**
     * Chains the raw status request into the parsed retrieveCall, and gives each level a cancel
     * handler. statusCall goes to CancelJobHandler on retrieveCall. The final result gets
     * JobCancelHandler, which holds the shared ref and retrieveCall.
     */
    fun fetchImageStatus(imageId: String): ApiCall {
        // Shared by the status handler and its cancel handler.
        val imageStatusCall = Ref.ObjectRef<ApiCall?>()
        // The ref starts null, and the same object is given to StatusUpdateHandler and
        // JobCancelHandler.
        imageStatusCall.element = null
        val profileApi = SupercellId.sharedServices.profileApi
        val statusCall = profileApi.requestAsync("profile-image.status", null, mapOf("imageId" to imageId))
        val retrieveCall = a_2.M(a_2.M(statusCall, ClientResponseHandlerRef(profileApi)), AccountDetailParser)
        a_2.A(retrieveCall, CancelJobHandler(statusCall))
        val result = a_2.N(retrieveCall, StatusUpdateHandler(this, imageId, imageStatusCall))
        a_2.A(result, JobCancelHandler(imageStatusCall, retrieveCall))
        return result
    }
}
