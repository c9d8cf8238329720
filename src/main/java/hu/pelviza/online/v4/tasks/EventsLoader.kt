/*
 * Loads one day's programme-guide events as an Events object, caching each day separately in
 * memory and in the Database under "epg_" followed by the yyyy-MM-dd date. Today's entry uses a
 * cache timeout of 30 * 60, while any other day gets Long.MAX_VALUE. The companion's loadEvents
 * starts a separate low-priority task that downloads a range of days straight into the Database
 * under the same keys, where later EventsLoader instances find them.
 */
package hu.pelviza.online.v4.tasks

import android.os.SystemClock
import hu.pelviza.helper.Logger
import hu.pelviza.helper.tasks.BaseTask
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Categories
import hu.pelviza.online.v4.Events
import hu.pelviza.online.v4.Server
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.utils.Downloader
import hu.pelviza.online.v4.utils.ReportSender
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Events loader
 */
class EventsLoader
/**
 * Create loader loader
 *
 * @param categories categories passed to the parsed events
 * @param date       date of fetched events, null for actual day
 * @param listener   for listening to loader events
 */
    (
    /**
     * the categories
     */
    private val categories: Categories,
    date: Date?,
    listener: DataLoaderListener<Events?>
) : DataLoader<Events?>(
    "epg_", Server.getEpgAllAddress(null), 30 * 60.toLong(),
    false, listener
) {
    /**
     * date of fetched results
     */
    private val date: Date

    // The superclass was built with the plain key "epg_" and an address for a null date; both are
    // replaced here with day-specific values.
    init {

        var dt = date
        if (dt == null) {
            dt = TimeUtils.getCurrentDate()
        }
        this.date = dt

        // A date outside today's start and end is treated as another day, whose listing is kept
        // without a time limit.
        if (this.date.before(TimeUtils.getStartDateOfCurrentDay()) || this.date.after(TimeUtils.getEndDateOfCurrentDay())) {
            cacheTimeout = Long.MAX_VALUE
        }

        val df = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        dataKey = (dataKey ?: "") + df.format(this.date)

        // This passes the nullable constructor argument, not this.date with its default applied.
        dataUrl = Server.getEpgAllAddress(date)
    }

    protected override fun transform(data: ByteArray?): Events? {
        if (data != null) {
            try {
                val eventsJson = JSONObject(String(data))
                val result = Events(eventsJson, categories, date)
                // Only non-empty results are cached, both as raw bytes and in memory; an empty
                // result is still returned.
                if (!result.isEmpty()) {
                    pushToCache(data)
                    pushToMemCache(result)
                }
                return result
            } catch (ex: JSONException) {
                Logger.logError(ex, ReportSender)
            }
        }
        return null
    }

    private class BatchEventLoader(startDate: Date, endDate: Date) : BaseTask<Any?, Any?, Any?>() {
        private var startDate: Date?
        private var endDate: Date?

        init {
            // Formatting and parsing back drops the time of day, so both bounds fall on midnight
            // in the default time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            try {
                this.startDate = sdf.parse(sdf.format(startDate))
                this.endDate = sdf.parse(sdf.format(endDate))
            } catch (ex: ParseException) {
                Logger.logError(ex, ReportSender)
                this.startDate = null
                this.endDate = this.startDate
            }
        }

        override fun doInBackground(vararg params: Any?): Events? {
            Thread.currentThread().priority = Thread.MIN_PRIORITY
            val df = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            var i = 0
            // At most nine days are fetched, because i runs from 1 to 9, and the end day itself is
            // excluded. A start at 10:00 on one day and an end at 08:00 three days later fetch the
            // start day and the two days after it.
            while (++i < 10 && startDate != null && startDate!!.before(endDate)) {
                val url = Server.getEpgAllAddress(startDate)

                try {
                    // A day is skipped when the Database reports it as EXISTS under
                    // Long.MAX_VALUE, the same timeout EventsLoader uses for days other than
                    // today.
                    val existingData = Database.getData("epg_" + df.format(startDate!!), Long.MAX_VALUE)
                    if (existingData.dataState !== Database.DataState.EXISTS) {
                        val data = Downloader.download(url)
                        if (data.size > 0) {
                            try {
                                val eventsJson = JSONObject(String(data))
                                // check data
                                val dataArray = eventsJson.optJSONArray("data")
                                // Only a response with a non-empty "data" array is saved, and
                                // malformed JSON is ignored.
                                if (dataArray != null && dataArray.length() > 0) {
                                    Database.saveData("epg_" + df.format(startDate!!), data)
                                }
                            } catch (ex: JSONException) {
                            }
                        }
                    }
                } catch (ex: IOException) {
                    Logger.logError(ex, ReportSender)
                }

                if (startDate != null) {
                    // Moves the normalized date forward by one day, in milliseconds.
                    startDate!!.time += 24 * 60 * 60 * 1000
                }

                // Waits one second between days.
                SystemClock.sleep(1000)
            }
            return null
        }
    }

    companion object {
        /**
         * Load events starting with given date
         *
         * @param startDate start date
         * @param endDate   end date
         */
        fun loadEvents(startDate: Date?, endDate: Date?) {
            // If either bound is null, no task is started.
            if (startDate != null && endDate != null) {
                BatchEventLoader(startDate, endDate).start()
            }
        }
    }
}
