package util

import android.content.Context
import android.util.Size

object ScreenUtils {

    /**
     * The size of the display in pixels, as the resources see it (rotation included).
     */
    fun getScreenSize(context: Context): Size {
        val metrics = context.resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }
}
