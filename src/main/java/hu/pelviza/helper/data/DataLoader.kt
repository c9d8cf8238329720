/*
 * Loads a value of type T cache-first on a background task: it checks a process-wide memory cache,
 * then a disk cache kept by AppSettings, and only when both miss does it fetch the URL through
 * RemoteDataFetcher. Subclasses turn bytes into T with parseBytes and decide with isValidResult
 * whether a fetched value is accepted; accepted values are written back to both caches. Results go
 * to the optional LoadListener through main-thread posts, and most outcomes end with
 * onLoadFinished. The listener, cache key and cache lifetime must be set before load, because
 * doInBackground reads them when it runs.
 */
package hu.pelviza.helper.data

import android.os.Handler
import android.os.Looper
import retrofit2.Response
import app.dialog.LogConfig as Logger
import app.database.AppSettings
import hu.pelviza.helper.tasks.BaseTask as BackgroundTask
import hu.pelviza.helper.utils.TimeUtils as Clock
import okhttp3.ResponseBody
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import org.json.JSONObject

abstract class DataLoader<T>(
  var url: String
) : BackgroundTask<Any?, Any?, Any?>() {
  /**
   * Bound to the main looper, so every callback posted here runs on the UI thread rather than on
   * the background thread.
   */
  private val handler = Handler(Looper.getMainLooper())
  protected var cacheKey: String? = null
  /**
   * Lifetime of cached entries in seconds; -1 turns off writes to both the memory and the disk
   * cache.
   */
  protected var cacheSeconds = -1L
  var listener: LoadListener<T>? = null
  var method = HttpMethod.GET
  private var params: HashMap<String, String>? = null
  private val headers = HashMap<String, String>()
  /**
   * Holds whichever source served this run: a memory cache hit, a disk cache hit or an accepted
   * network result.
   */
  var currentData: T? = null
    private set
  private var cachedData: T? = null
  var loadedData: T? = null
    private set
  private var parsedData: T? = null
  /**
   * Set to the first parsed response that fails isValidResult, or overwritten by any parsed error
   * body.
   */
  var fallbackData: T? = null
    private set
  private var responseBytes: ByteArray? = null
  private var loadedBytes: ByteArray? = null
  private var response: Response<ResponseBody>? = null
  var useCache = false
  protected var errorDetail: String? = null
    protected set
  var errorMessage: String? = null
    protected set
  private var responseJson: JSONObject? = null

  private fun deliverCacheData(listener: LoadListener<T>, data: T) {
    listener.onCacheLoaded(data)
  }

  /**
   * Returns an entry only while its validTo has not passed. For example, an entry stored at 1000
   * with cacheSeconds 60 has validTo 1060; at 1061 it is still posted to the listener, then
   * removed, and null is returned so loading goes on to the disk cache.
   */
  private fun readMemCache(): T? {
    if (!useCache) {
      return null
    }
    var data: T? = null
    synchronized(memCache) {
      val entry = memCache[cacheKey]
      if (entry != null) {
        try {
          val value = entry.data as T
          if (value != null) {
            val current = listener
            if (current != null) {
              handler.post { deliverMemCacheData(current, value) }
            }
            if (Clock.getUnixTime() > entry.validTo) {
              memCache.remove(cacheKey)
            } else {
              data = value
            }
          }
        } catch (error: Exception) {
          Logger.logException(error, null)
          // Dropping the entry means a failing entry is not read again on later runs.
          memCache.remove(cacheKey)
        }
      }
    }
    return data
  }

  private fun deliverMemCacheData(listener: LoadListener<T>, data: T) {
    listener.onMemCacheLoaded(data)
  }

  /**
   * Unlike the memory cache, this does not check useCache; it needs only a key and a lifetime
   * other than -1.
   */
  private fun writeDiskCache(data: ByteArray) {
    if (cacheKey != null && cacheSeconds != -1L) {
      val key = (cacheKey ?: return)
      AppSettings.putBlob(key, data)
    }
  }

  /**
   * Stores nothing unless useCache is on, the lifetime is not -1, data is non-null and a key is
   * set.
   */
  private fun putMemCache(data: T?) {
    if (!useCache) {
      return
    }
    if (cacheSeconds != -1L && data != null) {
      val key = (cacheKey ?: return)
      synchronized(memCache) {
        memCache.put(key, CacheEntry(Clock.getUnixTime() + cacheSeconds, data))
      }
      return
    }
    return
  }

  private fun deliverLoadedResult(listener: LoadListener<T>, loader: DataLoader<T>, responseBody: T) {
    listener.onResponse(loader.response, responseBody)
    listener.onLoadFinished(loader)
  }

  private fun notifyLoadFinished(listener: LoadListener<T>, loader: DataLoader<T>) {
    listener.onLoadFinished(loader)
  }

  /**
   * Reads the listener when it runs, not when the task was posted.
   */
  private fun notifyBadResponse(loader: DataLoader<T>) {
    loader.errorMessage = "Hibás szerver válasz!"
    if (loader.listener != null) {
      loader.listener!!.onLoadFinished(loader)
      return
    }
  }

  private fun notifyServerError(listener: LoadListener<T>, loader: DataLoader<T>) {
    listener.onLoadFinished(loader)
  }

  private fun deliverCurrentResult(listener: LoadListener<T>, loader: DataLoader<T>) {
    listener.onCacheLoaded(loader.currentData!!)
    listener.onLoadFinished(loader)
  }

  private fun notifyUnknownError(loader: DataLoader<T>, listener: LoadListener<T>) {
    loader.errorMessage = "Ismeretlen hiba történt!"
    listener.onLoadFinished(loader)
  }

  private fun deliverMemResult(listener: LoadListener<T>, loader: DataLoader<T>) {
    listener.onMemCacheLoaded(loader.currentData!!)
    listener.onLoadFinished(loader)
  }

  /**
   * Any stored bytes, even outdated ones, are parsed and shown through onCacheLoaded so stale data
   * can appear at once. Only an EXISTS entry is copied to memory and returned, using a second
   * parseBytes call; an OUTDATED entry is cleared by writing null.
   */
  private fun loadFromDiskCache(): T? {
    val key = cacheKey ?: return null
    // The disk cache compares against a millisecond clock.
    val result = AppSettings.getCachedData(key, TimeUnit.SECONDS.toMillis(cacheSeconds))
    val bytes = result.data
    if (bytes != null) {
      val parsed = parseBytes(bytes)
      if (parsed != null) {
        val current = listener
        if (current != null) {
          handler.post { deliverCacheData(current, parsed) }
        }
      }
      if (result.dataState == AppSettings.CacheState.EXISTS) {
        putMemCache(parsed)
      } else if (result.dataState == AppSettings.CacheState.OUTDATED) {
        AppSettings.putBlob(key, null)
      }
    }
    if (result.dataState == AppSettings.CacheState.EXISTS) {
      return parseBytes(result.data)
    }
    return null
  }

  /**
   * Tries memory, then disk, then the network, and stops at the first hit; it always returns null,
   * so results reach the listener only through posted callbacks.
   */
  override fun doInBackground(vararg objects: Any?): Any? {
    currentData = null
    cachedData = null
    loadedData = null
    parsedData = null
    if (readMemCache()?.also { currentData = it } == null) {
      if (loadFromDiskCache()?.also { currentData = it.also { cachedData = it } } == null) {
        // With a blank URL and no cache hit, the run falls through to the check below and reports
        // through notifyUnknownError.
        if (!url.isBlank()) {
          try {
            response = RemoteDataFetcher.execute(url, headers, params, method)
          } catch (e: Throwable) {
            // Generic message, replaced below for an unknown host or a timeout.
            errorMessage = "Nem sikerült csatlakozni a kiszolgálóhoz!"
            if (e is UnknownHostException) {
              errorMessage = "A kiszolgáló nem található!"
            } else if (e is SocketTimeoutException) {
              errorMessage = "A kapcsolat időtúllépés miatt megszakadt!"
            }
            Logger.logException(e, null)
          }
          // Only a successful HTTP status reaches parsing; any other status, or no response at
          // all, takes the error branch.
          if (response != null && response!!.isSuccessful()) {
            val body = response!!.body()
            loadedBytes = body?.bytes()
            val parsed = parseBytes(loadedBytes)
            if (parsed != null) {
              parsedData = parsed
              // Only values that pass isValidResult go into the caches and reach onResponse; a
              // rejected value only ends the load.
              if (isValidResult(parsed)) {
                currentData = parsed
                cachedData = parsed
                loadedData = parsed
                putMemCache(parsed)
                if (loadedBytes != null) {
                  writeDiskCache(loadedBytes!!)
                }
                val current = listener
                if (current != null) {
                  handler.post {
                    deliverLoadedResult(
                      current, this@DataLoader,
                      parsed
                    )
                  }
                }
              } else {
                if (fallbackData == null) {
                  fallbackData = parsed
                }
                val current = listener
                if (current != null) {
                  handler.post { notifyLoadFinished(current, this@DataLoader) }
                }
              }
            }
            // A body that cannot be parsed ends the load with the fixed bad-response message.
            if (parsed == null) {
              handler.post { notifyBadResponse(this@DataLoader) }
            }
          } else {
            if (response != null) {
              // Gives text such as "(404) Not Found"; it is replaced by the body's message field
              // whenever the error body parses as a JSON object.
              errorMessage =
                "(" + response!!.code() + ") " + response!!.message()
            }
            if (response != null) {
              val errorBody = response!!.errorBody()
              responseBytes = errorBody?.bytes()
            } else {
              responseBytes = null
            }
            // A parsable error body is kept as fallbackData, replacing any earlier value.
            parseBytes(responseBytes)?.also { fallbackData = it }
            try {
              responseJson =
                responseBytes?.let { JSONObject(String(it, Charsets.UTF_8)) }
            } catch (ignored: Throwable) {
            }
            if (responseJson != null) {
              errorMessage = responseJson!!.optString("message")
            }
            val current = listener
            if (current != null) {
              handler.post { notifyServerError(current, this@DataLoader) }
            }
          }
          // The network branch always ends here, so the cache checks below run only when the URL
          // is blank.
          return null
        }
        if (cachedData != null) {
          val current = listener
          if (current != null) {
            handler.post {
              deliverCurrentResult(
                current,
                this@DataLoader
              )
            }
          }
        } else {
          val current = listener
          if (current != null) {
            handler.post { notifyUnknownError(this@DataLoader, current) }
          }
        }
        return null
      } else {
        val current = listener
        if (current != null) {
          handler.post { deliverCurrentResult(current, this@DataLoader) }
        }
        return null
      }
    } else {
      val current = listener
      if (current != null) {
        handler.post { deliverMemResult(current, this@DataLoader) }
      }
    }
    return null
  }

  override fun onCancelled(result: Any?) {
    // Records a cancellation message before closing the load with onLoadFinished.
    errorMessage = "A betöltés megszakadt!"
    if (listener != null) {
      listener!!.onLoadFinished(this)
    }
  }

  /**
   * Hands the work to the task base class; onPreExecute then reports onLoadStarted before
   * doInBackground runs.
   */
  fun load() {
    start()
  }

  override fun onPreExecute() {
    if (listener != null) {
      listener!!.onLoadStarted()
    }
  }

  override fun onCancelled() {
    if (listener != null) {
      listener!!.onCancelled()
    }
  }

  /**
   * Gets null when the response has no body; returning null on the success path makes the load
   * fail as a bad response.
   */
  protected abstract fun parseBytes(bytes: ByteArray?): T?

  protected abstract fun isValidResult(data: T?): Boolean

  /**
   * validTo is an absolute time: Clock.getUnixTime() plus cacheSeconds at the moment the entry was stored.
   */
  internal class CacheEntry(val validTo: Long, val data: Any)

  companion object {
    /**
     * Shared by every DataLoader regardless of T and keyed by cacheKey; reads and writes
     * synchronize on the map itself.
     */
    internal val memCache = HashMap<String, CacheEntry>()
  }
}
