/*
 * Shows channel logos and names for one category, loaded asynchronously and filtered by stream,
 * on-demand and paid flags. Construction calls setSelectedCategory, which starts a categories
 * load; its listener clears the list, then fills it with the filtered channels. getView binds each
 * row, starts a logo load and wires clicks to the optional listener. The view's tag holding the
 * channel ties late bitmaps and clicks to the row's current channel.
 */
package hu.pelviza.online.v4.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.Categories
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.tasks.BitmapLoader
import hu.pelviza.online.v4.tasks.CategoriesLoader
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.utils.ReportSender

import kotlin.ranges.IntRange

open class ChannelLogoAdapter protected constructor(
        private val context: Context,
        private val progressBar: ProgressBar?,
        categoryId: Long,
        excludedStream: Int,
        private var vodOnly: Boolean,
        private val premiumOnly: Boolean,
        private val onItemClickListener: OnItemClickListener?,
        private val layoutId: Int) : BaseAdapter() {

    /**
     * Changing this only notifies observers. The channel filter reads it when a load finishes, so
     * a new value takes effect on the next load.
     */
    var excludedStream = Integer.MIN_VALUE
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Category filter: -1 means every category, -2 means favourite channels, and anything else
     * matches a category's position.
     */
    private var selectedCategory: Long = 0

    private var channels: MutableList<Channel>? = null
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

    init {
        this.channels = ArrayList()
        this.excludedStream = excludedStream

        setSelectedCategory(categoryId)
    }

    private fun setSelectedCategory(categoryId: Long) {
        val previousId = selectedCategory
        if (categoryId == previousId) return

        // The new id is stored unless the current one is Long.MIN_VALUE. Since the field starts at
        // 0, an id of 0 returns above before any load starts.
        if (previousId != Long.MIN_VALUE) {
            this.selectedCategory = categoryId
        }

        progressBar?.visibility = View.VISIBLE

        CategoriesLoader(object : DataLoaderListener<Categories>() {
            override fun onLoadStarted() {
                channels?.clear()
                notifyDataSetChanged()
            }

            override fun onLoadError(error: DataLoaderError) {
                Logger.logError(error.exception, ReportSender)
                progressBar?.visibility = View.GONE
            }

            override
            fun onLoadFinished(data: Categories) {
                val list = ArrayList<Channel>()

                // Favourites (-2) read data.favoriteChannels. Any other id reads data.channels and
                // filters by category position.
                val channelList = if (selectedCategory == -2L) data.favoriteChannels else data.channels

                for (channel in channelList) {
                    if (selectedCategory == -1L || channel.category.position == selectedCategory) {
                        // A free channel is kept if it is not the excluded stream and, when
                        // vodOnly is set, offers video on demand. A paid channel is kept only when
                        // premiumOnly is set, and then regardless of excludedStream and vodOnly;
                        // for example, with vodOnly and premiumOnly both true, a paid channel
                        // without on-demand video is still listed.
                        if (channel.streamId != excludedStream && (!vodOnly || channel.hasVideoOnDemand()) && !channel.isPaid)
                            list.add(channel)
                        else if (premiumOnly && channel.isPaid)
                            list.add(channel)
                    }
                }

                progressBar?.visibility = View.GONE

                channels = list
                notifyDataSetChanged()


            }
        }).start()
    }


    override fun getCount(): Int {
        channels?.let {
            return it.size
        }

        return 0
    }


    override    fun getItem(position: Int): Any {
        channels?.let {
            it[position]?.let {
                return it
            }
        }

        // Returns a fresh Any when there is no list or the entry is null, so callers never get
        // null.
        return Any()
    }

    override fun getItemId(position: Int): Long {
        channels?.let {
            if (position >= 0 && position < it.size)
                // The stream id serves as the row id; the result is -1 for an out-of-range
                // position, a missing list or a null id.
                return it[position]?.streamId?.toLong() ?: -1
        }

        return -1
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater?.inflate(layoutId, parent, false)

        channels?.let {
            it[position]?.let { channel ->

                view?.visibility = View.VISIBLE
                // Records which channel this possibly recycled view now shows; the bitmap
                // callbacks below compare against it.
                view?.tag = channel

                val logoImageView: ImageView? = view?.findViewById(R.id.logo_image_view)
                val titleTextView: TextView? = view?.findViewById(R.id.title_text_view)
                titleTextView?.text = channel.streamName

                // Shows the default bitmap at start, and sets a loaded bitmap only if the view's
                // tag is still this channel, so a late result does not land on a view reused for
                // another row.
                BitmapLoader(channel.logoKey, channel.logoUrl, object : DataLoaderListener<Bitmap>() {
                    override fun onLoadStarted() {
                        logoImageView?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
                    }

                    override fun onLoadError(error: DataLoaderError) {
                        Logger.logError(error.exception, ReportSender)
                    }

                    override
                    fun onLoadFinished(data: Bitmap) {
                        if (channel == view?.tag)
                            logoImageView?.setImageBitmap(data)
                    }

                    override fun onLoadedFromCache(data: Bitmap) {
                        super.onLoadedFromCache(data)
                        if (channel == view?.tag)
                            logoImageView?.setImageBitmap(data)
                    }

                    override fun onLoadedFromMemoryCache(result: Bitmap) {
                        super.onLoadedFromMemoryCache(result)
                        if (channel == view?.tag)
                            logoImageView?.setImageBitmap(result)
                    }
                }).apply {
                    squareSize = 200
                    start()
                }

                val listener = onItemClickListener

                if (listener != null) {

                    // All three views carry the channel, so whichever one is tapped, onClick
                    // passes its tag to the listener, or null if the tag is not a Channel.
                    view?.tag = channel
                    logoImageView?.tag = channel
                    titleTextView?.tag = channel

                    val onClickListener = object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener.onChannelItemClicked(this@ChannelLogoAdapter, v?.tag as? Channel)
                        }
                    }

                    view?.setOnClickListener(onClickListener)
                    logoImageView?.setOnClickListener(onClickListener)
                    titleTextView?.setOnClickListener(onClickListener)
                }
            }
        }

        return view ?: View(context)
    }

    /**
     * Linear search by equality; returns 0 when the channel is absent or the list is null, the
     * same as the first position.
     */
    fun getItemPosition(channel: Channel): Int {
        for (i in channels?.indices ?: IntRange.EMPTY) {
            if (channels?.get(i) == channel) {
                return i
            }
        }

        return 0
    }

    /**
     * The same search by stream id, widened to Long for the comparison; it also returns 0 when the
     * id is not found.
     */
    fun getItemPosition(streamId: Long): Int {
        for (i in channels?.indices ?: IntRange.EMPTY) {
            if (channels?.get(i)?.streamId?.toLong() == streamId) {
                return i
            }
        }

        return 0
    }
}
