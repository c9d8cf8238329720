/*
 * Persists app preferences, user accounts, favorite channel ranks, event reminders, tickets,
 * cached blobs and messages in one SQLite file, opening and closing that file on every call
 * through withDatabase. Settings are string key/value rows that the typed properties parse back
 * through getInt and getLong, falling back to a default when a key is missing or unparsable. Most
 * operations catch their own exceptions, so a failed read yields the default or an empty result
 * and a failed write is dropped without notice. Passwords are stored as AES-encrypted blobs whose
 * key comes from a per-install uuid kept in the settings table itself. migrateDatabase copies
 * users and favorite ranks out of an older database file, and deleteOldDatabases removes older
 * files.
 */
package app.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.analytics.CrashReporter
import app.cast.session.Channel
import app.cast.session.EpgEvent
import app.cast.session.EventReminder
import app.cast.session.LoginCredentials
import app.cast.session.Program
import app.cast.session.Theme
import app.channels.AspectRatio
import app.channels.VideoQuality
import app.dialog.LogConfig
import app.main2.TvApplication as DigiOnlineApp
import app.player.MediaPlayer2 as PlayerController
import hu.pelviza.helper.utils.TimeUtils as Clock
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Every member works through the private withDatabase, which is synchronized, so database access
 * from different threads runs one call at a time. When no application instance exists, no action
 * runs and each method returns its initial value.
 */
object AppSettings {

	@JvmStatic
	var selectedChannel: Long
		get() = getLong("selected_channel", -1)
		set(value) {
			// Negative values are ignored, so -1, the getter's "unset" default, can never be
			// stored and an earlier selection stays in place.
			if (value > -1) {
				putString("selected_channel", "" + value)
			}
		}

	/**
	 * Stored as epoch milliseconds in decimal text; an unset or unparsable value reads back as
	 * Date(0).
	 */
	@JvmStatic
	var selectedDate: Date
		get() = Date(getLong("selected_date", 0))
		set(value) {
			putString("selected_date", "" + value.time)
		}

	/**
	 * Reads -1 when unset; unlike selectedChannel, the setter stores any value, negatives
	 * included.
	 */
	@JvmStatic
	var selectedCategory: Long
		get() = getLong("selected_category", -1)
		set(value) {
			putString("selected_category", "" + value)
		}

	/**
	 * Round-trips through the theme's techCode; when the key is unset, Theme.fromTechCode receives
	 * null.
	 */
	@JvmStatic
	var selectedTheme: Theme
		get() = Theme.fromTechCode(getString("selected_theme"))
		set(value) {
			putString("selected_theme", value.techCode)
		}

	/**
	 * The ratio is stored per id under "aspect_ratio_<id>" using the same 0/1/2 codes as
	 * defaultAspectRatio; for example, id 5 with ASPECT_4_3 writes "2" under "aspect_ratio_5".
	 * Negative ids and any other enum value write nothing, leaving the earlier value.
	 */
	@JvmStatic
	fun setAspectRatio(id: Int, ratio: AspectRatio) {
		if (id < 0) {
			return
		}
		when (ratio) {
			AspectRatio.ASPECT_FULL_SCREEN -> {
				putString("aspect_ratio_" + id, "0")
			}
			AspectRatio.ASPECT_16_9 -> {
				putString("aspect_ratio_" + id, "1")
			}
			AspectRatio.ASPECT_4_3 -> {
				putString("aspect_ratio_" + id, "2")
			}
			else -> {

			}
		}
	}

	@JvmStatic
	var defaultAspectRatio: AspectRatio
		get() {
			// An unset key (-1) or any unknown code falls back to full screen, so the getter never
			// returns null.
			return when (getInt("default_aspect_ratio", -1)) {
				0 -> AspectRatio.ASPECT_FULL_SCREEN
				1 -> AspectRatio.ASPECT_16_9
				2 -> AspectRatio.ASPECT_4_3
				else -> AspectRatio.ASPECT_FULL_SCREEN
			}
		}
		set(ratio) {
			// Any other ratio leaves the stored default unchanged.
			when (ratio) {
				AspectRatio.ASPECT_FULL_SCREEN -> {
					putString("default_aspect_ratio", "0")
				}
				AspectRatio.ASPECT_16_9 -> {
					putString("default_aspect_ratio", "1")
				}
				AspectRatio.ASPECT_4_3 -> {
					putString("default_aspect_ratio", "2")
				}
				else -> {

				}
			}
		}

	@JvmStatic
	var useExoplayer: Boolean
		get() {
			return getInt("use_exoplayer", 0) == 1
		}
		set(value) {
			// The current controller must be fetched before the flag is written; the second lookup
			// comes after the write.
			val oldController: PlayerController? = DigiOnlineApp.getPlayerController()
			putString("use_exoplayer", if (value) "1" else "0")
			val newController: PlayerController? = DigiOnlineApp.getPlayerController()
			// switchFrom runs only when both lookups returned a controller; otherwise the flag
			// changes without any handover.
			if (oldController != null && newController != null) {
				newController.switchFrom(oldController)
			}
		}

	/**
	 * Boolean flags are stored as "1"/"0"; anything other than 1, including an unset or unparsable
	 * value, reads as false.
	 */
	@JvmStatic
	var isBackPlayEnabled: Boolean
		get() {
			return getInt("back_play_enabled", 0) == 1
		}
		set(enabled) {
			putString("back_play_enabled", if (enabled) "1" else "0")
		}

	@JvmStatic
	var isCrashlyticsEnabled: Boolean
		get() {
			return getInt("crashlytics_enabled", 0) == 1
		}
		set(enabled) {
			putString("crashlytics_enabled", if (enabled) "1" else "0")
		}

	@JvmStatic
	var isAnalyticsEnabled: Boolean
		get() {
			return getInt("analytics_enabled", 0) == 1
		}
		set(enabled) {
			putString("analytics_enabled", if (enabled) "1" else "0")
		}


	@JvmStatic
	var isPerformanceAnalysisEnabled: Boolean
		get() {
			return getInt("performance_analysis_enabled", 0) == 1
		}
		set(enabled) {
			putString("performance_analysis_enabled", if (enabled) "1" else "0")
		}

	/**
	 * The style values are free-form strings with no validation; an unset key yields the default
	 * style name shown.
	 */
	@JvmStatic
	var channelListStyle: String
		get() {
			return getString("channelListStyle") ?: "STYLE_TILED"
		}
		set(value) {
			putString("channelListStyle", value)
		}

	@JvmStatic
	var eventListStyle: String
		get() {
			return getString("eventListStyle") ?: "STYLE_TILED"
		}
		set(value) {
			putString("eventListStyle", value)
		}

	@JvmStatic
	var notificationListStyle: String
		get() {
			// Unlike the other list styles, this one defaults to the pager style.
			return getString("notificationListStyle") ?: "STYLE_PAGER"
		}
		set(value) {
			putString("notificationListStyle", value)
		}

	@JvmStatic
	var homeScreenStyle: String
		get() {
			return getString("homeScreenStyle") ?: "STYLE_TILED"
		}
		set(value) {
			putString("homeScreenStyle", value)
		}

	/**
	 * Stored as decimal text; reads 0 when unset or not an integer.
	 */
	@JvmStatic
	var dataAnalyzerAnswer: Int
		get() {
			return getInt("data_analyzer_answer", 0)
		}
		set(value) {
			putString("data_analyzer_answer", value.toString())
		}

	@JvmStatic
	var defaultPlayQuality: VideoQuality?
		get() {
			var res: VideoQuality? = getString("default_play_quality")?.let {
				VideoQuality(it, true)
			}
			// When nothing is stored, the getter picks hd, or medium if the application reports a
			// mobile data connection. It then persists that choice, so later reads return the
			// stored value without checking the connection again.
			if (res == null) {
				res = VideoQuality.hd
				try {
					// Without an application instance, or when the connection check throws, the
					// choice stays hd.
					DigiOnlineApp.getApplicationInstance()?.let {
						if (it.isMobileDataConnected()) {
							res = VideoQuality.medium
						}
					}
				} catch (ignored: Exception) {
				}
				defaultPlayQuality = res
			}
			return res
		}
		set(value) {
			// The name is lower-cased and stripped of leading and trailing characters up to a
			// space. Setting null deletes the key, so the next read recomputes the default.
			putString("default_play_quality", value?.name?.lowercase()?.trim { it <= ' ' })
		}

	/**
	 * Per-channel override stored under "quality_<id>", for example "quality_12" for channel 12;
	 * returns null when unset, so callers can fall back to defaultPlayQuality.
	 */
	@JvmStatic
	fun getQuality(channelId: Int): VideoQuality? {
		return getString("quality_" + channelId)?.let { value ->
			VideoQuality(value.lowercase().trim { it <= ' ' }, true)
		}
	}

	@JvmStatic
	fun setStreamQuality(quality: VideoQuality?, channelId: Int) {
		// Channel ids below 1 are ignored; a null quality removes the per-channel entry.
		if (channelId < 1) {
			return
		}
		putString("quality_" + channelId, quality?.name?.lowercase()?.trim { it <= ' ' })
	}

	/**
	 * Returns stream ids sorted by the order column in ascending order. The list is empty when
	 * there are no favorites, when the query returns no cursor, or when anything throws.
	 */
	@JvmStatic
	fun getChannelFavoriteOrder(): List<Int> {
		val result: ArrayList<Int> = ArrayList()
		withDatabase { db ->
			val metaTable: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				val cursor: Cursor = metaTable.query(db, arrayOf<String>(metaTable.getStreamIdColumn()), null, null, null, null, metaTable.getOrderColumn() + " ASC") ?: return@withDatabase
				if (cursor.moveToFirst()) {
					result.add(cursor.readInt(metaTable.getStreamIdColumn()))
					while (cursor.moveToNext()) {
						result.add(cursor.readInt(metaTable.getStreamIdColumn()))
					}
				}
				cursor.close()
			} catch (ignored: Throwable) {
			}
		}
		return result
	}

	/**
	 * Reads every reminder row in table order. The ROWID in column 0 becomes the reminder's id,
	 * the dark logo fields may be null, and missing descriptions become empty strings. A failure
	 * of the whole query is reported through LogConfig, and whatever was read before it is still
	 * returned.
	 */
	fun getNotifications(): List<EventReminder> {
		val notifications: ArrayList<EventReminder> = ArrayList()
		withDatabase { db ->
			val er: TableSchema.EventNotificationTable = TableSchema.EventNotificationTable
			try {
				val cursor: Cursor = er.query(
					db,
					arrayOf<String>(
						"ROWID",
						er.getIdEventColumn(),
						er.getNotificationOffsetColumn(),
						er.getEventStartColumn(),
						er.getEventEndColumn(),
						er.getEventNameColumn(),
						er.getChannelNameColumn(),
						er.getChannelIdColumn(),
						er.getEventLogoUrlColumn(),
						er.getEventLogoKeyColumn(),
						er.getEventDarkLogoUrlColumn(),
						er.getEventDarkLogoKeyColumn(),
						er.getEventDescriptionColumn(),
						er.getEventLongDescriptionColumn()
					),
					null,
					null,
					null,
					null,
					null
				) ?: return@withDatabase
				if (cursor.moveToFirst()) {
					do {
						// a broken row is skipped, the rest is still read
						try {
							notifications.add(
								EventReminder(
									cursor.getInt(0),
									cursor.readLong(er.getNotificationOffsetColumn()),
									cursor.readLong(er.getIdEventColumn()),
									cursor.readInt(er.getChannelIdColumn()),
									cursor.readString(er.getChannelNameColumn()),
									cursor.readString(er.getEventNameColumn()),
									cursor.readLong(er.getEventStartColumn()),
									cursor.readLong(er.getEventEndColumn()),
									cursor.readString(er.getEventLogoUrlColumn()),
									cursor.readString(er.getEventLogoKeyColumn()),
									cursor.readStringOrNull(er.getEventDarkLogoUrlColumn()),
									cursor.readStringOrNull(er.getEventDarkLogoKeyColumn()),
									cursor.readStringOrNull(er.getEventDescriptionColumn()) ?: "",
									cursor.readStringOrNull(er.getEventLongDescriptionColumn()) ?: ""
								)
							)
						} catch (ignored: Throwable) {
						}
					} while (cursor.moveToNext())
				}
				cursor.close()
			} catch (e: Throwable) {
				LogConfig.report(e, null)
			}
		}
		return notifications
	}

	/**
	 * Looks up a reminder by event id and notification offset. If a row matches, it is returned.
	 * If none matches and forceCreate is set, a row is inserted and returned. Otherwise the result
	 * is null, and it is also null when anything throws.
	 */
	@JvmStatic
	fun getOrInsertNotification(notificationForEvent: EpgEvent, time: Long, forceCreate: Boolean): EventReminder? {
		var result: EventReminder? = null
		withDatabase { db ->
			val er: TableSchema.EventNotificationTable = TableSchema.EventNotificationTable
			try {
				val cursor: Cursor = er.query(
					db,
					arrayOf<String>(
						"ROWID",
						er.getIdEventColumn(),
						er.getNotificationOffsetColumn(),
						er.getEventStartColumn(),
						er.getEventEndColumn(),
						er.getEventNameColumn(),
						er.getChannelNameColumn(),
						er.getChannelIdColumn(),
						er.getEventLogoUrlColumn(),
						er.getEventLogoKeyColumn(),
						er.getEventDarkLogoUrlColumn(),
						er.getEventDarkLogoKeyColumn(),
						er.getEventDescriptionColumn(),
						er.getEventLongDescriptionColumn()
					),
					er.getIdEventColumn() + " = ? AND " + er.getNotificationOffsetColumn() + " = ?",
					arrayOf(notificationForEvent.id.toString(), time.toString())
				) ?: return@withDatabase
				if (cursor.moveToFirst()) {
					try {
						// Only the first matching row is used, even if several share the event id
						// and offset.
						result = EventReminder(
							cursor.getInt(0),
							cursor.readLong(er.getNotificationOffsetColumn()),
							cursor.readLong(er.getIdEventColumn()),
							cursor.readInt(er.getChannelIdColumn()),
							cursor.readString(er.getChannelNameColumn()),
							cursor.readString(er.getEventNameColumn()),
							cursor.readLong(er.getEventStartColumn()),
							cursor.readLong(er.getEventEndColumn()),
							cursor.readString(er.getEventLogoUrlColumn()),
							cursor.readString(er.getEventLogoKeyColumn()),
							cursor.readStringOrNull(er.getEventDarkLogoUrlColumn()),
							cursor.readStringOrNull(er.getEventDarkLogoKeyColumn()),
							cursor.readStringOrNull(er.getEventDescriptionColumn()) ?: "",
							cursor.readStringOrNull(er.getEventLongDescriptionColumn()) ?: ""
						)
					} catch (ignored: Throwable) {
					}
				} else if (forceCreate) {
					val cv: ContentValues = ContentValues()
					cv.put(er.getIdEventColumn(), notificationForEvent.id)
					cv.put(er.getNotificationOffsetColumn(), time)
					// EpgEvent times are in seconds, while the table keeps milliseconds; for
					// example, startSec 90 is stored as 90000. getNotifications and
					// hasNotifications read these columns as milliseconds.
					cv.put(er.getEventStartColumn(), notificationForEvent.startSec * 1000L)
					cv.put(er.getEventEndColumn(), notificationForEvent.endSec * 1000L)
					cv.put(er.getEventNameColumn(), notificationForEvent.title)
					cv.put(er.getChannelNameColumn(), notificationForEvent.channel.getName())
					cv.put(er.getChannelIdColumn(), notificationForEvent.channel.getId())
					cv.put(er.getEventLogoUrlColumn(), notificationForEvent.channel.getDroidLogoPath())
					cv.put(er.getEventLogoKeyColumn(), notificationForEvent.channel.getLogoKey())
					cv.put(er.getEventDarkLogoUrlColumn(), notificationForEvent.channel.getLogoDarkUrl())
					cv.put(er.getEventDarkLogoKeyColumn(), notificationForEvent.channel.getLogoDarkKey())
					cv.put(er.getEventDescriptionColumn(), notificationForEvent.description)
					cv.put(er.getEventLongDescriptionColumn(), notificationForEvent.longDescription)
					// The insert result is narrowed to Int and used as the new reminder's id,
					// matching the ROWID that getNotifications reads into the same slot.
					val rowid: Int = er.insert(db, cv).toInt()
					// Built from the inputs rather than re-read, so a null channel name becomes ""
					// here while the row keeps what getName returned.
					result = EventReminder(
						rowid,
						time,
						notificationForEvent.id,
						notificationForEvent.channel.getId(),
						notificationForEvent.channel.getName() ?: "",
						notificationForEvent.title,
						notificationForEvent.startSec * 1000L,
						notificationForEvent.endSec * 1000L,
						notificationForEvent.channel.getDroidLogoPath(),
						notificationForEvent.channel.getLogoKey(),
						notificationForEvent.channel.getLogoDarkUrl(),
						notificationForEvent.channel.getLogoDarkKey(),
						notificationForEvent.description,
						notificationForEvent.longDescription
					)
				}
				cursor.close()
			} catch (ignored: Throwable) {
			}
		}
		return result
	}

	/**
	 * Always returns credentials for the event id; password and hash stay null when no row exists
	 * or the query fails.
	 */
	@JvmStatic
	fun getTicket(eventId: Long): LoginCredentials {
		val ticket: LoginCredentials = LoginCredentials(eventId, null, null)
		withDatabase { db ->
			val t: TableSchema.TicketTable = TableSchema.TicketTable
			try {
				t.query(db, arrayOf(t.getPasswordColumn(), t.getHashColumn()), t.getEventIdColumn() + " = ?", arrayOf(eventId.toString()))?.let {
					if (it.moveToFirst()) {
						ticket.password = it.readString(t.getPasswordColumn())
						ticket.hash = it.readString(t.getHashColumn())
					}
					it.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		return ticket
	}

	@JvmStatic
	fun setTicket(ticket: LoginCredentials) {
		withDatabase { db ->
			val t: TableSchema.TicketTable = TableSchema.TicketTable
			try {
				// The old row is deleted before the insert, so this path keeps at most one ticket
				// row per event.
				t.delete(db, t.getEventIdColumn() + " = ?", arrayOf(ticket.eventId.toString()))
				val cv: ContentValues = ContentValues()
				cv.put(t.getEventIdColumn(), ticket.eventId)
				// A null password is left out of the row entirely, while a null hash is written
				// explicitly as NULL.
				if (ticket.password != null) {
					cv.put(t.getPasswordColumn(), ticket.password)
				}
				if (ticket.hash != null) {
					cv.put(t.getHashColumn(), ticket.hash)
				} else {
					cv.putNull(t.getHashColumn())
				}
				t.insert(db, cv)
			} catch (ignored: Throwable) {
			}
		}
	}

	/**
	 * Clears only the hash and keeps the password. A null ticket is ignored.
	 */
	@JvmStatic
	fun clearTicketHash(ticket: LoginCredentials?) {
		if (ticket == null) {
			return
		}
		withDatabase { db ->
			val t: TableSchema.TicketTable = TableSchema.TicketTable
			try {
				val cv: ContentValues = ContentValues()
				cv.putNull(t.getHashColumn())
				t.update(db, cv, t.getEventIdColumn() + " = ?", arrayOf(ticket.eventId.toString()))
			} catch (ignored: Throwable) {
			}
		}
	}

	/**
	 * Unlike the other flags, this warning defaults to on when the key is unset.
	 */
	@JvmStatic
	var wirelessWarn: Boolean
		get() {
			return getInt("wireless_warn", 1) == 1
		}
		set(value) {
			putString("wireless_warn", if (value) "1" else "0")
		}

	@JvmStatic
	var displayCutOuts: Boolean
		get() {
			return getInt("display_cut_outs", 0) == 1
		}
		set(value) {
			putString("display_cut_outs", if (value) "1" else "0")
		}

	/**
	 * Read-only here; returns an empty string when no address is stored.
	 */
	@JvmStatic
	val serverAddress: String
		get() {
			return getString("server_address") ?: ""
		}

	/**
	 * Parses the stored text, and any parse failure returns the default; for example, "1" gives 1,
	 * while "abc" or a missing key gives defaultValue.
	 */
	@JvmStatic
	fun getInt(key: String, defaultValue: Int): Int {
		val strValue: String? = getString(key)
		return if (strValue != null) {
			strValue.toIntOrNull() ?: defaultValue
		} else {
			defaultValue
		}
	}

	/**
	 * Same parsing as getInt, but for Long; it backs selectedChannel, selectedDate and
	 * selectedCategory.
	 */
	@JvmStatic
	private fun getLong(key: String, defaultValue: Long): Long {
		val strValue: String? = getString(key)
		return if (strValue != null) {
			strValue.toLongOrNull() ?: defaultValue
		} else {
			defaultValue
		}
	}

	/**
	 * Returns the value from the first row with the key. The result is null when there is no row,
	 * no application instance, or the query throws.
	 */
	@JvmStatic
	fun getString(key: String): String? {
		var value: String? = null
		withDatabase { db ->
			val t: TableSchema.SettingsTable = TableSchema.SettingsTable
			try {
				t.query(db, arrayOf<String>(t.getValueColumn()), t.getKeyColumn() + " = ?", arrayOf(key))?.let {
					if (it.moveToFirst()) {
						value = it.readString(t.getValueColumn())
					}
					it.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		return value
	}

	/**
	 * Upsert: the value is first updated in place. When that update does not change exactly one
	 * row, the key is added to the values and a new row is inserted.
	 */
	@JvmStatic
	fun putString(key: String, value: String?) {
		withDatabase { db ->
			val t: TableSchema.SettingsTable = TableSchema.SettingsTable
			try {
				if (value != null) {
					val cv: ContentValues = ContentValues()
					cv.put(t.getValueColumn(), value)
					if (t.update(db, cv, t.getKeyColumn() + " = ?", arrayOf(key)) != 1) {
						cv.put(t.getKeyColumn(), key)
						t.insert(db, cv)
					}
				} else {
					// A null value deletes the key, so typed getters fall back to their defaults.
					t.delete(db, t.getKeyColumn() + " = ?", arrayOf(key))
				}
			} catch (ignored: Throwable) {
			}

		}
	}

	/**
	 * Returns the blob together with a freshness state. The valid-to column actually holds the
	 * time putBlob wrote the entry, and validTime is the allowed age in milliseconds.
	 */
	@JvmStatic
	fun getCachedData(key: String, validTime: Long): CacheRecord {
		var data: ByteArray? = null
		var cacheState: CacheState = CacheState.NOT_EXISTS
		withDatabase { db ->
			val t: TableSchema.DataTable = TableSchema.DataTable
			try {
				t.query(db, arrayOf<String>(t.getDataColumn(), t.getValidToColumn()), t.getKeyColumn() + " = ?", arrayOf(key))?.let {
					if (it.moveToFirst()) {
						try {
							data = it.readBlob(t.getDataColumn())
							val validTo: Long = it.readLong(t.getValidToColumn())
							cacheState = if (validTime > 0) {
								val vt: Long = validTo + validTime
								// The entry counts as fresh while its write time plus validTime is
								// still in the future; for example, written at 1000 with validTime
								// 500, it is EXISTS at 1400 and OUTDATED at 1600. If the sum
								// overflows, it counts as fresh.
								if (vt < validTo || vt > Clock.currentTimeMillis()) {
									CacheState.EXISTS
								} else {
									CacheState.OUTDATED
								}
							} else {
								// A validTime of zero or less marks any existing entry OUTDATED,
								// but its data is still returned.
								CacheState.OUTDATED
							}
						} catch (e: Exception) {
							LogConfig.report(e, CrashReporter)
						}
					}
					it.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		// Data is returned even when it is OUTDATED. When the row is missing or the query failed,
		// the state is NOT_EXISTS.
		return CacheRecord(data, cacheState)
	}

	/**
	 * Replaces the entry under the key and stamps it with the current time; a null blob only
	 * deletes the entry.
	 */
	@JvmStatic
	fun putBlob(key: String, blob: ByteArray?) {
		withDatabase { db ->
			val t: TableSchema.DataTable = TableSchema.DataTable
			try {
				t.delete(db, t.getKeyColumn() + " = ?", arrayOf(key))
				if (blob != null) {
					val cv: ContentValues = ContentValues()
					cv.put(t.getKeyColumn(), key)
					cv.put(t.getDataColumn(), blob)
					cv.put(t.getValidToColumn(), Clock.currentTimeMillis())
					t.insert(db, cv)
				}
			} catch (ignored: Throwable) {
			}
		}
	}

	/**
	 * Wipes users and cached data but keeps settings, favorites, reminders, tickets and messages.
	 * Exceptions are not caught here.
	 */
	@JvmStatic
	fun clearAllData() {
		withDatabase { db ->
			TableSchema.UsersTable.delete(db, null, null)
			TableSchema.DataTable.delete(db, null, null)
		}
	}


	/**
	 * Result of getCachedData: the raw blob, which may be null, and how fresh it is.
	 */
	class CacheRecord(val data: ByteArray?, val dataState: CacheState) {

		/**
		 * Only data exactly 8 bytes long is decoded; any other length, or null data, yields null.
		 */
		fun toLong(): Long? {
			if (data == null || data!!.size != 8) {
				return null
			}
			// The bytes are read big-endian, which is ByteBuffer's default order, so seven zero
			// bytes followed by 0x01 give 1. flip moves the position back to 0; without it,
			// getLong would run past the end and the method would return null.
			val buffer: ByteBuffer = ByteBuffer.allocate(8)
			buffer.put(data)
			buffer.flip() // need flip
			try {
				return buffer.getLong()
			} catch (ignored: Exception) {

			}
			return null
		}
	}

	/**
	 * NOT_EXISTS means there is no row; OUTDATED means the row is older than the allowed age or no
	 * age was given; EXISTS means the row is still fresh.
	 */
	enum class CacheState {
		NOT_EXISTS,
		OUTDATED,
		EXISTS
	}

	/**
	 * With a name, every user is first marked inactive and then that user is marked active, with a
	 * row created if needed. With null, every active user row is deleted rather than just
	 * deactivated.
	 */
	@JvmStatic
	fun setActiveUser(userName: String?) {
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				val cv: ContentValues = ContentValues()
				cv.put(t.getActiveColumn(), 0)
				// The deactivation runs only for a non-null name; the null branch below deletes
				// instead.
				if (userName != null) t.update(db, cv, null, null)
			} catch (ignored: Throwable) {
			}
			if (userName == null) {
				try {
					t.delete(db, t.getActiveColumn() + " = ?", arrayOf("1"))
				} catch (ignored: Throwable) {

				}
			} else {
				try {
					val cv: ContentValues = ContentValues()
					cv.put(t.getUsernameColumn(), userName)
					cv.put(t.getActiveColumn(), 1)
					if (t.update(db, cv, t.getUsernameColumn() + " = ?", arrayOf(userName)) != 1) {
						t.insert(db, cv)
					}
				} catch (ignored: Throwable) {
				}
			}
		}
	}

	/**
	 * Returns the active user's name. When no user is active, the fallback below may choose one;
	 * the result is null when there are several users and none is active.
	 */
	@JvmStatic
	val lastUserName: String?
		get() {
			var result: String? = null
			withDatabase { db ->
				val t: TableSchema.UsersTable = TableSchema.UsersTable
				try {
					var cursor: Cursor? = t.query(db, arrayOf(t.getUsernameColumn()), t.getActiveColumn() + " = 1", null)
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							result = cursor.readString(t.getUsernameColumn())
						}
						cursor.close()
					}
					// fall back to the only stored user and mark it active
					if (result == null && t.query(db, arrayOf(t.getUsernameColumn()), null, null).also { cursor = it } != null) {
						if (cursor!!.moveToFirst()) {
							result = cursor!!.readString(t.getUsernameColumn())
							// A second row means there is no single candidate, so no user is
							// chosen.
							if (cursor!!.moveToNext()) {
								result = null
							}
						}
						cursor!!.close()
						if (result != null) {
							val cv: ContentValues = ContentValues()
							cv.put(t.getActiveColumn(), 1)
							// The update has no where clause and changes every row, which at this
							// point is the single stored user.
							t.update(db, cv, null, null)
						}
					}
				} catch (ignored: Throwable) {
				}
			}
			return result
		}

	/**
	 * Returns the stored hash for the user, treating a null or blank value as null.
	 */
	@JvmStatic
	fun getUserHash(userName: String?): String? {
		var result: String? = null
		if (userName == null) {
			return null
		} else {
			withDatabase { db ->
				val t: TableSchema.UsersTable = TableSchema.UsersTable
				try {
					t.query(db, arrayOf(t.getHashColumn()), t.getUsernameColumn() + " = ?", arrayOf(userName))?.let { cursor ->
						if (cursor.moveToFirst()) {
							val s: String? = cursor.readString(t.getHashColumn())
							result = if (s.isNullOrBlank()) {
								null
							} else {
								s
							}
						}
						cursor.close()
					}
				} catch (ignored: Throwable) {
				}
			}
			return result
		}
	}

	/**
	 * Returns the device id column for the user, but only while that user is marked active;
	 * otherwise, or when userName is null, it returns an empty string.
	 */
	fun getUserLoginToken(userName: String?): String {
		var result: String = ""
		if (userName == null) {
			return result
		}
		var s: String? = null
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				t.query(db, arrayOf(t.getDeviceIdColumn()), t.getUsernameColumn() + " = ? and " + t.getActiveColumn() + " = 1", arrayOf(userName))?.let { cursor ->
					if (cursor.moveToFirst()) {
						s = cursor.readString(t.getDeviceIdColumn())
					}
					cursor.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		if (s != null) {
			result = s!!
		}
		return result
	}

	/**
	 * Creates the user row when the update does not change exactly one row.
	 */
	@JvmStatic
	fun setUserHash(userName: String, hash: String) {
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				val cv: ContentValues = ContentValues()
				cv.put(t.getHashColumn(), hash)
				if (t.update(db, cv, t.getUsernameColumn() + " = ?", arrayOf(userName)) != 1) {
					cv.put(t.getUsernameColumn(), userName)
					t.insert(db, cv)
				}
			} catch (ignored: Throwable) {
			}
		}
	}

	@JvmStatic
	fun setUserPassword(username: String, password: String?) {
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				val cv: ContentValues = ContentValues()
				// encryptString returns null for an empty password, so an empty password is stored
				// as NULL, just like a null one.
				if (password == null) {
					cv.putNull(t.getPasswordColumn())
				} else {
					cv.put(t.getPasswordColumn(), encryptString(password))
				}
				if (t.update(db, cv, t.getUsernameColumn() + " = ?", arrayOf(username)) != 1) {
					cv.put(t.getUsernameColumn(), username)
					t.insert(db, cv)
				}
			} catch (ignored: Throwable) {
			}
		}
	}

	// stores the device id of the user, or removes the user when no device id is given
	fun setUserDeviceId(userName: String?, deviceId: String?) {
		// A null user is ignored.
		if (userName == null) {
			return
		}
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				if (deviceId != null) {
					val cv: ContentValues = ContentValues()
					cv.put(t.getDeviceIdColumn(), deviceId)
					// Update only: no row is created when the user does not exist yet.
					t.update(db, cv, t.getUsernameColumn() + " = ?", arrayOf(userName))
				} else {
					t.delete(db, t.getUsernameColumn() + " = ?", arrayOf(userName))
				}
			} catch (ignored: Throwable) {
			}
		}
	}

	/**
	 * Clears the device id and hash but keeps the row, its password and its active flag, so
	 * lastUserName can still find the user.
	 */
	@JvmStatic
	fun clearUser(userName: String) {
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				val cv: ContentValues = ContentValues()
				cv.putNull(t.getDeviceIdColumn())
				cv.putNull(t.getHashColumn())
				t.update(db, cv, t.getUsernameColumn() + " = ?", arrayOf(userName))
			} catch (ignored: Throwable) {
			}
		}
	}

	/**
	 * Counts the favorite rows for the stream and is true only when the count is exactly 1.
	 * appendRank and the insertRank methods delete before inserting, so they leave at most one row
	 * per stream.
	 */
	@JvmStatic
	fun isFavorite(streamId: Int): Boolean {
		var result: Boolean = false
		withDatabase { db ->
			val t: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				t.query(db, arrayOf<String>("COUNT(*)"), t.getStreamIdColumn() + " = ?", arrayOf(streamId.toString()))?.let {
					if (it.moveToFirst()) {
						result = it.getInt(0) == 1
					}
					it.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		return result
	}

	/**
	 * Replaces the message row with the same id.
	 */
	@JvmStatic
	fun saveMessage(message: Program, read: Boolean) {
		withDatabase { db ->
			val t: TableSchema.MessagesTable = TableSchema.MessagesTable
			try {
				t.delete(db, t.getIdColumn() + " = ?", arrayOf(message.id.toString()))
				val cv: ContentValues = ContentValues()
				cv.put(t.getIdColumn(), message.id)
				cv.put(t.getTitleColumn(), message.name)
				cv.put(t.getMessageShortColumn(), message.subtitle)
				// The pairing of Program fields to columns is exactly as written here, for example
				// duration into the action type column. Any reader of this table has to use the
				// same pairing.
				cv.put(t.getMessageLongColumn(), message.genre)
				cv.put(t.getActionTypeColumn(), message.duration)
				cv.put(t.getActionParameterColumn(), message.imageUrl)
				cv.put(t.getActiveColumn(), message.isFavorite)
				cv.put(t.getLogoUrlColumn(), message.thumbnail)
				cv.put(t.getViewedColumn(), if (read) 1 else 0)
				t.insert(db, cv)
			} catch (ignored: Throwable) {
			}
		}
	}

	/**
	 * False when the message has no row or the query fails.
	 */
	@JvmStatic
	fun isMessageRead(message: Program): Boolean {
		var result: Boolean = false
		withDatabase { db ->
			val t: TableSchema.MessagesTable = TableSchema.MessagesTable
			try {
				t.query(db, arrayOf(t.getViewedColumn()), t.getIdColumn() + " = ?", arrayOf(message.id.toString()))?.let {
					result = it.moveToFirst() && it.readInt(t.getViewedColumn()) == 1
					it.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		return result
	}

	/**
	 * Decrypts the stored blob with the uuid-derived key; the result is null when there is no
	 * user, no row, or decryption fails.
	 */
	@JvmStatic
	fun getUserPassword(username: String?): String? {
		var result: String? = null
		if (username == null) {
			return result
		}
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				t.query(db, arrayOf(t.getPasswordColumn()), t.getUsernameColumn() + " = ?", arrayOf(username))?.let {
					if (it.moveToFirst()) {
						result = decryptToString(it.readBlob(t.getPasswordColumn()))
					}
					it.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		return result
	}

	/**
	 * True when the channel has any reminder and includeOutdated is set; otherwise a reminder
	 * counts only if its event end, in milliseconds, is after now. For example, an end of 5000 at
	 * a current time of 4000 counts.
	 */
	fun hasNotifications(channel: Channel, includeOutdated: Boolean): Boolean {
		var result: Boolean = false
		val time: Long = Clock.currentTimeMillis()
		withDatabase { db ->
			val er: TableSchema.EventNotificationTable = TableSchema.EventNotificationTable
			try {
				er.query(db, arrayOf(er.getEventEndColumn()), er.getChannelIdColumn() + " = ?", arrayOf(channel.getId().toString()))?.let {
					result = false
					if (it.moveToFirst()) {
						do {
							if (includeOutdated || it.readLong(er.getEventEndColumn()) > time) {
								result = true
							}
						} while (it.moveToNext())
					}
					it.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		return result
	}

	/**
	 * Removes reminders by the same event id and offset pair that getOrInsertNotification uses to
	 * find them.
	 */
	fun deleteNotification(id: Long, timeOffset: Long) {
		withDatabase { db ->
			val er: TableSchema.EventNotificationTable = TableSchema.EventNotificationTable
			try {
				db.delete(er.getTableName(), er.getIdEventColumn() + " = ? AND " + er.getNotificationOffsetColumn() + " = ?", arrayOf(id.toString(), timeOffset.toString()))
			} catch (ignored: Throwable) {
			}
		}
	}

	/**
	 * Exceptions are not caught here and reach the caller.
	 */
	fun removeRank(channelId: Int) {
		withDatabase { db ->
			TableSchema.FavoritesTable.delete(db, TableSchema.FavoritesTable.getStreamIdColumn() + " = ?", arrayOf(channelId.toString()))
		}
	}

	/**
	 * Moves the channel to the end of the favorites: any old row is removed, then the new row gets
	 * the current maximum order plus one. For example, existing orders 3 and 7 give 8.
	 */
	fun appendRank(channelId: Int) {
		withDatabase { db ->
			val t: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				t.delete(db, t.getStreamIdColumn() + " = ?", arrayOf(channelId.toString()))
				// An empty table, or no cursor, leaves the order at Int.MIN_VALUE, so the first
				// favorite sorts first and the next append gets MIN_VALUE + 1.
				var max: Int = Int.MIN_VALUE
				val cursor: Cursor? = t.query(db, arrayOf(
					"MAX(" + t.getOrderColumn() + ")",
					"COUNT(*)"),
					null,
					null,
					null,
					null,
					null)
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getInt(1) != 0) {
						max = cursor.getInt(0) + 1
					}
					cursor.close()
				}
				val cv: ContentValues = ContentValues()
				cv.put(t.getStreamIdColumn(), channelId)
				cv.put(t.getOrderColumn(), max)
				t.insert(db, cv)
			} catch (ignored: Throwable) {
			}
		}
	}

	/**
	 * Places the channel directly after target. If target has no favorite row, the channel is
	 * appended instead. If channelId equals target, the delete removes target's own row first, so
	 * the channel is appended.
	 */
	@JvmStatic
	fun insertRankAfter(channelId: Int, target: Int) {
		withDatabase { db ->
			val t: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				t.delete(db, t.getStreamIdColumn() + " = ?", arrayOf(channelId.toString()))
				val cursor: Cursor = t.query(db, arrayOf(t.getOrderColumn()), t.getStreamIdColumn() + " = ?", arrayOf(target.toString())) ?: return@withDatabase
				if (cursor.moveToFirst()) {
					val order: Int = cursor.readInt(t.getOrderColumn())
					cursor.close()
					// Rows ranked after target move down by one to free order + 1; for example,
					// with target at 4 and others at 5 and 6, those become 6 and 7 and the channel
					// takes 5.
					t.executeSql(db, "UPDATE " + t.getTableName() + " SET " + t.getOrderColumn() + " = " + t.getOrderColumn() + " + 1 WHERE " + t.getOrderColumn() + " > " + order)
					val cv: ContentValues = ContentValues()
					cv.put(t.getStreamIdColumn(), channelId)
					cv.put(t.getOrderColumn(), order + 1)
					t.insert(db, cv)
				} else {
					cursor.close()
					appendRank(channelId)
				}
			} catch (ignored: Throwable) {
			}
		}
	}

	/**
	 * Puts the channel at target's position and pushes target and every later row down by one; for
	 * example, with target at 4, target becomes 5 and the channel takes 4.
	 */
	@JvmStatic
	fun insertRankAt(channelId: Int, target: Int) {
		withDatabase { db1 ->
			val t: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				t.delete(db1, t.getStreamIdColumn() + " = ?", arrayOf(channelId.toString()))
				val cursor: Cursor? = t.query(db1, arrayOf(
					t.getOrderColumn()),
					t.getStreamIdColumn() + " = ?",
					arrayOf(target.toString()))
				if (cursor == null) {

				} else if (cursor.moveToFirst()) {
					val order: Int = cursor.readInt(t.getOrderColumn())
					cursor.close()
					t.executeSql(db1, "UPDATE " + t.getTableName() + " SET " + t.getOrderColumn() + " = " + t.getOrderColumn() + " + 1 WHERE " + t.getOrderColumn() + " >= " + order)
					val cv: ContentValues = ContentValues()
					cv.put(t.getStreamIdColumn(), channelId)
					cv.put(t.getOrderColumn(), order)
					t.insert(db1, cv)
				} else {
					// When target is not a favorite, the channel is appended at the end instead.
					cursor.close()
					appendRank(channelId)
				}
			} catch (ignored: Throwable) {

			}
		}
	}

	/**
	 * Returns null for null or empty input, and also when encryption fails.
	 */
	@JvmStatic
	fun encryptString(source: String?): ByteArray? {
		return encryptToBytes(source)
	}

	@JvmStatic
	fun decryptToString(serialized: ByteArray?): String? {
		return decryptBytesToString(serialized)
	}

	/**
	 * Encrypts with AES using a key derived from getUuid, so changing or deleting the stored uuid
	 * makes every stored password undecryptable. Failures are reported and return null.
	 */
	@SuppressLint("GetInstance")
	@JvmStatic
	private fun encryptToBytes(string: String?): ByteArray? {
		if (string == null || string.isEmpty()) {
			return null
		}
		try {
			val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
			// the stored uuid is cut or padded to a 32-character key
			var keyStr: String = getUuid()
			// The key text is forced to 32 characters: longer values keep their last 32
			// characters, so a 36-character random UUID string loses its first four, and shorter
			// values are padded with '0'.
			keyStr = if (keyStr.length > 32) {
				keyStr.substring((keyStr.length - 32), (keyStr.length))
			} else if (keyStr.length < 32) {
				var _keyStr: String = keyStr
				while (_keyStr.length < 32) {
					_keyStr += "0"
				}
				_keyStr
			} else {
				keyStr
			}
			// The 32 characters become the AES key bytes in UTF-8, giving a 256-bit key when they
			// are all single-byte.
			val keyB: ByteArray = keyStr.toByteArray(charset("utf-8"))
			val secretKeySpec: SecretKeySpec = SecretKeySpec(keyB, "AES")
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
			val strB: ByteArray = string.toByteArray(charset("utf-8"))
			val encrypted: ByteArray = cipher.doFinal(strB)
			return encrypted
		} catch (ex: Exception) {
			LogConfig.report(ex, CrashReporter)
		}
		return null
	}

	/**
	 * Key derivation must stay identical to encryptToBytes. A wrong key or damaged data makes
	 * doFinal throw, which is reported and returns null.
	 */
	@SuppressLint("GetInstance")
	@JvmStatic
	private fun decryptBytesToString(serialized: ByteArray?): String? {
		if (serialized == null) {
			return null
		}
		try {
			val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
			var keyStr: String = getUuid()
			keyStr = if (keyStr.length > 32) {
				keyStr.substring((keyStr.length - 32), (keyStr.length))
			} else if (keyStr.length < 32) {
				var _keyStr: String = keyStr
				while (_keyStr.length < 32) {
					_keyStr += "0"
				}
				_keyStr
			} else {
				keyStr
			}
			val keyB: ByteArray = keyStr.toByteArray(charset("utf-8"))
			val secretKeySpec: SecretKeySpec = SecretKeySpec(keyB, "AES")
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
			val decrypted: ByteArray = cipher.doFinal(serialized)
			return String(decrypted, charset("utf-8"))
		} catch (ex: Exception) {
			LogConfig.report(ex, CrashReporter)
		}
		return null
	}

	/**
	 * Returns the lowercase hex digest, two digits per byte, so the result is 32 characters long;
	 * it is an empty string if the algorithm is unavailable.
	 */
	@JvmStatic
	fun md5(data: String): String {
		var result: String = ""
		val stringBuilder: StringBuilder = StringBuilder()
		try {
			val digest: MessageDigest = MessageDigest.getInstance("MD5")
			digest.update(data.toByteArray(charset("utf-8")))
			val bytes: ByteArray = digest.digest()
			// %02x formats a negative Byte as its unsigned value, so -1 becomes "ff" rather than a
			// longer string.
			for (b in bytes) {
				stringBuilder.append("%02x".format(b))
			}
			result = stringBuilder.toString()
		} catch (ex: NoSuchAlgorithmException) {
			LogConfig.report(ex, CrashReporter)
		}
		return result
	}

	/**
	 * Same hex encoding as md5, giving 128 characters. If the algorithm name is not available, the
	 * exception is reported and the partial, empty builder is returned.
	 */
	@JvmStatic
	fun sha512(data: String): String {
		val stringBuilder: StringBuilder = StringBuilder()
		try {
			val digest: MessageDigest = MessageDigest.getInstance("SHA512")
			digest.update(data.toByteArray(charset("utf-8")))
			val bytes: ByteArray = digest.digest()
			for (b in bytes) {
				stringBuilder.append("%02x".format(b))
			}
		} catch (ex: NoSuchAlgorithmException) {
			LogConfig.report(ex, CrashReporter)
		}
		return stringBuilder.toString()
	}

	/**
	 * Older database file names; the first entry is the source that migrateDatabase reads.
	 */
	private val databaseNames: Array<String> = arrayOf(
		"digionline.v4"
	)

	/**
	 * Generates a random UUID on first use and stores it, so later calls return the stored value;
	 * password encryption depends on this value staying fixed.
	 */
	@JvmStatic
	fun getUuid(): String {
		return getString("uuid") ?: run {
			val uuid: UUID = UUID.randomUUID()
			putString("uuid", uuid.toString())
			uuid.toString()
		}
	}

	/**
	 * Deletes each listed older database file that exists; errors are ignored for each file.
	 */
	@JvmStatic
	fun deleteOldDatabases(context: Context) {
		for (dbName: String in databaseNames) {
			try {
				val dbFile: File = context.getDatabasePath(dbName)
				if (dbFile.exists()) {
					dbFile.delete()
				}
			} catch (ignored: Exception) {
			}
		}
	}

	@JvmStatic
	fun migrateDatabase() {
		try {
			// Does nothing without an application instance or when the old file is absent.
			val context: Context = DigiOnlineApp.getApplicationInstance() ?: return
			val oldPath: File = context.getDatabasePath(databaseNames[0])
			if (!oldPath.exists()) {
				return
			}
			val newPath: File = context.getDatabasePath("digionline.v4.1")
			val parent: File? = oldPath.parentFile
			if (parent != null && !parent.exists()) {
				parent.mkdirs()
			}
			// The empty withDatabase call only makes sure the new file exists before it is opened
			// directly below.
			if (!newPath.exists()) {
				withDatabase {
				}
			}
			val oldDB: SQLiteDatabase? = SQLiteDatabase.openOrCreateDatabase(oldPath, null)
			val newDB: SQLiteDatabase? = SQLiteDatabase.openOrCreateDatabase(newPath, null)
			val authTable: TableSchema.AuthTable = TableSchema.AuthTable
			try {
				val cursor: Cursor? = authTable.query(
					oldDB!!,
					null,
					null,
					null,
					null,
					null,
					null
				)
				// Starting from before the first row, moveToNext visits every row of the old auth
				// table, copying each into the new users table.
				while (cursor != null && cursor.moveToNext()) {
					val cv: ContentValues = ContentValues()
					cv.put(
						TableSchema.UsersTable.getUsernameColumn(),
						cursor.readString(authTable.getUsernameColumn())
					)
					cv.put(
						TableSchema.UsersTable.getDeviceIdColumn(),
						cursor.readString(authTable.getDeviceIdColumn())
					)
					cv.put(
						TableSchema.UsersTable.getHashColumn(),
						cursor.readString(authTable.getHashColumn())
					)
					cv.put(
						TableSchema.UsersTable.getPasswordColumn(),
						cursor.readString(authTable.getPasswordColumn())
					)
					cv.put(
						TableSchema.UsersTable.getActiveColumn(),
						cursor.readInt(authTable.getActiveColumn())
					)
					// Each insert has its own catch, so a rejected row is skipped and copying
					// continues with the next one.
					try {
						TableSchema.UsersTable.insert(newDB!!, cv)
					} catch (ignored: Throwable) {
					}
				}
				cursor?.close()
			} catch (ignored: Throwable) {
			}
			val fTable: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				// Favorite stream ids and orders are read as strings and written back as they were
				// read.
				val cursor: Cursor? = fTable.query(oldDB!!, null, null, null, null, null, null)
				if (cursor != null) {
					while (cursor.moveToNext()) {
						val cv: ContentValues = ContentValues()
						cv.put(
							fTable.getStreamIdColumn(),
							cursor.readString(fTable.getStreamIdColumn())
						)
						cv.put(
							fTable.getOrderColumn(),
							cursor.readString(fTable.getOrderColumn())
						)
						try {
							fTable.insert(newDB!!, cv)
						} catch (ignored: Throwable) {
						}
					}
					cursor.close()
				}
			} catch (ignored: Throwable) {
			}
			// The old file is only closed here, not deleted; removing it is left to
			// deleteOldDatabases.
			oldDB?.close()
			newDB?.close()
		} catch (ignored: Throwable) {
		}
	}

	/**
	 * Opens the database file fresh on each call, creating the parent directory if needed, runs
	 * the action, and then closes the file. If the action throws, the exception passes through
	 * without reaching the close.
	 */
	@JvmStatic
	@Synchronized
	private fun withDatabase(action: (SQLiteDatabase) -> Unit) {
		DigiOnlineApp.getApplicationInstance()?.let { application ->
			val path: File = application.getDatabasePath("digionline.v4.1")
			val parent: File? = path.parentFile
			if (parent != null && !parent.exists()) {
				parent.mkdirs()
			}
			// A null database skips the action, so callers keep their initial result.
			val db: SQLiteDatabase? = SQLiteDatabase.openOrCreateDatabase(path, null)
			if (db != null) {
				action(db)
				try {
					db.close()
				} catch (ignored: Throwable) {
				}
			}
		}
	}

	/**
	 * Calls create on each table in turn on the current database file. Exceptions are not caught
	 * here.
	 */
	@JvmStatic
	fun resetSchema() {
		withDatabase { db ->
			TableSchema.AuthTable.create(db)
			TableSchema.DataTable.create(db)
			TableSchema.EventNotificationTable.create(db)
			TableSchema.FavoritesTable.create(db)
			TableSchema.LogTable.create(db)
			TableSchema.MessagesTable.create(db)
			TableSchema.SettingsTable.create(db)
			TableSchema.TicketTable.create(db)
			TableSchema.UsersTable.create(db)
		}
	}
}
