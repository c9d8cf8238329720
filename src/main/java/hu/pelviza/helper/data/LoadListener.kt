/*
 * Callbacks a DataLoader reports loading through; only onLoadStarted must be overridden, and most
 * outcomes end with onLoadFinished.
 */
package hu.pelviza.helper.data

import okhttp3.ResponseBody
import retrofit2.Response

abstract class LoadListener<T> {
  open fun onCacheLoaded(cacheData: T) {}
  open fun onMemCacheLoaded(memCacheData: T) {}
  open fun onResponse(response: Response<ResponseBody>?, responseBody: T) {}
  abstract fun onLoadStarted()
  open fun onLoadFinished(dataLoader: DataLoader<T>) {}
  open fun onCancelled() {}
}
