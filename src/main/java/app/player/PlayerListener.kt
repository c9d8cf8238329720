/*
 * Callbacks for item, quality, URL, playback and error events; OnlinePlayer wraps every call in
 * runCatching, so one listener that throws does not stop delivery to the others.
 */
package app.player

import app.cast.session.EpgEvent
import app.channels.VideoQuality
import hu.pelviza.helper.data.LoadError

interface PlayerListener {
    fun onItemChanged(item: EpgEvent?)
    fun onUrlChanged(url: String, playWhenReady: Boolean)
    fun onStarted()
    fun onStopped()

    fun onPlayerError(ex: Exception)
    fun onLoadError(errorCode: Int, errorMessage: String)
    fun onDataError(error: LoadError, playWhenReady: Boolean)
    fun onTimeUpdate(url: String, currentPosition: Long, duration: Long)

    fun onQualityChanged(quality: VideoQuality?)
    fun onLoadingChanged(isLoading: Boolean)
    fun onPreparing()
}
