/*
 * Pages a schedule by hour: each ViewPager page is a RecyclerView whose EpgAdapter has that page's
 * hour as startTime. All live pages are kept in pageViews so their vertical scroll stays in step.
 * The scroll listener adds up dy while a page scrolls. When the page stops, the listener scrolls
 * every other page by the same amount and records the absolute offset for pages created later.
 */
package app.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cast.session.Channel
import app.cast.session.EventList2
import hu.pelviza.online.v4.R
import hu.pelviza.helper.utils.TimeUtils as Clock

internal class ChannelPagerAdapter(
    private val context: Context,
    private var events: EventList2?,
    private val channels: kotlin.collections.List<Channel>?,
    private val onItemClickListener: EventActionListener?
) : androidx.viewpager.widget.PagerAdapter() {
    private var scrollOffset = 0
    private var verticalOffset = 0
    private var pageCount = 0
    private val pageViews = java.util.ArrayList<RecyclerView>()

    init {
        // One page per hour between the start and the end of the range
        this.pageCount = (Clock.getEndOfCurrentDay() / 3600000L - Clock.getStartOfCurrentDay() / 3600000L).toInt()
    }

    override fun destroyItem(viewGroup: ViewGroup, i: Int, obj: Any) {
        if (obj is View) {
            // Destroyed pages leave pageViews, so they are no longer scrolled in sync.
            pageViews.remove(obj)
            viewGroup.removeView(obj)
        }
    }

    override fun getCount(): Int {
        return pageCount
    }

    override fun instantiateItem(viewGroup: ViewGroup, i: Int): Any {
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_channel_list_page, viewGroup, false)
        val recyclerView = inflate as? RecyclerView ?: RecyclerView(viewGroup.context)
        val epgAdapter = EpgAdapter(context, channels, events, onItemClickListener)
        // Page i starts i hours after the day's first hour, as hours times 3600; for example page
        // 2 is 7200 past page 0's value.
        epgAdapter.startTime = (i + Clock.getStartOfCurrentDay() / 3600000) * 3600
        recyclerView.adapter = epgAdapter
        pageViews.add(recyclerView)
        viewGroup.addView(recyclerView)
        // Posted so scrollBy runs after the page is laid out; the listener is added afterwards so
        // this catch-up scroll is not counted in scrollOffset.
        recyclerView.post {
            recyclerView.scrollBy(0, verticalOffset)
            recyclerView.addOnScrollListener(scrollListener)
        }
        return recyclerView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    // Scrolls every other page by the distance the given page was scrolled
    private fun syncOtherPages(epgList: RecyclerView) {
        for (recyclerView in pageViews) {
            if (recyclerView != epgList) {
                // Listeners are removed during the programmatic scroll so it is not added to
                // scrollOffset or synced back; this also removes any other scroll listener on that
                // page.
                recyclerView.clearOnScrollListeners()
                recyclerView.scrollBy(0, scrollOffset)
                recyclerView.addOnScrollListener(scrollListener)
            }
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // State 0 is SCROLL_STATE_IDLE. The offset is saved before syncing and scrollOffset is
            // reset afterwards, so a drag of 120 then 30 scrolls the other pages by 150 once.
            if (newState == 0) {
                verticalOffset = recyclerView.computeVerticalScrollOffset()
                syncOtherPages(recyclerView)
                scrollOffset = 0
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrollOffset += dy
        }
    }
}
