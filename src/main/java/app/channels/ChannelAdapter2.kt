/*
 * Binds channels to grid cells that show a logo, a favorite toggle and, in the favorites view, a
 * remove button. Each bind tags the row, the logo and the buttons with the Channel, so listeners
 * read the channel from the clicked view's tag rather than from the bind position. Toggling or
 * removing a favorite updates the channel or AppSettings and reports it through
 * onCategoriesChanged, while logo taps go to onEventSelected. A null channel list is treated as
 * empty.
 */
package app.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cast.session.Channel
import app.database.AppSettings
import app.main2.TvApplication as ChannelImages
import app.ui.binding.ChannelListItemBinding
import hu.pelviza.online.v4.R

class ChannelAdapter2(
    private val channels: java.util.ArrayList<Channel>?,
    private val showFavoriteButton: Boolean,
    private val showRemoveFavoriteButton: Boolean,
    private val onItemClickListener: EventActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return channels?.size ?: 0
    }

    override fun getItemId(i: Int): Long {
        // A null list or a null channel gives id 0.
        return (channels?.get(i)?.getId() ?: 0).toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val channel = channels?.get(i) ?: return
        val binding = ChannelListItemBinding.bind(holder.itemView)
        binding.channelLogo.contentDescription = holder.itemView.context.getString(R.string.dsc_channel, channel.nameValue)
        holder.itemView.tag = channel
        binding.channelLogo.tag = channel
        binding.favoriteButton.tag = channel

        // The old listener is detached before isChecked is set, so a recycled view does not report
        // the previous channel's state as a user toggle.
        binding.favoriteButton.setOnCheckedChangeListener(null)

        binding.favoriteButton.isChecked = channel.isFavorite()
        binding.favoriteButton.contentDescription = holder.itemView.context.getString(R.string.dsc_channel_favorite, channel.nameValue)
        // This only hides the toggle; the checked-change listener below is attached either way.
        if (!showFavoriteButton) {
            binding.favoriteButton.visibility = View.GONE
        }
            if (onItemClickListener != null) {
                binding.channelLogo.setOnClickListener { view ->
                    (view.tag as? Channel)?.let { channel ->
                        onItemClickListener.onEventSelected(this, channel)
                    }
                }
            }
            // The listener compares against the channel's current value and only writes and
            // notifies on a real change, so setting isChecked to the same value does nothing.
            binding.favoriteButton.setOnCheckedChangeListener { compoundButton, isChecked ->
                (compoundButton.tag as? Channel)?.let { channel2 ->
                    if (channel2.isFavorite() != isChecked) {
                        channel2.setFavorite(isChecked)
                        onItemClickListener?.onCategoriesChanged(this)
                    }
                }
            }

        if (showRemoveFavoriteButton) {
            binding.removeFavoriteButton.tag = channel
            binding.removeFavoriteButton.contentDescription =
                holder.itemView.context.getString(R.string.dsc_favorite_remove, channel.nameValue)
            // Removing drops the rank from AppSettings, removes the channel from this adapter's
            // list and redraws the whole grid, then notifies the listener with the channel as the
            // source.
            binding.removeFavoriteButton.setOnClickListener { view ->
                (view.tag as? Channel)?.let { channel2 ->
                    AppSettings.removeRank(channel2.getId())
                    channels?.remove(channel)
                    notifyDataSetChanged()
                    onItemClickListener?.onCategoriesChanged(channel2)
                }
            }
            binding.removeFavoriteButton.visibility = View.VISIBLE
        } else {
            binding.removeFavoriteButton.setOnClickListener(null)
            binding.removeFavoriteButton.visibility = View.GONE
        }
        // The logo is hidden before the image load starts, which uses the current theme's dark
        // flag.
        binding.channelLogo.visibility = View.INVISIBLE
        ChannelImages.loadChannelImage(channel, AppSettings.selectedTheme.isDark, binding.channelLogo)
        // Set again after the listener is attached; because the value matches isFavorite, the
        // listener's guard makes this a no-op.
        binding.favoriteButton.isChecked = channel.isFavorite()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // Takes the inflater from the parent's context and falls back to an empty View if none is
        // available.
        val layoutInflater: LayoutInflater? = viewGroup.context?.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as? LayoutInflater
        return ChannelHolder(
            layoutInflater?.inflate(R.layout.layout_channel_list_item, viewGroup, false)
                ?: View(viewGroup.context)
        )
    }

    internal class ChannelHolder(view: View) : RecyclerView.ViewHolder(view)
}
