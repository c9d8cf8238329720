/*
 * Runs a background load of one data set through three tiers, stopping at the first one that
 * yields a value: an in-process memory map shared by all loaders, the local Database, and a
 * download from dataUrl. Subclasses supply transform to turn raw bytes into T. Most listener
 * callbacks are posted onto the main looper, so calls made from the background thread run on the
 * main thread. A null dataKey skips both caches, while a non-null key makes loads of that key wait
 * on a shared per-key lock, so a second loader finds what the first stored in memory.
 */
package hu.pelviza.online.v4.tasks

import android.os.Handler
import android.os.Looper
import hu.pelviza.helper.Logger
import hu.pelviza.helper.tasks.BaseTask
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.utils.Downloader
import hu.pelviza.online.v4.utils.ReportSender
import java.io.IOException
import java.io.InputStream
import okhttp3.ResponseBody

/**
 * Basic data loader
 *
 * @param T data type for parsing
 */
abstract class DataLoader<T>

/**
 * Create loader
 *
 * @param key    key for loading data
 * @param data   URL for loading data
 * @param timeout cache timeout, -1 disables caching
 */
constructor(key: String?, data: String, timeout: Long, disableRemote: Boolean, listener: DataLoaderListener<T?>?)
    : BaseTask<Any?, Any?, T?>() {

    /**
     * the database key
     */
    protected var dataKey: String? = key

    /**
     * the URL
     */
    protected var dataUrl: String = data

    /**
     * disable remote loading if database is empty
     */
    private val disableRemote: Boolean = disableRemote

    /**
     * timeout for cache
     */
    protected var cacheTimeout: Long = timeout

    /**
     * listener to get notifications from the loader
     */
    protected val dataLoaderListener: DataLoaderListener<T?>? = listener

    /**
     * for handling data
     */
    protected val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * do not load data as bytearray, transform it from stream
     *
     * @return false is default
     */
    protected open val transformInputStream: Boolean
        /**
         * Subclasses that override this to true take the stream path in doInBackground, which
         * applies only when dataKey is null.
         */
        protected get() = false

    /**
     * Load data from memory cache
     *
     * @return transformed data or null
     */
    private fun loadFromMemCache(): T? {
        // Each MEM_CACHE entry is a two-element array holding the expiry time as a Long at index 0
        // and the stored value at index 1; an entry of any other size is dropped.
        var data: Any? = null
        synchronized(MEM_CACHE) {
            val cache = MEM_CACHE.get(dataKey)
            if (cache != null) {
                if (cache.size != 2) {
                    MEM_CACHE.remove(dataKey)
                } else {
                    try {
                        data = cache[1]
                        if (data != null) {
                            // An entry expires once the current time passes its stored expiry:
                            // pushed at 1000 with cacheTimeout 1800, it expires at 2800 and is
                            // removed at 2801. A missing or non-Long expiry counts as 0, so the
                            // entry reads as expired whenever the clock is positive.
                            val expired = TimeUtils.getUnixTime() > ((cache[0] as? Long) ?: 0L)
                            if (expired) {
                                MEM_CACHE.remove(dataKey)
                                data = null
                            }
                        }
                        // A null value in the entry is treated as a miss, and the entry is
                        // removed.
                        if (data == null) {
                            MEM_CACHE.remove(dataKey)
                        }
                    } catch (ex: Exception) {
                        // Any failure while reading the entry is logged and the entry is
                        // discarded, so a bad entry costs one miss rather than the whole load.
                        Logger.logError(ex, ReportSender)
                        MEM_CACHE.remove(dataKey)
                        data = null
                    }
                }
            }
            // The hit is posted to the listener while the MEM_CACHE lock is still held, but the
            // callback itself runs later on the main thread.
            if (data != null) {
                val myData = data!!
                dataLoaderListener?.let { it ->
                    handler.post {
                        it.onLoadedFromMemoryCache(myData as T)
                    }
                }
            }
        }
        return data as T?
    }

    /**
     * push data to memory cache
     *
     * @param data to push
     */
    protected fun pushToMemCache(data: T?) {
        // A cacheTimeout of -1 stores nothing; otherwise the entry's expiry is stored as the
        // current time plus cacheTimeout.
        if (cacheTimeout == -1L) return
        val dataKey = this.dataKey
        if (dataKey != null) {
            synchronized(MEM_CACHE) { MEM_CACHE.put(dataKey, arrayOf(TimeUtils.getUnixTime() + cacheTimeout, data)) }
        }
    }

    /**
     * push data to cache
     *
     * @param data to push
     */
    protected fun pushToCache(data: ByteArray?) {
        // A cacheTimeout of -1 skips the Database write, and a null key or null bytes are ignored.
        if (cacheTimeout == -1L) return
        val dataKey = this.dataKey
        if (dataKey != null && data != null) {
            Database.saveData(dataKey, data)
        }
    }

    /**
     * Load data from cache
     */
    private fun loadFromCache(): ByteArray? {
        val dataKey = this.dataKey
        if (dataKey == null)
            return null
        // Database applies cacheTimeout itself and reports a state; data can still be present when
        // that state is not EXISTS.
        val dataResult = Database.getData(dataKey, cacheTimeout)
        val data = dataResult.data
        if (data != null) {
            // Bytes that have timed out are still transformed and shown through onLoadedFromCache,
            // so the user sees old data while a new download follows.
            val myData: T? = transform(data)
            // return cached data even if it is time out
            if (myData != null) {
                handler.post {
                    if (dataLoaderListener != null) {
                        dataLoaderListener.onLoadedFromCache(myData)
                    }
                }
                // Only data in the EXISTS state goes to the memory cache.
                if (dataResult.dataState === Database.DataState.EXISTS) {
                    pushToMemCache(myData)
                }
            }
        }
        // Returning null for any state other than EXISTS makes doInBackground fall through to the
        // server, even after older data was shown.
        return if (dataResult.dataState === Database.DataState.EXISTS) dataResult.data else null
    }

    /**
     * Load data from server
     */
    private fun loadFromServer(): ByteArray? {

        try {
            // Any throwable is caught here, including OutOfMemoryError; each failure ends in null,
            // and onLoadError is posted to the main thread if a listener is set.
            return Downloader.download(dataUrl)
        } catch (ex: Throwable) {
            var errorMessage: String? = null
            if (dataLoaderListener != null) {
                // For an HTTP response error the message is "code : body" when the response was
                // unsuccessful, while a successful response or a missing body gives "responseBody
                // is null". Other throwables except OutOfMemoryError leave the message empty.
                if (ex is Downloader.ResponseException) {
                    val responseBody = ex.response.body() as ResponseBody?
                    if (responseBody != null) {
                        var error: String? = null
                        if (!ex.response.isSuccessful) {
                            errorMessage = ex.response.code().toString() + " : " + responseBody.string()
                            error = errorMessage
                        }
                        if (error == null) {
                            errorMessage = "responseBody is null"
                        }
                    } else {
                        errorMessage = "responseBody is null"
                    }
                } else if (ex is OutOfMemoryError) {
                    errorMessage = ex.toString()
                }

                val finalMessage = errorMessage
                // A throwable that is not an Exception is reported as a new blank Exception.
                handler.post {
                    dataLoaderListener.onLoadError(
                        DataLoaderError(
                            ex as? Exception ?: Exception(),
                            finalMessage ?: "", 1
                        )
                    )
                }
            }

            return null
        }

    }

    /**
     * Transform byte array into object
     *
     * @param data data array
     * @return result or null
     */
    protected abstract fun transform(data: ByteArray?): T?

    /**
     * Transform byte array into object from stream
     *
     * @param data data stream
     * @return result or null
     */
    private fun transform(data: InputStream?): T? {
        return null
    }

    /**
     * With no key there is no cache, so data comes straight from the server and is reported
     * through onLoadedFromServer.
     */
    protected override fun doInBackground(vararg params: Any?): T? {
        if (dataKey == null) {
            if (transformInputStream) {
                val result = Downloader.openStream(dataUrl)
                if (result != null) {
                    val myData = transform(result)
                    if (myData != null) {
                        handler.post {
                            if (dataLoaderListener != null) {
                                dataLoaderListener.onLoadedFromServer(myData)
                            }
                        }
                        try {
                            result.close()
                        } catch (ex: IOException) {
                            Logger.logError(ex, ReportSender)
                        }
                        return myData
                    }
                }
                return null
            }

            // we have no data key, so we don't have any cache, fetch from server
            val result: ByteArray? = loadFromServer()
            if (result != null) {
                val myData: T? = transform(result)
                if (myData != null) {
                    handler.post {
                        if (dataLoaderListener != null) {
                            dataLoaderListener.onLoadedFromServer(myData)
                        }
                    }
                    return myData
                }
            }
            return null
        } else {
            // The per-key lock object is created or fetched under DOWNLOADER_LOCK, so two loaders
            // with the same key get the same object.
            var lock: Any? = null
            synchronized(DOWNLOADER_LOCK) {
                val key = dataKey
                if (key != null && DOWNLOADER_LOCK[key] == null) {
                    DOWNLOADER_LOCK.put(key, Any())
                }
                // one shared lock per data key
                lock = if (key != null) DOWNLOADER_LOCK[key] else Any()
            }

            // The key lock is held across all three tiers, so a concurrent loader for the same key
            // waits and then hits the memory cache the first loader filled.
            synchronized(lock!!) {
                // check mem cache first
                var result: T? = loadFromMemCache()
                if (result == null) {
                    var dataResult: ByteArray? = loadFromCache()
                    // disableRemote stops only the download; if the cache holds nothing current,
                    // the result is null and onLoadError follows.
                    if (dataResult == null && !disableRemote) {
                        dataResult = loadFromServer()
                    }
                    if (dataResult != null) {
                        // Bytes from a current Database copy are transformed a second time here,
                        // and results from either the Database or the server are reported as
                        // onLoadedFromServer.
                        result = transform(dataResult)
                        if (dataLoaderListener != null && result != null) {
                            handler.post {
                                if (dataLoaderListener != null) {
                                    dataLoaderListener.onLoadedFromServer(result)
                                }
                            }
                        }
                    }
                }
                return result
            }
        }
    }

    /**
     * onLoadStarted is called directly, not through the handler used for the other callbacks.
     */
    protected override fun onPreExecute() {
        super.onPreExecute()
        if (dataLoaderListener != null) {
            dataLoaderListener.onLoadStarted()
        }
    }

    /**
     * A null result from any path produces an onLoadError naming the key and URL, even after
     * loadFromServer has already reported a failed download.
     */
    protected override fun onPostExecute(result: T?) {
        super.onPostExecute(result)

        if (result != null && dataLoaderListener != null) {
            dataLoaderListener.onLoadFinished(result)
        } else {
            dataLoaderListener?.onLoadError(
                DataLoaderError(
                    Exception("Cannot load data: " + this.dataKey + " --> " + this.dataUrl),
                    "Cannot load data: " + this.dataKey + " --> " + this.dataUrl,
                    1
                )
            )
        }
    }

    /**
     * Cancellation is forwarded to the listener's onLoadCancelled, whose default body is empty.
     */
    protected override fun onCancelled() {
        super.onCancelled()
        if (dataLoaderListener != null) {
            dataLoaderListener.onLoadCancelled()
        }
    }

    /**
     * Both maps are static, so every loader instance in the process shares them.
     */
    companion object {
        /**
         * mem cache, store
         */
        private val MEM_CACHE = HashMap<String?, Array<Any?>?>()

        /**
         * clear mem cache
         */
        fun clearMemCache() {
            // Only the memory tier is cleared; copies in the Database stay.
            synchronized(MEM_CACHE) { MEM_CACHE.clear() }
        }

        /**
         * Maps each data key to the monitor object used in doInBackground; an entry is created the
         * first time its key is used.
         */
        private val DOWNLOADER_LOCK = HashMap<String, Any>()
    }
}
