/*
 * Names a stream quality by a short code, compared without regard to case. It also picks the
 * quality to play for an event's channel, from saved settings or else from the channel's supported
 * qualities and the connection type.
 */
package app.channels

import android.util.Log
import app.cast.session.EpgEvent
import app.database.AppSettings
import app.dialog.LogConfig
import app.main2.TvApplication as DigiOnlineApp

class VideoQuality(val name: String, val isEnabled: Boolean) {

    private constructor(name: String) : this(name, true)

    /**
     * isEnabled is ignored, so none equals any quality named ns in any case.
     */
    override fun equals(other: Any?): Boolean {
        return other is VideoQuality && name.compareTo(other.name, true) == 0
    }

    override fun hashCode(): Int {
        // Folds lower-cased characters, so names that are equal ignoring case get equal hashes,
        // matching equals.
        return name.fold(0) { h, c -> 31 * h + Character.toLowerCase(Character.toUpperCase(c)).hashCode() }
    }

    override fun toString(): String {
        return "$name --> $isEnabled"
    }

    companion object {

        val low = VideoQuality("lq")
        val medium = VideoQuality("mq")
        val high = VideoQuality("hq")
        val hd = VideoQuality("hd")
        val none = VideoQuality("ns", false)

        /**
         * Returns none when the event or its channel is null.
         */
        fun getDefaultQuality(event: EpgEvent?): VideoQuality {
            var x: VideoQuality? = null
            if (event != null) {
                val ch = event.channel
                if (ch != null) {
                    x = AppSettings.getQuality(ch.getId())
                    // A saved per-channel quality wins if the channel supports it. The app default
                    // is tried only when nothing is saved for the channel.
                    if (ch.hasQuality(x)) {
                        return x ?: none
                    } else if ((x == null)) {
                        val s = AppSettings.defaultPlayQuality
                        if (ch.hasQuality(s)) {
                            return s ?: none
                        }
                    }
                    x = when {
                        // On mobile data the order tried is mq, lq, hq, hd; otherwise the highest
                        // comes first. Example: a channel with only lq and hq picks low on mobile
                        // data and high otherwise. A missing application instance counts as not
                        // mobile.
                        DigiOnlineApp.getApplicationInstance()?.isMobileDataConnected() == true -> when {
                            ch.isMq() -> medium
                            ch.isLq() -> low
                            ch.isHq() -> high
                            ch.isHd() -> hd
                            else -> none
                        }
                        ch.isHd() -> hd
                        ch.isHq() -> high
                        ch.isMq() -> medium
                        ch.isLq() -> low
                        else -> none
                    }
                    LogConfig.log("autoSelectQuality: " + x, Log.VERBOSE)
                }
            }
            return x ?: none
        }

    }
}
