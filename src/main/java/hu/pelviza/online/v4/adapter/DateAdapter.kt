/*
 * Builds the rows of a list adapter, one labelled time interval per day from the day of startTime
 * through the day of endTime. The constructor fills dateIntervals once, as pairs of a label and a
 * two-element array of start and end millis. getView shows only the label. getItem turns a row's
 * interval into a DateItem. getItemPosition maps a date back to a row index.
 */
package hu.pelviza.online.v4.adapter

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateAdapter(context: Context, startTime: Date, endTime: Date, addExtra: Boolean) : BaseAdapter() {

    /**
     * One row: its label and interval. The "now" row has start and end both 0.
     */
    class DateItem(private val label: String, val startDate: Date, val endDate: Date) {
        fun label() = label
    }

    private val context = context
    private val inflater: LayoutInflater?
    private val dateIntervals: ArrayList<android.util.Pair<String, LongArray>>
    /**
     * Both row labels and getItemPosition's lookup use this pattern, so changing it changes both.
     */
    private val dateFormat = SimpleDateFormat("MMMM dd", Locale.getDefault())
    private var textColor: Int = 0

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        dateIntervals = ArrayList()

        // When startTime is not before endTime, no rows are added, getCount is 0, and
        // getItemPosition returns 0.
        if(startTime < endTime) {
            val startDate = TimeUtils.startOfDay(startTime)!!
            val endDate = TimeUtils.endOfDay(endTime)!!

            // startDate is advanced in place at the loop end, so the loop stops after the day
            // containing endTime has been added.
            while (startDate < endDate) {
                // This matches only when the day start equals today's start to the millisecond.
                if(startDate.time == TimeUtils.getStartOfCurrentDay()){
                    if(addExtra){
                        // Today is split into now, morning (0-12h), afternoon (12-18h) and evening (18-24h)
                        dateIntervals.add(Pair(context.getString(R.string.ss_now), (longArrayOf(0, 0))))
                        dateIntervals.add(Pair(context.getString(R.string.ss_am), (longArrayOf(TimeUtils.getStartOfCurrentDay(), TimeUtils.getStartOfCurrentDay() + 43200000L))))
                        dateIntervals.add(Pair(context.getString(R.string.ss_pm), (longArrayOf(TimeUtils.getStartOfCurrentDay() + 43200000L, TimeUtils.getStartOfCurrentDay() + 64800000L))))
                        dateIntervals.add(Pair(context.getString(R.string.ss_evening), (longArrayOf(TimeUtils.getStartOfCurrentDay() + 64800000L, TimeUtils.getStartOfCurrentDay() + 86400000L))))
                        dateIntervals.add(Pair(context.getString(R.string.ss_today), longArrayOf(startDate.time, TimeUtils.endOfDay(startDate)!!.time)))
                }
                else{
                        dateIntervals.add(Pair(context.getString(R.string.ss_today), longArrayOf(startDate.time, TimeUtils.endOfDay(startDate)!!.time)))
                    }
                }
                else if(startDate.time - 86400000L == TimeUtils.getStartOfCurrentDay()){
                    dateIntervals.add(Pair(context.getString(R.string.ss_tomorrow), longArrayOf(startDate.time, TimeUtils.endOfDay(startDate)!!.time)))
                }
                else{
                    dateIntervals.add(Pair(dateFormat.format(startDate), longArrayOf(startDate.time, TimeUtils.endOfDay(startDate)!!.time)))
                }
                // The step is a fixed 86400000 ms, so each pass moves the start exactly 24 hours
                // on.
                startDate.time = startDate.time + 86400000L
            }
        }
    }

    override fun getCount(): Int {
        return dateIntervals.size
    }

    override fun getItem(position: Int): Any {
        // A new DateItem is built on each call; the now row yields Date(0) for both ends.
        return DateItem(dateIntervals[position].first, Date(dateIntervals[position].second[0]), Date(dateIntervals[position].second[1]))
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var result = convertView as? TextView

        // A recycled view is reused only if it is a TextView; otherwise a new one is inflated.
        if(result == null){
            result = inflater?.inflate(R.layout.textview_big, parent, false) as? TextView
        }

        // Zero means no colour was set, so the layout's own colour is kept.
        if (textColor != 0 && result != null) {
            result.setTextColor(textColor)
        }

        result?.text = dateIntervals[position].first
        // If inflation fails, an empty View is returned so the list still gets a view.
        return result?: View(context)
    }

    fun setTextColor(textColor: Int){
        this.textColor = textColor
        this.notifyDataSetChanged()
    }

    /**
     * A date matches a row by its formatted label, ignoring case, or by that row's exact start
     * millis, and the first match wins. For example, with addExtra, a date at today's start
     * matches the morning row at index 1 before the today row.
     */
    fun getItemPosition(date: Date?): Int{
        if(date == null)
            return 0
        for(i in 0 until dateIntervals.size){
            if(dateFormat.format(date).equals(dateIntervals[i].first, true) || dateIntervals[i].second[0] == date.time)
                return i
        }
        return 0
    }
}
