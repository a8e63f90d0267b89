/*
 * Shows one round gradient swatch per AvatarBackground in backgrounds and marks at most one as
 * selected. onBindViewHolder paints each swatch, sets its selection marks and attaches a new
 * AvatarBackgroundClickListener that holds this adapter. That listener changes selectedPosition
 * through setSelectedPosition and then calls onBackgroundSelected, so selectedPosition is the
 * state the two classes share.
 */
package profileimage

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.AvatarBackground
import com.sellerex.id.R
import com.sellerex.id.view.AvatarEditView.SlideDirection

class AvatarBackgroundAdapter (
    val context : Context,
    val onBackgroundSelected : (background : AvatarBackground, dir : SlideDirection) -> Unit
)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    var backgrounds      = listOf<AvatarBackground>()
    @JvmField
    var selectedPosition = -1

    class AvatarBackgroundViewHolder (val rootView : View) : RecyclerView.ViewHolder(rootView)

    override fun getItemCount () : Int = backgrounds.size

    override fun onBindViewHolder (holder : RecyclerView.ViewHolder, position : Int)
    {
        val viewHolder = holder as AvatarBackgroundViewHolder
        val background = backgrounds[position]
        val colors     = intArrayOf(background.startColor, background.endColor)
        // Colors run from startColor at the top left to endColor at the bottom right, and OVAL
        // makes the swatch a circle.
        val gradient   = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
        gradient.shape = GradientDrawable.OVAL
        viewHolder.rootView.findViewById<ImageView>(R.id.background_image).background = gradient

        // Rows are recycled, so both branches set every selection view. clearAnimation stops a
        // bounce left on a view reused from the selected row, and each rebind of the selected row
        // restarts the bounce.
        if (selectedPosition == position)
        {
            holder.itemView.findViewById<ImageView>(R.id.background_selected).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.background_selected).startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce))
            holder.itemView.findViewById<ImageView>(R.id.background_outer_circle).visibility = View.VISIBLE
        }
        else
        {
            holder.itemView.findViewById<ImageView>(R.id.background_selected).clearAnimation()
            holder.itemView.findViewById<ImageView>(R.id.background_selected).visibility = View.INVISIBLE
            holder.itemView.findViewById<ImageView>(R.id.background_outer_circle).visibility = View.INVISIBLE
        }

        // The listener keeps this row's background but reads the holder's position only when
        // tapped.
        holder.itemView.setOnClickListener (
                AvatarBackgroundClickListener (
                        viewHolder,
                        background,
                        this
                )
        )
    }

    override fun onCreateViewHolder (parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder
    {
        val rootView = LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_profile_image_editor_avatar_background_item,
                parent,
                false
        )
        return AvatarBackgroundViewHolder(rootView)
    }

    /**
     * Rebinds the old row, if there was one, and the new row so their marks update. For example,
     * moving from 2 to 5 notifies rows 2 and 5, and moving from -1 to 0 notifies only row 0.
     */
    fun setSelectedPosition (position : Int)
    {
        val oldSelectedPosition = selectedPosition
        selectedPosition = position
        if (oldSelectedPosition >= 0) notifyItemRangeChanged(oldSelectedPosition, 1)
        notifyItemRangeChanged(position, 1)
    }

}
