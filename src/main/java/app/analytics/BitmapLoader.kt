/*
 * Decodes downloaded image bytes into a Bitmap for a DataLoader that is built from an optional
 * cache key and URL. parseBytes chooses between a plain decode and a downsampled one. When both
 * width and height are positive, decodeSampledBitmap first reads only the image bounds. It then
 * asks calculateInSampleSize for a power-of-two reduction before doing the real decode.
 */
package app.analytics

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.cast.session.Constants
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadListener

open class BitmapLoader (key: String?, url: String?,
							listener: LoadListener<Bitmap>, private val width: Int, private val height: Int):
	DataLoader<Bitmap>(url ?: "") {

	init {
		this.listener = listener
		this.cacheKey = key

		cacheSeconds = Constants.getSecondsPerMinute() * 5.toLong()
		// This overwrites the value set just above, so only this cache period takes effect.
		cacheSeconds = Constants.getCacheShort()
	}

	fun calculateInSampleSize(options:BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
		// Raw height and width of image
		val (height: Int, width: Int) = options.outHeight to options.outWidth
		var inSampleSize:Int = 1

		// Example: a 4000x3000 image for a 1000x750 request gives halves of 2000x1500. The loop
		// steps 1 to 2 to 4 and stops at 8, because 1500/8 is below 750. The result is 4, which
		// decodes to 1000x750. Images no larger than the request keep 1.
		if (height > reqHeight || width > reqWidth) {

			val halfHeight: Int = height / 2
			val halfWidth: Int = width / 2

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
				&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2
			}
		}

		return inSampleSize
	}

	fun decodeSampledBitmap(bytes: ByteArray, reqWidth: Int, reqHeight: Int): Bitmap {
		val options: BitmapFactory.Options = BitmapFactory.Options().apply {
			inJustDecodeBounds = true
		}

		// With inJustDecodeBounds set, this fills only outWidth and outHeight and returns no
		// pixels.
		BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

		// Must be cleared, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
	}

	override fun parseBytes(data: ByteArray?): Bitmap? {
		// Null or empty input returns null without attempting a decode.
		if (data == null || data.isEmpty()) {
			return null
		}

		var b:Bitmap? = null
		// decodeByteArray can also return null for undecodable bytes without throwing, so
		// errorDetail is set only when an exception occurs.
		try {
			b = if (width > 0 && height > 0) {
				decodeSampledBitmap(data, width, height)
			}
			else {
				BitmapFactory.decodeByteArray(data, 0, data.size)
			}
		}
		catch (e: Exception) {
			//TODO: Log pls
			errorDetail = "Hibás kép!"
		}
		return b
	}

	override fun isValidResult(data:Bitmap?): Boolean {
		// Only a non-null bitmap counts as a valid result.
		return data != null
	}
}
