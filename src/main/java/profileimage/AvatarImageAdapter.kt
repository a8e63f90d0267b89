/*
 * Lists avatar image names, with each row drawing its portrait from the portraits.png asset. The
 * selected row shows a checkmark and an outer circle. AvatarImageClickListener sets
 * selectedPosition directly and then calls onImageSelected.
 */
package profileimage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.Avatar
import app.ui.util.AvatarBackground
import app.ui.util.AvatarBitmapCallback
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.AvatarEditView.SlideDirection

class AvatarImageAdapter (
    val context         : Context,
    val onImageSelected : (image : String, dir : SlideDirection) -> Unit
)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    var images           = listOf<String>()
    /**
     * -1 means nothing is selected.
     */
    var selectedPosition = -1

    class AvatarImageViewHolder (val rootView : View) : RecyclerView.ViewHolder(rootView)

    override fun getItemCount () : Int = images.size

    override fun onBindViewHolder (holder : RecyclerView.ViewHolder, position : Int)
    {
        val viewHolder = holder as AvatarImageViewHolder
        val image      = images[position]

        // Both branches set every selection view because rows are recycled. clearAnimation stops a
        // bounce left on a view reused from the selected row, and each rebind of the selected row
        // starts it again.
        if (selectedPosition == position)
        {
            holder.itemView.findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.checkmark).startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce))
            holder.itemView.findViewById<ImageView>(R.id.image_outer_circle).visibility = View.VISIBLE
        }
        else
        {
            holder.itemView.findViewById<ImageView>(R.id.checkmark).clearAnimation()
            holder.itemView.findViewById<ImageView>(R.id.checkmark).visibility = View.INVISIBLE
            holder.itemView.findViewById<ImageView>(R.id.image_outer_circle).visibility = View.INVISIBLE
        }

        // The listener keeps this row's image name, and it reads the position from the holder at
        // tap time.
        holder.itemView.setOnClickListener (
            AvatarImageClickListener (
                viewHolder,
                image,
                this
            )
        )

        // The callback targets this row's ShapeableImageView with AvatarBackground(0, 0). The
        // asset is requested on every bind, including rebinds caused only by a change of
        // selection.
        val avatarBitmapCallback = AvatarBitmapCallback(
            Avatar(image, AvatarBackground(0, 0)),
            holder.itemView.findViewById<ShapeableImageView>(R.id.profile_image_list_item)
        )
        SupercellId.sharedServices.assets.loadAsset("portraits.png", avatarBitmapCallback)
    }

    override fun onCreateViewHolder (parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder
    {
        val rootView    = LayoutInflater.from(parent.context).inflate(
            R.layout.fragment_profile_image_editor_avatar_image_item,
            parent,
            false
        )
        return AvatarImageViewHolder(rootView)
    }

}
