/*
 * Shows the home list of channels and events in a pull-to-refresh list, turns its taps into
 * navigation, casting, ticket buying or opening a link, and advances the list's thumbnails on a
 * timer. onCreateView loads the list once with the progress bar, and each pull-to-refresh builds a
 * fresh MainFragmentListAdapter whose completion callback hides the refresh spinner. A
 * ThumbnailSwitcher background task calls showNextThumbnail on the current adapter every ten
 * seconds: onResume starts one, onPause and onStop end it, and a refresh swaps it for one bound to
 * the new adapter.
 */
package hu.pelviza.online.v4.fragment

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import hu.pelviza.helper.Logger
import hu.pelviza.helper.tasks.BaseTask
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.BuyTicketActivity
import hu.pelviza.online.v4.adapter.MainFragmentListAdapter
import hu.pelviza.online.v4.adapter.OnCompletionListener
import hu.pelviza.online.v4.adapter.OnItemClickListener
import hu.pelviza.online.v4.utils.ReportSender

class MainFragment : BaseFragment() , OnItemClickListener
{
    private var rootLayout: SwipeRefreshLayout? = null
    private var mainListView: ListView? = null
    private var mainFragmentListAdapter: MainFragmentListAdapter? = null
    // Null while the fragment is paused or stopped, so onResume creates a new one; a stopped or
    // suspended switcher cannot be started again.
    private var thumbnailSwitcher: ThumbnailSwitcher? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        super.onCreateView(inflater, container, savedInstanceState)
        rootLayout = inflater.inflate(R.layout.fragment_main, container, false) as SwipeRefreshLayout
        mainListView = rootLayout!!.findViewById(R.id.mainListView)
        rootLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener
        {
            override fun onRefresh()
            {
                // Pull-to-refresh passes false, so only the swipe spinner shows progress, and the
                // completion listener clears it.
                updateContent(false)
            }
        })
        // The first load shows the progress bar. With no switcher running yet, updateContent only
        // sets the adapter, and onResume starts the timer.
        updateContent(true)
        return rootLayout
    }

    override fun onResume() {
        super.onResume()

        // The switcher keeps the adapter it is built with; a refresh replaces a running switcher
        // with one for the new adapter.
        if (thumbnailSwitcher == null)
            thumbnailSwitcher = ThumbnailSwitcher(mainFragmentListAdapter)
        thumbnailSwitcher!!.start()

        mainActivity?.setMarked(R.string.main_menu_button_home)
        mainActivity?.setBarTitle(R.string.main_menu_button_home)
    }


    override fun onPause() {
        super.onPause()

        // Suspending ends the loop only after its current ten-second sleep. The reference is
        // dropped so that onResume builds a new switcher, since start runs only from the idle
        // state. The extra showNextThumbnail call then advances the thumbnails once.
        thumbnailSwitcher?.suspend()
        thumbnailSwitcher = null
        mainFragmentListAdapter?.showNextThumbnail()
    }

    // Builds a new adapter each time instead of reloading the old one, and binds it to the list. A
    // running switcher still holds the old adapter, so it is stopped and replaced; with no
    // switcher, starting the timer is left to onResume.
    private fun updateContent(useProgressBar: Boolean)
    {
        mainActivity?.let {
            mainFragmentListAdapter = MainFragmentListAdapter(
                it,
                if(useProgressBar) getProgressBar() else null,
                this,
                object: OnCompletionListener {
                    override fun onComplete(sender: Any) {
                        // Fires when the adapter finishes loading and ends the pull-to-refresh
                        // spinner. After the first load no swipe is in progress, so setting it to
                        // false changes nothing.
                        rootLayout?.isRefreshing = false
                    }
                })
            mainListView?.adapter = mainFragmentListAdapter
            if (thumbnailSwitcher != null) {
                thumbnailSwitcher?.stop()
                thumbnailSwitcher = ThumbnailSwitcher(mainFragmentListAdapter)
                thumbnailSwitcher!!.start()
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // After onPause the switcher is already null, so this usually does nothing.
        thumbnailSwitcher?.stop()
        thumbnailSwitcher = null
    }

    // Null channels are ignored. When a cast session is connected and its name is non-empty, a
    // dialog offers two choices: play the channel on the cast device (the button is labelled with
    // that name) or show it in the channel view. Otherwise the channel view opens directly.
    override fun onChannelItemClicked(adapter: BaseAdapter?, clickedChannel: Channel?) {
        val castName = mainActivity?.castName

        if(clickedChannel != null)
        {
            val activity = mainActivity
            if(activity != null && activity.isConnectedToCast && castName != null && castName.isNotEmpty())   {
                val selectDialog = AlertDialog.Builder(mainActivity)
                selectDialog.setPositiveButton(mainActivity?.castName, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        mainActivity?.startCastPlay(Event(clickedChannel))
                    }

                })
                selectDialog.setTitle(R.string.ss_select_action)
                selectDialog.setIcon(R.drawable.ic_mr_button_connected_00_light)
                selectDialog.setNegativeButton(R.string.ss_show_channel, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        mainActivity?.showEventInChannelFragment(Event(clickedChannel))
                    }
                })
                selectDialog.show()
            } else
                mainActivity?.showEventInChannelFragment(Event(clickedChannel))
        }
    }

    override fun onEventItemClicked(adapter: BaseAdapter?, event: Event) {
        mainActivity?.showEventDetails(event)
    }

    override fun onEventBuyClicked(adapter: BaseAdapter?, event: Event) {
        mainActivity?.also {
            val ticketActivity = Intent(
                it, BuyTicketActivity::class.java
            )
            // The ticket URL and event id are passed to BuyTicketActivity under these extra keys.
            ticketActivity.putExtra("E_TICKET_URL", event.ticketUrl)
            ticketActivity.putExtra("E_EVENT_ID", event.id)
            it.startActivity(ticketActivity)
        }
    }

    // Play taps on events do nothing in this fragment.
    override fun onEventPlayClicked(adapter: BaseAdapter?, event: Event) {
    }

    override fun onUrlClicked(adapter: BaseAdapter?, url: String)
    {
        val urlIntent = Intent(Intent.ACTION_VIEW)
        urlIntent.data = Uri.parse(url)
        // With no app that can handle the URL, the tap is ignored.
        try {
            mainActivity?.startActivity(urlIntent)
        } catch (ex: ActivityNotFoundException) {
        }
    }

    override fun onChannelItemLongClicked(adapter: BaseAdapter?, clickedChannel: Channel?) {
        //  Long clicks on channel items are ignored
    }

    // Background loop that advances the given adapter's thumbnails every interval until stop or
    // suspend is called. Each instance runs at most once: start launches it only from the idle
    // state, and nothing sets the state back to 0.
    private class ThumbnailSwitcher(
        private val mainFragmentListAdapter: MainFragmentListAdapter?
    ) : BaseTask<Any, Any, Any?>() {
        //  ============================================================================================
        //      Members
        //  ============================================================================================
        private var state = 0
        //                                          //  states:
        //                                          //  0 = idle
        //                                          //  1 = started
        //                                          //  2 = stopped
        //                                          //  3 = suspended

        private val interval: Long = 10000L
        //                                          //  msecs

        //  ============================================================================================
        //
        //      Public
        //
        //  ============================================================================================
        internal fun stop()
        {
            state = 2
        }

        internal fun suspend()
        {
            state = 3
        }

        //  ============================================================================================
        //
        //      Inherited
        //
        //  ============================================================================================
        override fun doInBackground(vararg params: Any) : Any?
        {
            try
            {
                while(state != 2 && state != 3)
                {
                    // The sleep comes before the state is checked again. A stop or suspend during
                    // the sleep therefore still lets one more showNextThumbnail run, and shutting
                    // down can take up to ten seconds.
                    SystemClock.sleep(interval)
                    // A failing thumbnail switch is swallowed so that the loop keeps running; only
                    // errors outside this block reach the logger below.
                    try {
                        mainFragmentListAdapter?.showNextThumbnail()
                    }catch (ex: Exception){}
                }
            }
            catch (ex: Exception)
            {
                Logger.logError(ex, ReportSender)
            }

            return null
        }

        override fun start()
        {
            // Starting a switcher that is already started, stopped or suspended has no effect.
            if(state == 0)
            {
                state = 1
                super.start()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }
}
