package hu.pelviza.online.v4.tasks

/**
 * Basic DataLoader listener interface for listening  to data load process
 *
 * @param T
 */
abstract class DataLoaderListener<T> {
    /**
     * Called when background job begin with data load
     */
    abstract fun onLoadStarted()

    /**
     * Called when data finished loading
     *
     * @param result of data load
     */
    abstract fun onLoadFinished(result: T)

    /**
     * Called when loading is canceled
     */
    open fun onLoadCancelled() {
    }

    /**
     * Called when error happened during load
     *
     * @param error inner error info
     */
    abstract fun onLoadError(error: DataLoaderError)

    /**
     * Posted to the main looper when database bytes were transformed, including data older than
     * the cache timeout.
     */
    open fun onLoadedFromCache(result: T) {}

    /**
     * Posted on a memory cache hit. onLoadFinished follows with the same value.
     */
    open fun onLoadedFromMemoryCache(result: T) {}

    open fun onDataUpdated() {}

    /**
     * Also fired for fresh database hits, not only for downloads.
     */
    open fun onLoadedFromServer(result: T) {}
}
