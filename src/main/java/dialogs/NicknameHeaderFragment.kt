/*
 * Head fragment showing a nickname from a shared profile store. The listener is subscribed while
 * the fragment is attached and unsubscribed on detach. It writes the profile name, or a fallback
 * nickname when the state, profile or name is null, into a cached text view. onViewCreated pushes
 * the store's current value, because updates that arrive while there is no view find nothing to
 * write to.
 */
package dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import app.profile2.ProfileState

open class NicknameHeaderFragment : CollapsingHeadFragment() {
    
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks the view up through getCachedView, which returns null before the view exists or after
     * it is destroyed, so the update is then a no-op.
     */
    private val profileListener: (ProfileState?) -> Unit = { profileState ->
        (getCachedView(R.id.my_nickname) as WidthAdjustingMultilineTextView?)
        ?.let { view ->
            view.text = profileState?.profile?.name ?: SupercellId.sharedServices.fallbackNickname()
        }
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.profileStore()
        .subscribe(profileListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_head_logged_in, container, false)
    }

    final override fun onDetach() {
        SupercellId.sharedServices.profileStore()
        .unsubscribe(profileListener)
        super.onDetach()
    }
    
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileListener.invoke(SupercellId.sharedServices.profileStore().value)
    }
    
    /**
     * Stored nulls are retried on the next call; the cache is emptied in onDestroyView.
     */
    open fun getCachedView(id: Int): View? {
        val viewCache = viewCache ?: hashMapOf<Int, View?>().also {
            this.viewCache = it
        }

        var view = viewCache[id]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache[id] = view
        }
        return view
    }
    
    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    
}
