/*
 * Callback contract through which a player reports playback start and stop, event and quality
 * changes, preparation, video and stream errors, and URL loading progress. playStopped carries the
 * position, start time, event and quality, so the listener learns where playback ended.
 */
package hu.pelviza.online.v4.mediaplayer

import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.adapter.Quality
import hu.pelviza.online.v4.tasks.DataLoaderError

interface DigiOnlinePlayerListener {
    fun eventChanged(event: Event?)
    fun playStarted()
    fun playStopped(position: Long, startTime: Long, event: Event, quality: Quality)
    fun qualityChanged(quality: Quality?)
    fun prepareStarted()
    fun videoError(e: Exception, startPosition: Long, endPosition: Long)
    fun streamError(errorNumber: Int, errorString: String, startPosition: Long, endPosition: Long)
    fun onLoadCompleted(url: String, loadDurationMs: Long, bytesLoaded: Long)
    fun urlLoadStarted()
    fun urlLoadError(error: DataLoaderError)
    fun urlLoaded()
}
