/*
 * Supplies the current time, day bounds and formatting, taken from either the device clock or a
 * server-based clock. When both serverTime and serverTimeStamp hold values other than -1, the time
 * is serverTime advanced by the elapsedRealtime that has passed since serverTimeStamp; otherwise
 * System.currentTimeMillis is used. Day boundaries are cut at multiples of 86,400,000 ms since the
 * epoch, so they are UTC midnights, not local ones. The reading methods are synchronized on the
 * object, and the convenience wrappers at the end delegate to them.
 */
package hu.pelviza.helper.utils

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /**
     * Server clock value in epoch milliseconds; -1 means unknown.
     */
    @Volatile
    private var serverTime = -1L

    /**
     * The elapsedRealtime reading that pairs with serverTime; -1 means unknown.
     */
    @Volatile
    private var serverTimeStamp = -1L

    @JvmStatic
    @Synchronized
    fun getCurrentDate(): Date {
        return when {
            // Example: serverTime 1,000,000, serverTimeStamp 5,000 and elapsedRealtime 8,000 give
            // 1,003,000 ms.
            serverTime == -1L || serverTimeStamp == -1L -> Date(System.currentTimeMillis())
            else ->
                Date(SystemClock.elapsedRealtime() - serverTimeStamp + serverTime)
        }
    }

    @JvmStatic
    @Synchronized
    fun currentDateString(dateFormat: String): String {
        // Always uses the English locale, unlike format below, which uses the device default.
        return SimpleDateFormat(dateFormat, Locale("en")).format(getCurrentDate())
    }

    @JvmStatic
    @Synchronized
    fun getStartOfCurrentDay(): Long {
        val time = when {
            serverTime == -1L || serverTimeStamp == -1L -> System.currentTimeMillis()
            else ->
                SystemClock.elapsedRealtime() - serverTimeStamp + serverTime
        }

        // Example: time 90,000,000 leaves a remainder of 3,600,000, giving 86,400,000, the start
        // of the second UTC day.
        return time - time % (24 * 60 * 60 * 1000)
    }

    @JvmStatic
    @Synchronized
    fun getEndOfCurrentDay(): Long {
        val time = when {
            serverTime == -1L || serverTimeStamp == -1L -> System.currentTimeMillis()
            else ->
                SystemClock.elapsedRealtime() - serverTimeStamp + serverTime
        }

        // One day past the start, which is the next UTC midnight; that instant itself belongs to
        // the following day.
        return time - time % (24 * 60 * 60 * 1000) + (24 * 60 * 60 * 1000)
    }

    @JvmStatic
    @Synchronized
    fun getStartDateOfCurrentDay(): Date {
        val time = when {
            serverTime == -1L || serverTimeStamp == -1L -> System.currentTimeMillis()
            else ->
                SystemClock.elapsedRealtime() - serverTimeStamp + serverTime
        }

        return Date(time - time % (24 * 60 * 60 * 1000))
    }

    @JvmStatic
    @Synchronized
    fun getEndDateOfCurrentDay(): Date {
        val time = when {
            serverTime == -1L || serverTimeStamp == -1L -> System.currentTimeMillis()
            else ->
                SystemClock.elapsedRealtime() - serverTimeStamp + serverTime
        }

        return Date(time - time % (24 * 60 * 60 * 1000) + (24 * 60 * 60 * 1000))
    }

    @JvmStatic
    @Synchronized
    fun getCurrentTime(): Long {
        return when {
            serverTime == -1L || serverTimeStamp == -1L -> System.currentTimeMillis()
            else ->
                SystemClock.elapsedRealtime() - serverTimeStamp + serverTime
        }
    }

    @JvmStatic
    @Synchronized
    fun getUnixTime(): Long {
        return when {
            // Dividing by 1000 truncates, so 1,999 ms becomes 1 s.
            serverTime == -1L || serverTimeStamp == -1L -> Date(System.currentTimeMillis())
            else ->
                Date(SystemClock.elapsedRealtime() - serverTimeStamp + serverTime)
        }.time / 1000
    }

    @JvmStatic
    fun startOfDay(date: Date?): Date {
        return when {
            // A null date means today, by the same clock as getStartDateOfCurrentDay.
            date == null -> getStartDateOfCurrentDay()
            else -> Date(date.time - date.time % (24 * 60 * 60 * 1000))
        }

    }

    @JvmStatic
    fun endOfDay(date: Date?): Date {
        return when {
            date == null -> getEndDateOfCurrentDay()
            else -> Date(date.time - date.time % (24 * 60 * 60 * 1000) + 24 * 60 * 60 * 1000)
        }

    }

    @JvmStatic
    fun isSameDay(a: Date?, b: Date?): Boolean {
        return when {
            // Two nulls count as the same day, while a single null never matches.
            a == null || b == null -> a == null && b == null
            else -> a.time - a.time % (24 * 60 * 60 * 1000) ==
                    b.time - b.time % (24 * 60 * 60 * 1000)
        }
    }

    @JvmStatic
    fun now(): Date = getCurrentDate()

    @JvmStatic
    fun currentTimeMillis(): Long = getCurrentTime()

    @JvmStatic
    fun nowSeconds(): Long = getUnixTime()

    @JvmStatic
    fun format(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    @JvmStatic
    fun format(pattern: String, millis: Long): String = format(pattern, Date(millis))

    /**
     * Both values are wrapped in Dates, so the null branch never applies here.
     */
    @JvmStatic
    fun isSameDay(a: Long, b: Long): Boolean = isSameDay(Date(a), Date(b))
}
