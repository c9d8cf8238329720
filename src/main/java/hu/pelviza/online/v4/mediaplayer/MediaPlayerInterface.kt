/*
 * Abstraction over a media player. Callers set quality, event and playWhenReady, call prepare,
 * attach or clear a surface holder and seek, and read position, duration and playing state back.
 * It also holds an optional DigiOnlinePlayerListener for callbacks.
 */
package hu.pelviza.online.v4.mediaplayer

import android.view.SurfaceHolder

import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.adapter.Quality

interface MediaPlayerInterface {
    var quality: Quality?
    var event: Event?
    var playWhenReady: Boolean
    val currentPosition: Long
    val duration: Long
    fun prepare()
    fun stopPlayer()
    fun seekTo(positionMs: Long)
    fun setVideoSurfaceHolder(surfaceHolder: SurfaceHolder)
    fun clearVideoSurfaceHolder(surfaceHolder: SurfaceHolder)
    fun copyFrom(other: MediaPlayerInterface?)
    val isPlaying: Boolean
    val ticket: Any?
    var mediaPlayerListener: DigiOnlinePlayerListener?
}
