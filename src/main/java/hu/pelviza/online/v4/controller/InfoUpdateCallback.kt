/*
 * Refreshes the player's channel, event, clock and battery views whenever event data is loaded. It
 * is a plain function value that takes events, categories and an error, but uses only the events.
 * It returns early when the events or the channel's current event are null. Battery state is read
 * from the sticky battery-changed broadcast and sets both the percentage text and an icon chosen
 * by charge band.
 */
package hu.pelviza.online.v4.controller

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Categories
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Events
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.utils.ReportSender
import java.util.Locale

/**
 * Callback for loaded events, updating the player's info and battery views
 */
internal class InfoUpdateCallback(private val channel: Channel, private val controller: FullScreenPlayController) :
		(Events?, Categories?, DataLoaderError?) -> Unit {

	override fun invoke(events: Events?, categories: Categories?, e: DataLoaderError?) {
		if (events == null) {
			return
		}

		// refresh views according to the current event
		val currentEvent = events.getCurrentEvent(channel) ?: return  //if null -> nothing to do
		controller.channelNameView?.text = currentEvent.channel.streamName

		controller.currentEventNameView?.text = currentEvent.name
		controller.currentEventNameBottomView?.text = currentEvent.name
		controller.currentEventDescriptionView?.text = currentEvent.description

		controller.currentTimeView?.text = TimeUtils.currentDateString("HH:mm")

		try {
			controller.batteryIcon?.contentDescription = controller.mainActivity.getString(R.string.ss_empty)
			controller.batteryPercentageView?.setText(R.string.ss_empty)

			var isCharging = false

			val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
			// Registering a null receiver only returns the last sticky battery intent, or null,
			// and subscribes to nothing.
			val intent = controller.mainActivity.registerReceiver(null, filter)

			var status = 0
			var level = 0
			// Scale starts at 1, so the division below stays finite when there is no intent, which
			// gives 0%.
			var scale = 1
			if (intent != null) {
				status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)
				isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL

				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
				scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1)
			}

			// toInt truncates the result: level 45 and scale 100 give 45, and level 7 with scale 8
			// gives 87.5, which becomes 87.
			val batteryPct = (level / scale.toFloat() * 100).toInt()
			controller.batteryPercentageView?.text = String.format(Locale.ENGLISH, "%d%%", batteryPct)
			controller.batteryPercentageView?.contentDescription = controller.mainActivity.getString(R.string.dsc_battery_level) + " " + String.format(Locale.ENGLISH, "%d%%", batteryPct)
			controller.batteryIcon?.contentDescription = controller.mainActivity.getString(R.string.dsc_battery_level) + " " + String.format(Locale.ENGLISH, "%d%%", batteryPct)

			// Charging or full takes priority over the level. Otherwise the bands are below 20,
			// 20–49, 50–89 and 90 upward, so 49% picks the low icon.
			if (isCharging) {
				controller.batteryIcon?.setText(R.string.ic_battery_charging)
			} else if (batteryPct < 20) {
				controller.batteryIcon?.setText(R.string.ic_battery)
			} else if (batteryPct < 50) {
				controller.batteryIcon?.setText(R.string.ic_battery_low)
			} else if (batteryPct < 90) {
				controller.batteryIcon?.setText(R.string.ic_battery_high)
			} else {
				controller.batteryIcon?.setText(R.string.ic_battery_full)
			}


		} catch (th: Throwable) {
			// Any failure is logged, and both battery views fall back to the empty string
			// resource.
			Logger.logError(th, ReportSender)

			controller.batteryPercentageView?.setText(R.string.ss_empty)
			controller.batteryIcon?.text =	controller.mainActivity.getString(R.string.ss_empty)
			controller.batteryPercentageView?.text = controller.mainActivity.getString(R.string.ss_empty)
		}
	}

}
