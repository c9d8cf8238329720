package hu.pelviza.helper.data

import id.t_2
import tc.f0_2

abstract class LoadListener<T> {
  open fun onCacheLoaded(cacheData: T) {}
  open fun onMemCacheLoaded(memCacheData: T) {}
  open fun onResponse(response: t_2<f0_2>?, responseBody: T) {}
  /**
   * This is the only callback a subclass must implement; the others do nothing by default.
   */
  abstract fun onLoadStarted()
  open fun onLoadFinished(dataLoader: DataLoader<T>) {}
  open fun onCancelled() {}
}
