/*
 * Single shared object holding fixed texts, intent extra names, storage key names and durations in
 * seconds for the rest of the app. Kotlin initialises an object once on first use, so every caller
 * sees the same values. The fields are private vars, and the getters shown here only read them, so
 * nothing in this object changes a value after startup. Some fields have no getter and are not
 * reachable from outside.
 */
package app.cast.session

object Constants {
    private var appName = "TvPlayer"
    private var emptyString = ""
    /**
     * User-facing fallback texts; getUnknownText supplies the default name for a Category with no
     * category_name and for placeholder Channels.
     */
    private var noInfoText = "Nincs információ"
    private var noDataText = "Nincs adat"
    private var unknownText = "Ismeretlen"
    private var unknownErrorText = "Ismeretlen hiba"
    private var zeroText = "0"

    /**
     * Intent action and extra names; senders and receivers must use the same strings, so read them
     * from here rather than repeating the literals.
     */
    private var actionStartFullscreen = "ACTION_START_FULLSCREEN"
    private var eventIdExtra = "E_EVENT_ID"
    private var ticketUrlExtra = "E_TICKET_URL"
    private var savedEventExtra = "E_SAVED_EVENT"
    private var streamIdExtra = "EXTRA_STREAM_ID"
    private var showNetworkWarnExtra = "E_SHOW_NETWORK_WARN"

    private var filterExtra = "E_FILTER"

    /**
     * Storage key names; epgKeyPrefix is a prefix that has something appended to it rather than a
     * full key.
     */
    private var categoriesKey = "categories"
    private var recommendedKey = "recommended"
    private var epgKeyPrefix = "epg_"
    private var homescreenKey = "homescreen"
    private var promoKey = "promo"
    private var lastEventKey = "last_event"
    private var lastEventQualityKey = "last_event_quality"
    private var lastEventPositionKey = "last_event_position"
    private var showPlayButtonKey = "show_play_button"

    /**
     * All durations are in seconds as Long, e.g. SECONDS_PER_DAY is 24 * 60 * 60 = 86400.
     */
    private var SECONDS_PER_MINUTE = 60L
    private var SECONDS_PER_HOUR = (60 * 60).toLong()
    private var SECONDS_PER_DAY = (24 * 60 * 60).toLong()
    /**
     * cacheShort and cacheHour are both 3600 seconds, so changing one does not change the other.
     */
    private var cacheShort = (60 * 60).toLong()
    private var cacheHour = (60 * 60).toLong()
    private var quarterHourSeconds = (15 * 60).toLong()
    private var halfHourSeconds = (30 * 60).toLong()
    /**
     * Same value as SECONDS_PER_DAY but kept as a separate field with its own getter.
     */
    private var dayCacheSeconds = (24 * 60 * 60).toLong()

    fun getActionStartFullscreen(): String {
        return actionStartFullscreen
    }

    fun getShowPlayButtonKey(): String {
        return showPlayButtonKey;
    }

    fun getCacheShort(): Long {
        return cacheShort;
    }

    fun getHalfHourSeconds(): Long {
        return halfHourSeconds;
    }

    fun getSecondsPerDay(): Long {
        return SECONDS_PER_DAY
    }

    fun getDayCacheSeconds(): Long {

        return dayCacheSeconds;
    }

    fun getStreamIdExtra(): String{
        return streamIdExtra;
    }

    fun getEventIdExtra(): String{
        return eventIdExtra;
    }

    fun getTicketUrlExtra(): String{
        return ticketUrlExtra;
    }

    fun getCacheHour(): Long {
        return cacheHour;
    }

    fun getCategoriesKey(): String {
        return categoriesKey
    }

    fun getEpgKeyPrefix(): String {
        return epgKeyPrefix
    }

    fun getHomescreenKey(): String {
        return homescreenKey;
    }

    fun getLastEventKey(): String {
        return lastEventKey;
    }

    fun getLastEventPositionKey(): String {
        return lastEventPositionKey;
    }

    fun getLastEventQualityKey(): String {
        return lastEventQualityKey;
    }

    fun getRecommendedKey(): String {
        return recommendedKey
    }

    fun getSecondsPerMinute(): Long {
        return SECONDS_PER_MINUTE
    }

    fun getQuarterHourSeconds(): Long {
        return quarterHourSeconds
    }

    /**
     * The digit zero as text, returned as a String rather than a number.
     */
    fun getZeroText(): String {
        return zeroText
    }

    fun getUnknownText(): String {
        return unknownText
    }

    fun getUnknownErrorText(): String {
        return unknownErrorText
    }

    fun getNoDataText(): String {
        return noDataText
    }
}
