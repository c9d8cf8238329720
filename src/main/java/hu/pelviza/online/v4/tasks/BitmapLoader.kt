/*
 * Downloads an image and decodes the bytes into a Bitmap, optionally scaled to a square of the
 * size set through setSquareSize. After a successful decode, the raw bytes go to the byte cache
 * and the final bitmap to the memory cache. A failed decode is reported to the listener on the
 * loader's handler and yields null.
 */
package hu.pelviza.online.v4.tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Data loader of a bitmap.
 */
class BitmapLoader(key: String?, url: String, listener: DataLoaderListener<Bitmap?>) :
    DataLoader<Bitmap?>(key, url, 60 * 5, false, listener) {
    private var squareSize: Int

    init {
        setCacheTimeout(60 * 60)
        squareSize = -1
    }

    /**
     * Set the required size of the bitmap.
     */
    fun setSquareSize(size: Int) {
        squareSize = size
    }

    override fun transform(bs: ByteArray?): Bitmap? {
        var bitmap: Bitmap? = null
        if (bs != null && bs.size > 0) {
            try {
                val bitmap0: Bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
                // Only square images whose side differs from squareSize are scaled, and the
                // original is then recycled. For example, 200x200 with size 96 becomes 96x96,
                // while 200x150 is kept as decoded.
                val scaled = if (squareSize > 0) {
                    if (bitmap0.width == bitmap0.height) {
                        if (bitmap0.width != squareSize) {
                            val bitmap1 = Bitmap.createScaledBitmap(
                                bitmap0, squareSize, squareSize, false
                            )
                            bitmap0.recycle()
                            bitmap1
                        } else {
                            bitmap0
                        }
                    } else {
                        bitmap0
                    }
                } else {
                    bitmap0
                }
                pushToCache(bs)
                pushToMemCache(scaled)
                bitmap = scaled
            } catch (ex: Exception) {
                getHandler()!!.post {
                    if (getDataLoaderListener() != null) getDataLoaderListener()!!.onLoadError(
                        DataLoaderError(
                            ex,
                            ex.toString(),
                            2
                        )
                    )
                }
            }
        }
        return bitmap
    }
}
