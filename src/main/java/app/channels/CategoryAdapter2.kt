/*
 * Shows channel categories as a vertical list in which each row holds its own grid of channels.
 * refreshItems builds the row list from the CategoryMap. It can put a synthetic favorites category
 * with position -1 at the front, and it sorts the rows by position. onBindViewHolder then sizes
 * each row's grid to the screen and gives it a ChannelAdapter2, choosing the favorites setup or
 * the per-category setup by that -1 position. The same EventActionListener is passed down to every
 * child adapter.
 */
package app.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cast.session.Category
import app.cast.session.CategoryMap
import app.cast.session.Channel
import app.ui.binding.CategoryHeaderBinding
import app.ui.binding.ChannelListItemBinding
import hu.pelviza.online.v4.R
import util.ScreenUtils

class CategoryAdapter2(
    private val context: Context,
    private val categories: CategoryMap,
    private val showFavoriteCheckBox: Boolean,
    private val showFavorites: Boolean,
    private val favoritesOnly: Boolean,
    private val onItemClickListener: EventActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items =
        java.util.ArrayList<Category>()
    private val inflater = LayoutInflater.from(context)

    /**
     * Fills items at construction, so the adapter has rows before its first layout; later data
     * changes need another refreshItems call.
     */
    init {
        this.refreshItems()
    }

    fun refreshItems() {
        items.clear()
        // The favorites row is an empty CategoryMap with position -1; its channels are not stored
        // in it but are fetched again from getAllStreams when the row is bound.
        if (categories.getAllStreams().isNotEmpty() && showFavorites) {
            items.add(Category(CategoryMap(), -1, context.getString(R.string.ss_favorites)))
        }
        if (!favoritesOnly) {
            for (category in categories.values) {
                items.add(category)
            }
        }
        // Ascending position order puts the -1 favorites row ahead of any category with a
        // non-negative position.
        items.sortWith(java.util.Comparator { category, category2 ->
            category.getPosition().compareTo(
                category2.getPosition()
            )
        })
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(i: Int): Long {
        return items[i].getPosition().toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val category = items[i]
        val binding = CategoryHeaderBinding.bind(holder.itemView)
        val itemBinding = ChannelListItemBinding.inflate(inflater)
        val result = runCatching {
            val width = ScreenUtils.getScreenSize(context).width
            // Measuring with spec 0 (unspecified) gives the item's natural width; for example a
            // 1000 px screen and a 300 px item give 3 plus 0.5, truncated to 3 columns. Any
            // exception in this block, such as a column count below 1 that GridLayoutManager
            // rejects, is caught by runCatching.
            itemBinding.getRoot().measure(0, 0)
            val measuredWidth: Int = itemBinding.getRoot().getMeasuredWidth()
            binding.channelList.layoutManager =
                GridLayoutManager(context, (width / measuredWidth + 0.5).toInt())
        }
        // Fall back to three columns when the column count cannot be measured
        if (result.exceptionOrNull() != null) {
            binding.channelList.layoutManager = GridLayoutManager(context, 3)
        }

        binding.categoryName.text = category.getName()
        holder.itemView.contentDescription = context.getString(R.string.dsc_category, category.getName())
        // The -1 row lists every stream with the favorite check box hidden and the remove button
        // shown, whatever the constructor flags say.
        if (category.getPosition() == -1) {
            binding.channelList.adapter = ChannelAdapter2(
                categories.getAllStreams(), false, true,
                onItemClickListener
            )
        } else {
            // Channels go into a new list so sorting does not reorder the category's own list; a
            // null channel container leaves the grid empty.
            val arrayList = java.util.ArrayList<Channel>()
            val channels = category.getChannels()
            val list = channels?.getChannelList()
            if (list != null) {
                arrayList.addAll(list)
            }
            arrayList.sortWith(Comparator { channel, channel2 ->
                channel.getPosition().compareTo(
                    channel2.getPosition()
                )
            })
            binding.channelList.adapter =ChannelAdapter2(arrayList, showFavoriteCheckBox, false, onItemClickListener)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return CategoryHolder(inflater.inflate(R.layout.layout_category_list_item, viewGroup, false))
    }

    internal class CategoryHolder(view: View) : RecyclerView.ViewHolder(view)
}
