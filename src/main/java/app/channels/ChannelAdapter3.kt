/*
 * Supplies channel rows to an AdapterView from a CategoryMap. It keeps a filtered channel list
 * that is rebuilt whenever the excluded stream or the selected category changes, and favourites
 * mode can replace that list entirely. Both setters run the same filter loop and end with
 * notifyDataSetChanged, so the list view redraws from the new list. getView inflates or reuses a
 * row and fills the logo and label from the channel. When a click listener was given, clicks on
 * the row, logo and label go to onEventSelected with the channel stored in the view tag.
 */
package app.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.cast.session.CategoryMap
import app.cast.session.Channel
import app.database.AppSettings
import app.main2.TvApplication as DigiOnlineApp
import hu.pelviza.online.v4.R

class ChannelAdapter3 : BaseAdapter {
    
    private val inflater: LayoutInflater
    private val darkMode: Boolean
    private val categories: CategoryMap
    
    /**
     * The visible list. Each setter replaces it with a newly built list rather than editing it, so
     * getCount and getView always read a finished result.
     */
    private var channels: MutableList<Channel>?
    
    private var excludedStream: Int = Int.Companion.MIN_VALUE

    /**
     * A kijelőlt kategória azonosítója (Channel.category.position). -2 = az összes csatorna, -1 = nincs kategóriaszűrés.
     */
    private var selectedCategoryId = 0L

    private var favoritesOnly: Boolean = false

    /**
     * @param selectedCategory Channel.category.position, ha a -2 : az összes csatorna választódik.
     */

    //region Constructor block
    constructor(
        context: Context,
        categories: CategoryMap,
        selectedCategory: Long,
        excludedStream: Int,
        vodOnly: Boolean,
        premiumOnly: Boolean,
        clickListener: EventActionListener?,
        darkMode: Boolean,
        layoutId: Int
    ) {
        this.inflater = LayoutInflater.from(context)
        this.vodOnly = vodOnly
        this.premiumOnly = premiumOnly
        this.channels = ArrayList<Channel>()
        this.categories = categories
        this.clickListener = clickListener
        this.darkMode = darkMode
        this.layoutId = layoutId
        // Field initializers, including vodOnly = false further down, run before this body, so the
        // vodOnly and premiumOnly values assigned above are in place when the setters filter.
        // setExcludedStream runs while selectedCategoryId is still 0, so that first build keeps
        // only category position 0. setSelectedCategory then rebuilds unless the requested
        // category is also 0. An excludedStream of Int.MIN_VALUE equals the initial value and
        // builds nothing.
        setExcludedStream(excludedStream)
        setSelectedCategory(selectedCategory)
    }

    /**
     * Linear search comparing each channel id, widened to Long. When nothing matches or the list
     * is null it returns 0, which is the same value as a match on the first row.
     */
    fun indexOfStream(streamId: Long): Int {
        for (i in channels?.indices ?: IntRange.EMPTY) {
            if (channels?.get(i)?.getId()?.toLong() == streamId) return i
        }
        return 0
    }

    /**
     * Finds the row by equality with the given channel and falls back to 0 in the same way as
     * indexOfStream.
     */
    fun indexOfChannel(channel: Channel): Int {
        for (i in channels?.indices ?: IntRange.EMPTY) {
            if (channels?.get(i) == channel) return i
        }
        return 0
    }

    fun setExcludedStream(excludedStream: Int) {
        // Passing the current value again skips both the rebuild and the redraw.
        if (this.excludedStream == excludedStream) {
            return
        }
        this.excludedStream = excludedStream
        val channels = java.util.ArrayList<Channel>()
        // Category -2 draws from getAllStreams and any other value from getSortedStreams. The
        // values -1 and -2 also skip the per-category check, so only other values restrict the
        // list to channels whose category position equals selectedCategoryId.
        for (channel in if ((selectedCategoryId == -2L)) categories.getAllStreams() else categories.getSortedStreams()) {
            if (selectedCategoryId != -1L && selectedCategoryId != -2L && channel.getCategory()?.getPosition()?.toLong() != selectedCategoryId) continue
            // Excluded channels, non-VOD channels under vodOnly, and paid channels all land in
            // this branch. Of those, only paid ones are added back, and only when premiumOnly is
            // set. Example: with premiumOnly true and excludedStream 7, a paid channel 7 is still
            // added, while a free channel 7 is dropped. Without premiumOnly, no paid channel is
            // listed.
            if (channel.getId() == excludedStream || vodOnly && !channel.isVod() || channel.isPaid()) {
                if (premiumOnly && channel.isPaid()) {
                    channels.add(channel)
                }
                continue
            }
            channels.add(channel)
        }
        this.channels = channels
        this.notifyDataSetChanged()
    }

    private var vodOnly: Boolean = false

    private val premiumOnly: Boolean

    //endregion
    /**
     * showing favorites only
     */
    fun setFavoritesOnly(favoritesOnly: Boolean) {
        // Turning the mode on replaces the list with every favourite from getSortedStreams and
        // ignores the category, excluded stream, VOD and paid filters. Turning it off only records
        // the flag; the favourites list stays until setExcludedStream or setSelectedCategory
        // rebuilds it.
        this.favoritesOnly = favoritesOnly
        if (favoritesOnly) {
            val resultList: MutableList<Channel> = ArrayList<Channel>()
            for (favChannel in categories.getSortedStreams()) {
                if (AppSettings.isFavorite(favChannel.getId())) {
                    resultList.add(favChannel)
                }
            }
            channels = resultList
            this.notifyDataSetChanged()
        }
    }

    fun setSelectedCategory(category: Long) {
        if (category == selectedCategoryId) return
        // Once selectedCategoryId holds Long.MIN_VALUE it is no longer overwritten, although the
        // list below is still rebuilt using that value.
        if (selectedCategoryId != java.lang.Long.MIN_VALUE) {
            selectedCategoryId = category
        }
        val channels = ArrayList<Channel>()
        // Same filter as setExcludedStream, here run with the newly stored category.
        for (channel in if ((selectedCategoryId == -2L)) categories.getAllStreams() else categories.getSortedStreams()) {
            if (selectedCategoryId != -1L && selectedCategoryId != -2L && channel.getCategory()?.getPosition()?.toLong() != selectedCategoryId) continue
            if (channel.getId() == excludedStream || vodOnly && !channel.isVod() || channel.isPaid()) {
                if (premiumOnly && channel.isPaid()) {
                    channels.add(channel)
                }
                continue
            }
            channels.add(channel)
        }
        this.channels = channels
        this.notifyDataSetChanged()
    }

    private val clickListener: EventActionListener?

    private val layoutId: Int

    //region Overrides
    override fun getCount(): Int {
        return channels?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        // A null list yields a plain Any placeholder instead of a Channel. A position outside a
        // non-null list throws from get.
        return channels?.get(position) ?: Any()
    }

    override fun getItemId(position: Int): Long {
        // Positions out of range report -1 instead of a channel id.
        return if (position < 0 || channels == null || position >= channels!!.size) {
            -1L
        } else channels?.get(position)?.getId()?.toLong() ?: -1L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var rowView = convertView
        // The convertView is reused when the list view supplies one. Otherwise a row is inflated
        // from layoutId without attaching it to the parent.
        if (rowView == null) {
            rowView = inflater.inflate(layoutId, parent, false)
        }
        if (channels != null) {
            val channel = channels!![position]
            rowView?.visibility = View.VISIBLE
            // The channel is stored as the row tag even when there is no click listener.
            rowView?.tag = channel
            rowView?.contentDescription = channel.nameValue
            val logo = rowView?.findViewById<AppCompatImageView>(R.id.li_channel_logo)
            logo?.contentDescription = channel.nameValue
            val label = rowView?.findViewById<TextView>(R.id.li_channel_label)
            label?.text = channel.nameValue
            // The darkMode flag, fixed at construction, is passed to the image loader together
            // with the logo view.
            DigiOnlineApp.loadChannelImage(channel, darkMode, logo)
            // All three views carry the channel in their tags, so the single listener finds the
            // channel whichever view was tapped. A new listener is created on every bind and
            // replaces the previous one.
            if (clickListener != null) {
                rowView?.tag = channel
                logo?.tag = channel
                label?.tag = channel
                val listener = View.OnClickListener { view ->
                    clickListener?.onEventSelected(this,
                        view?.tag as? Channel
                    )
                }
                rowView?.setOnClickListener(listener)
                logo?.setOnClickListener(listener)
                label?.setOnClickListener(listener)
            }
        }
        return rowView
    }

    //endregion
}
