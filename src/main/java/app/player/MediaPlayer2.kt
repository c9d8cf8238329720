package app.player

import android.view.SurfaceHolder
import app.cast.session.EpgEvent
import app.cast.session.LoginCredentials
import app.channels.VideoQuality

/**
 * The player the app holds: OnlinePlayer (android.media.MediaPlayer) or HlsPlayer (ExoPlayer),
 * chosen by the settings. Switching hands the item, the quality and the listeners over with
 * switchFrom.
 */
interface MediaPlayer2 {
    fun getItem(): EpgEvent?
    fun setItem(value: EpgEvent?)

    fun getQuality(): VideoQuality?
    fun setQuality(quality: VideoQuality?)

    fun prepare()
    fun stop()

    /**
     * Every state but Stopped counts as active.
     */
    fun isActive(): Boolean

    fun setDisplay(surfaceHolder: SurfaceHolder?)
    fun clearDisplay(holder: SurfaceHolder?)

    fun getShouldPlay(): Boolean
    fun setShouldPlay(value: Boolean)

    fun seekTo(position: Long)
    fun getPosition(): Long

    fun getMediaInfo(): LoginCredentials?

    /**
     * Takes over the item, the quality and the listeners of the player used before.
     */
    fun switchFrom(other: MediaPlayer2)

    fun getListeners(): ArrayList<PlayerListener>
    fun addListener(listener: PlayerListener)
    fun removeListener(listener: PlayerListener)
}
