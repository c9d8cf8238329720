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
import app.main2.DigiOnlineApp
import app.player.PlayerController
import app.util.Clock
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AppSettings {

	@JvmStatic
	var selectedChannel: Long
		get() = getLong("selected_channel", -1)
		set(value) {
			if (value > -1) {
				putString("selected_channel", "" + value)
			}
		}

	@JvmStatic
	var selectedDate: Date
		get() = Date(getLong("selected_date", 0))
		set(value) {
			putString("selected_date", "" + value.time)
		}

	@JvmStatic
	var selectedCategory: Long
		get() = getLong("selected_category", -1)
		set(value) {
			putString("selected_category", "" + value)
		}

	@JvmStatic
	var selectedTheme: Theme
		get() = Theme.fromTechCode(getString("selected_theme"))
		set(value) {
			putString("selected_theme", value.techCode)
		}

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
			return when (getInt("default_aspect_ratio", -1)) {
				0 -> AspectRatio.ASPECT_FULL_SCREEN
				1 -> AspectRatio.ASPECT_16_9
				2 -> AspectRatio.ASPECT_4_3
				else -> AspectRatio.ASPECT_FULL_SCREEN
			}
		}
		set(ratio) {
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
			val oldController: PlayerController? = DigiOnlineApp.getPlayerController()
			putString("use_exoplayer", if (value) "1" else "0")
			val newController: PlayerController? = DigiOnlineApp.getPlayerController()
			if (oldController != null && newController != null) {
				newController.switchFrom(oldController)
			}
		}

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
			if (res == null) {
				res = VideoQuality.hd
				try {
					DigiOnlineApp.getInstance()?.let {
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
			putString("default_play_quality", value?.name?.lowercase()?.trim { it <= ' ' })
		}

	@JvmStatic
	fun getPlayQuality(channelId: Int): VideoQuality? {
		return getString("quality_" + channelId)?.let { value ->
			VideoQuality(value.lowercase().trim { it <= ' ' }, true)
		}
	}

	@JvmStatic
	fun setStreamQuality(quality: VideoQuality?, channelId: Int) {
		if (channelId < 1) {
			return
		}
		putString("quality_" + channelId, quality?.name?.lowercase()?.trim { it <= ' ' })
	}

	@JvmStatic
	fun getChannelFavoriteOrder(): List<Int> {
		val result: ArrayList<Int> = ArrayList()
		withDatabase { db ->
			val metaTable: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				val cursor: Cursor = metaTable.query(db, arrayOf<String>(metaTable.streamIdColumn), null, null, null, null, metaTable.orderColumn + " ASC") ?: return@withDatabase
				if (cursor.moveToFirst()) {
					result.add(cursor.readInt(metaTable.streamIdColumn))
					while (cursor.moveToNext()) {
						result.add(cursor.readInt(metaTable.streamIdColumn))
					}
					cursor.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		return result
	}

	fun getNotifications(): List<EventReminder> {
		val notifications: ArrayList<EventReminder> = ArrayList()
		withDatabase { db ->
			val er: TableSchema.EventNotificationTable = TableSchema.EventNotificationTable
			try {
				val cursor: Cursor = er.query(
					db,
					arrayOf<String>(
						"ROWID",
						er.idEventColumn,
						er.notificationOffsetColumn,
						er.eventStartColumn,
						er.eventEndColumn,
						er.eventNameColumn,
						er.channelNameColumn,
						er.channelIdColumn,
						er.eventLogoUrlColumn,
						er.eventLogoKeyColumn,
						er.eventDarkLogoUrlColumn,
						er.eventDarkLogoKeyColumn,
						er.eventDescriptionColumn,
						er.eventLongDescriptionColumn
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
									cursor.readLong(er.notificationOffsetColumn),
									cursor.readLong(er.idEventColumn),
									cursor.readInt(er.channelIdColumn),
									cursor.readString(er.channelNameColumn),
									cursor.readString(er.eventNameColumn),
									cursor.readLong(er.eventStartColumn),
									cursor.readLong(er.eventEndColumn),
									cursor.readString(er.eventLogoUrlColumn),
									cursor.readString(er.eventLogoKeyColumn),
									cursor.readStringOrNull(er.eventDarkLogoUrlColumn),
									cursor.readStringOrNull(er.eventDarkLogoKeyColumn),
									cursor.readStringOrNull(er.eventDescriptionColumn) ?: "",
									cursor.readStringOrNull(er.eventLongDescriptionColumn) ?: ""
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
						er.idEventColumn,
						er.notificationOffsetColumn,
						er.eventStartColumn,
						er.eventEndColumn,
						er.eventNameColumn,
						er.channelNameColumn,
						er.channelIdColumn,
						er.eventLogoUrlColumn,
						er.eventLogoKeyColumn,
						er.eventDescriptionColumn,
						er.eventLongDescriptionColumn
					),
					er.idEventColumn + " = ? AND " + er.notificationOffsetColumn + " = ?",
					arrayOf(notificationForEvent.id.toString(), time.toString())
				) ?: return@withDatabase
				if (cursor.moveToFirst()) {
					try {
						result = EventReminder(
							cursor.getInt(0),
							cursor.readLong(er.notificationOffsetColumn),
							cursor.readLong(er.idEventColumn),
							cursor.readInt(er.channelIdColumn),
							cursor.readString(er.channelNameColumn),
							cursor.readString(er.eventNameColumn),
							cursor.readLong(er.eventStartColumn),
							cursor.readLong(er.eventEndColumn),
							cursor.readString(er.eventLogoUrlColumn),
							cursor.readString(er.eventLogoKeyColumn),
							cursor.readStringOrNull(er.eventDarkLogoUrlColumn),
							cursor.readStringOrNull(er.eventDarkLogoKeyColumn),
							cursor.readStringOrNull(er.eventDescriptionColumn) ?: "",
							cursor.readStringOrNull(er.eventLongDescriptionColumn) ?: ""
						)
					} catch (ignored: Throwable) {
					}
				} else if (forceCreate) {
					val cv: ContentValues = ContentValues()
					cv.put(er.idEventColumn, notificationForEvent.id)
					cv.put(er.notificationOffsetColumn, time)
					cv.put(er.eventStartColumn, notificationForEvent.startSec * 1000L)
					cv.put(er.eventEndColumn, notificationForEvent.endSec * 1000L)
					cv.put(er.eventNameColumn, notificationForEvent.title)
					cv.put(er.channelNameColumn, notificationForEvent.channel.name)
					cv.put(er.channelIdColumn, notificationForEvent.channel.id)
					cv.put(er.eventLogoUrlColumn, notificationForEvent.channel.logoUrl)
					cv.put(er.eventLogoKeyColumn, notificationForEvent.channel.logoKey)
					cv.put(er.eventDarkLogoUrlColumn, notificationForEvent.channel.darkLogoUrl)
					cv.put(er.eventDarkLogoKeyColumn, notificationForEvent.channel.logoDarkKey)
					cv.put(er.eventDescriptionColumn, notificationForEvent.description)
					cv.put(er.eventLongDescriptionColumn, notificationForEvent.longDescription)
					val rowid: Int = er.insert(db, cv).toInt()
					result = EventReminder(
						rowid,
						time,
						notificationForEvent.id,
						notificationForEvent.channel.id,
						notificationForEvent.channel.name,
						notificationForEvent.title,
						notificationForEvent.startSec * 1000L,
						notificationForEvent.endSec * 1000L,
						notificationForEvent.channel.logoUrl,
						notificationForEvent.channel.logoKey,
						notificationForEvent.channel.darkLogoUrl,
						notificationForEvent.channel.logoDarkKey,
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

	@JvmStatic
	fun getTicket(eventId: Long): LoginCredentials {
		val ticket: LoginCredentials = LoginCredentials(eventId, null, null)
		withDatabase { db ->
			val t: TableSchema.TicketTable = TableSchema.TicketTable
			try {
				t.query(db, arrayOf(t.passwordColumn, t.hashColumn), t.eventIdColumn + " = ?", arrayOf(eventId.toString()))?.let {
					if (it.moveToFirst()) {
						ticket.password = it.readString(t.passwordColumn)
						ticket.hash = it.readString(t.hashColumn)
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
				t.delete(db, t.eventIdColumn + " = ?", arrayOf(ticket.eventId.toString()))
				val cv: ContentValues = ContentValues()
				cv.put(t.eventIdColumn, ticket.eventId)
				if (ticket.password != null) {
					cv.put(t.passwordColumn, ticket.password)
				}
				if (ticket.hash != null) {
					cv.put(t.hashColumn, ticket.hash)
				} else {
					cv.putNull(t.hashColumn)
				}
				t.insert(db, cv)
			} catch (ignored: Throwable) {
			}
		}
	}

	@JvmStatic
	fun clearTicketHash(ticket: LoginCredentials?) {
		if (ticket == null) {
			return
		}
		withDatabase { db ->
			val t: TableSchema.TicketTable = TableSchema.TicketTable
			try {
				val cv: ContentValues = ContentValues()
				cv.putNull(t.hashColumn)
				t.update(db, cv, t.eventIdColumn + " = ?", arrayOf(ticket.eventId.toString()))
			} catch (ignored: Throwable) {
			}
		}
	}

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

	@JvmStatic
	val serverAddress: String
		get() {
			return getString("server_address") ?: ""
		}

	@JvmStatic
	fun getInt(key: String, defaultValue: Int): Int {
		val strValue: String? = getString(key)
		return if (strValue != null) {
			strValue.toIntOrNull() ?: defaultValue
		} else {
			defaultValue
		}
	}

	@JvmStatic
	private fun getLong(key: String, defaultValue: Long): Long {
		val strValue: String? = getString(key)
		return if (strValue != null) {
			strValue.toLongOrNull() ?: defaultValue
		} else {
			defaultValue
		}
	}

	@JvmStatic
	fun getString(key: String): String? {
		var value: String? = null
		withDatabase { db ->
			val t: TableSchema.SettingsTable = TableSchema.SettingsTable
			try {
				t.query(db, arrayOf<String>(t.valueColumn), t.keyColumn + " = ?", arrayOf(key))?.let {
					if (it.moveToFirst()) {
						value = it.readString(t.valueColumn)
					}
					it.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		return value
	}

	@JvmStatic
	fun putString(key: String, value: String?) {
		withDatabase { db ->
			val t: TableSchema.SettingsTable = TableSchema.SettingsTable
			try {
				if (value != null) {
					val cv: ContentValues = ContentValues()
					cv.put(t.valueColumn, value)
					if (t.update(db, cv, t.keyColumn + " = ?", arrayOf(key)) != 1) {
						cv.put(t.keyColumn, key)
						t.insert(db, cv)
					}
				} else {
					t.delete(db, t.keyColumn + " = ?", arrayOf(key))
				}
			} catch (ignored: Throwable) {
			}

		}
	}

	@JvmStatic
	fun getCachedData(key: String, validTime: Long): CacheRecord {
		var data: ByteArray? = null
		var cacheState: CacheState = CacheState.NOT_EXISTS
		withDatabase { db ->
			val t: TableSchema.DataTable = TableSchema.DataTable
			try {
				t.query(db, arrayOf<String>(t.dataColumn, t.validToColumn), t.keyColumn + " = ?", arrayOf(key))?.let {
					if (it.moveToFirst()) {
						try {
							data = it.readBlob(t.dataColumn)
							val validTo: Long = it.readLong(t.validToColumn)
							cacheState = if (validTime > 0) {
								val vt: Long = validTo + validTime
								if (vt < validTo || vt > Clock.nowMillis) {
									CacheState.EXISTS
								} else {
									CacheState.OUTDATED
								}
							} else {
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
		return CacheRecord(data, cacheState)
	}

	@JvmStatic
	fun putBlob(key: String, blob: ByteArray?) {
		withDatabase { db ->
			val t: TableSchema.DataTable = TableSchema.DataTable
			try {
				t.delete(db, t.keyColumn + " = ?", arrayOf(key))
				if (blob != null) {
					val cv: ContentValues = ContentValues()
					cv.put(t.keyColumn, key)
					cv.put(t.dataColumn, blob)
					cv.put(t.validToColumn, Clock.nowMillis)
					t.insert(db, cv)
				}
			} catch (ignored: Throwable) {
			}
		}
	}

	@JvmStatic
	fun clearAllData() {
		withDatabase { db ->
			TableSchema.UsersTable.delete(db, null, null)
			TableSchema.DataTable.delete(db, null, null)
		}
	}


	class CacheRecord(val data: ByteArray?, val dataState: CacheState) {

		fun toLong(): Long? {
			if (data == null || data!!.size != 8) {
				return null
			}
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

	enum class CacheState {
		NOT_EXISTS,
		OUTDATED,
		EXISTS
	}

	@JvmStatic
	fun updateChannelSelection(userName: String?) {
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				val cv: ContentValues = ContentValues()
				cv.put(t.activeColumn, 0)
				t.update(db, cv, null, null)
			} catch (ignored: Throwable) {
			}
			if (userName == null) {
				try {
					t.delete(db, t.activeColumn + " = ?", arrayOf("1"))
				} catch (ignored: Throwable) {

				}
			} else {
				try {
					val cv: ContentValues = ContentValues()
					cv.put(t.usernameColumn, userName)
					cv.put(t.activeColumn, 1)
					if (t.update(db, cv, t.usernameColumn + " = ?", arrayOf(userName)) != 1) {
						t.insert(db, cv)
					}
				} catch (ignored: Throwable) {
				}
			}
		}
	}

	@JvmStatic
	val lastUserName: String?
		get() {
			var result: String? = null
			withDatabase { db ->
				val t: TableSchema.UsersTable = TableSchema.UsersTable
				try {
					var cursor: Cursor? = t.query(db, arrayOf(t.usernameColumn), t.activeColumn + " = 1", null)
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							result = cursor.readString(t.usernameColumn)
						}
						cursor.close()
					}
					// fall back to the only stored user and mark it active
					if (result == null && t.query(db, arrayOf(t.usernameColumn), null, null).also { cursor = it } != null) {
						if (cursor!!.moveToFirst()) {
							result = cursor!!.readString(t.usernameColumn)
							if (cursor!!.moveToNext()) {
								result = null
							}
						}
						cursor!!.close()
						if (result != null) {
							val cv: ContentValues = ContentValues()
							cv.put(t.activeColumn, 1)
							t.update(db, cv, null, null)
						}
					}
				} catch (ignored: Throwable) {
				}
			}
			return result
		}

	@JvmStatic
	fun getUserHash(userName: String?): String? {
		var result: String? = null
		if (userName == null) {
			return null
		} else {
			withDatabase { db ->
				val t: TableSchema.UsersTable = TableSchema.UsersTable
				try {
					t.query(db, arrayOf(t.hashColumn), t.usernameColumn + " = ?", arrayOf(userName))?.let { cursor ->
						if (cursor.moveToFirst()) {
							val s: String? = cursor.readString(t.hashColumn)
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

	fun getUserLoginToken(userName: String?): String {
		var result: String = ""
		if (userName == null) {
			return result
		}
		var s: String? = null
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				t.query(db, arrayOf(t.deviceIdColumn), t.usernameColumn + " = ? and " + t.activeColumn + " = 1", arrayOf(userName))?.let { cursor ->
					if (cursor.moveToFirst()) {
						s = cursor.readString(t.deviceIdColumn)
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

	@JvmStatic
	fun setUserHash(userName: String, hash: String) {
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				val cv: ContentValues = ContentValues()
				cv.put(t.hashColumn, hash)
				if (t.update(db, cv, t.usernameColumn + " = ?", arrayOf(userName)) != 1) {
					cv.put(t.usernameColumn, userName)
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
				if (password == null) {
					cv.putNull(t.passwordColumn)
				} else {
					cv.put(t.passwordColumn, encryptString(password))
				}
				if (t.update(db, cv, t.usernameColumn + " = ?", arrayOf(username)) != 1) {
					cv.put(t.usernameColumn, username)
					t.insert(db, cv)
				}
			} catch (ignored: Throwable) {
			}
		}
	}

	// stores the device id of the user, or removes the user when no device id is given
	fun renameUser(userName: String?, deviceId: String?) {
		if (userName == null) {
			return
		}
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				if (deviceId != null) {
					val cv: ContentValues = ContentValues()
					cv.put(t.deviceIdColumn, deviceId)
					t.update(db, cv, t.usernameColumn + " = ?", arrayOf(userName))
				} else {
					t.delete(db, t.usernameColumn + " = ?", arrayOf(userName))
				}
			} catch (ignored: Throwable) {
			}
		}
	}

	@JvmStatic
	fun clearUser(userName: String) {
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				val cv: ContentValues = ContentValues()
				cv.putNull(t.deviceIdColumn)
				cv.putNull(t.hashColumn)
				t.update(db, cv, t.usernameColumn + " = ?", arrayOf(userName))
			} catch (ignored: Throwable) {
			}
		}
	}

	@JvmStatic
	fun hasChannelEntry(streamId: Int): Boolean {
		var result: Boolean = false
		withDatabase { db ->
			val t: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				t.query(db, arrayOf<String>("COUNT(*)"), t.streamIdColumn + " = ?", arrayOf(streamId.toString()))?.let {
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

	@JvmStatic
	fun saveMessage(message: Program, read: Boolean) {
		withDatabase { db ->
			val t: TableSchema.MessagesTable = TableSchema.MessagesTable
			try {
				t.delete(db, t.idColumn + " = ?", arrayOf(message.id.toString()))
				val cv: ContentValues = ContentValues()
				cv.put(t.idColumn, message.id)
				cv.put(t.titleColumn, message.title)
				cv.put(t.messageShortColumn, message.subtitle)
				cv.put(t.messageLongColumn, message.genre)
				cv.put(t.actionTypeColumn, message.duration)
				cv.put(t.actionParameterColumn, message.imageUrl)
				cv.put(t.closableColumn, message.closable)
				cv.put(t.logoUrlColumn, message.thumbnail)
				cv.put(t.viewedColumn, if (read) 1 else 0)
				t.insert(db, cv)
			} catch (ignored: Throwable) {
			}
		}
	}

	@JvmStatic
	fun isMessageRead(message: Program): Boolean {
		var result: Boolean = false
		withDatabase { db ->
			val t: TableSchema.MessagesTable = TableSchema.MessagesTable
			try {
				t.query(db, arrayOf(t.viewedColumn), t.idColumn + " = ?", arrayOf(message.id.toString()))?.let {
					result = it.moveToFirst() && it.readInt(t.viewedColumn) == 1
					it.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		return result
	}

	@JvmStatic
	fun lookupString(username: String?): String? {
		var result: String? = null
		if (username == null) {
			return result
		}
		withDatabase { db ->
			val t: TableSchema.UsersTable = TableSchema.UsersTable
			try {
				t.query(db, arrayOf(t.passwordColumn), t.usernameColumn + " = ?", arrayOf(username))?.let {
					if (it.moveToFirst()) {
						result = decryptToString(it.readBlob(t.passwordColumn))
					}
					it.close()
				}
			} catch (ignored: Throwable) {
			}
		}
		return result
	}

	fun hasRecentEntries(channel: Channel, includeOutdated: Boolean): Boolean {
		var result: Boolean = false
		val time: Long = Clock.elapsedMillis
		withDatabase { db ->
			val er: TableSchema.EventNotificationTable = TableSchema.EventNotificationTable
			try {
				er.query(db, arrayOf(er.eventEndColumn), er.channelIdColumn + " = ?", arrayOf(channel.id.toString()))?.let {
					result = false
					if (it.moveToFirst()) {
						do {
							if (includeOutdated || it.readLong(er.eventEndColumn) > time) {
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

	fun deleteChannelEntry(id: Long, timeOffset: Long) {
		withDatabase { db ->
			val er: TableSchema.EventNotificationTable = TableSchema.EventNotificationTable
			try {
				db.delete(er.tableName, er.idEventColumn + " = ? AND " + er.notificationOffsetColumn + " = ?", arrayOf(id.toString(), timeOffset.toString()))
			} catch (ignored: Throwable) {
			}
		}
	}

	fun removeRank(channelId: Int) {
		withDatabase { db ->
			TableSchema.FavoritesTable.delete(db, TableSchema.FavoritesTable.streamIdColumn + " = ?", arrayOf(channelId.toString()))
		}
	}

	fun appendRank(channelId: Int) {
		withDatabase { db ->
			val t: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				t.delete(db, t.streamIdColumn + " = ?", arrayOf(channelId.toString()))
				var max: Int = Int.MIN_VALUE
				val cursor: Cursor? = t.query(db, arrayOf(
					"MAX(" + t.orderColumn + ")",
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
				cv.put(t.streamIdColumn, channelId)
				cv.put(t.orderColumn, max)
				t.insert(db, cv)
			} catch (ignored: Throwable) {
			}
		}
	}

	@JvmStatic
	fun moveRankUp(channelId: Int, target: Int) {
		withDatabase { db ->
			val t: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				t.delete(db, t.streamIdColumn + " = ?", arrayOf(channelId.toString()))
				val cursor: Cursor = t.query(db, arrayOf(t.orderColumn), t.streamIdColumn + " = ?", arrayOf(target.toString())) ?: return@withDatabase
				if (cursor.moveToFirst()) {
					val order: Int = cursor.readInt(t.orderColumn)
					cursor.close()
					t.executeSql(db, "UPDATE " + t.tableName + " SET " + t.orderColumn + " = " + t.orderColumn + " + 1 WHERE " + t.orderColumn + " > " + order)
					val cv: ContentValues = ContentValues()
					cv.put(t.streamIdColumn, channelId)
					cv.put(t.orderColumn, order + 1)
					t.insert(db, cv)
				} else {
					cursor.close()
					appendRank(channelId)
				}
			} catch (ignored: Throwable) {
			}
		}
	}

	@JvmStatic
	fun insertRankAt(channelId: Int, target: Int) {
		withDatabase { db1 ->
			val t: TableSchema.FavoritesTable = TableSchema.FavoritesTable
			try {
				t.delete(db1, t.streamIdColumn + " = ?", arrayOf(channelId.toString()))
				val cursor: Cursor? = t.query(db1, arrayOf(
					t.orderColumn),
					t.streamIdColumn + " = ?",
					arrayOf(target.toString()))
				if (cursor == null) {

				} else if (cursor.moveToFirst()) {
					val order: Int = cursor.readInt(t.orderColumn)
					cursor.close()
					t.executeSql(db1, "UPDATE " + t.tableName + " SET " + t.orderColumn + " = " + t.orderColumn + " + 1 WHERE " + t.orderColumn + " >= " + order)
					val cv: ContentValues = ContentValues()
					cv.put(t.streamIdColumn, channelId)
					cv.put(t.orderColumn, order)
					t.insert(db1, cv)
				} else {
					cursor.close()
					appendRank(channelId)
				}
			} catch (ignored: Throwable) {

			}
		}
	}

	@JvmStatic
	fun encryptString(source: String?): ByteArray? {
		return encryptToBytes(source)
	}

	@JvmStatic
	fun decryptToString(serialized: ByteArray?): String? {
		return decryptBytesToString(serialized)
	}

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
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
			val strB: ByteArray = string.toByteArray(charset("utf-8"))
			val encrypted: ByteArray = cipher.doFinal(strB)
			return encrypted
		} catch (ex: Exception) {
			LogConfig.report(ex, CrashReporter)
		}
		return null
	}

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

	@JvmStatic
	fun md5(data: String): String {
		var result: String = ""
		val stringBuilder: StringBuilder = StringBuilder()
		try {
			val digest: MessageDigest = MessageDigest.getInstance("MD5")
			digest.update(data.toByteArray(charset("utf-8")))
			val bytes: ByteArray = digest.digest()
			for (b in bytes) {
				stringBuilder.append("%02x".format(b))
			}
			result = stringBuilder.toString()
		} catch (ex: NoSuchAlgorithmException) {
			LogConfig.report(ex, CrashReporter)
		}
		return result
	}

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

	private val databaseNames: Array<String> = arrayOf(
		"digionline.v4"
	)

	@JvmStatic
	fun getUuid(): String {
		return getString("uuid") ?: run {
			val uuid: UUID = UUID.randomUUID()
			putString("uuid", uuid.toString())
			uuid.toString()
		}
	}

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
			val context: Context = DigiOnlineApp.getInstance() ?: return
			val oldPath: File = context.getDatabasePath(databaseNames[0])
			if (!oldPath.exists()) {
				return
			}
			val newPath: File = context.getDatabasePath("digionline.v4.1")
			val parent: File? = oldPath.parentFile
			if (parent != null && !parent.exists()) {
				parent.mkdirs()
			}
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
				if (cursor != null && cursor.moveToFirst()) {
					val cv: ContentValues = ContentValues()
					cv.put(
						TableSchema.UsersTable.usernameColumn,
						cursor.readString(authTable.usernameColumn)
					)
					cv.put(
						TableSchema.UsersTable.deviceIdColumn,
						cursor.readString(authTable.deviceIdColumn)
					)
					cv.put(
						TableSchema.UsersTable.hashColumn,
						cursor.readString(authTable.hashColumn)
					)
					cv.put(
						TableSchema.UsersTable.passwordColumn,
						cursor.readString(authTable.passwordColumn)
					)
					cv.put(
						TableSchema.UsersTable.activeColumn,
						cursor.readInt(authTable.activeColumn)
					)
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
				val cursor: Cursor? = fTable.query(oldDB!!, null, null, null, null, null, null)
				if (cursor != null) {
					while (cursor.moveToNext()) {
						val cv: ContentValues = ContentValues()
						cv.put(
							fTable.streamIdColumn,
							cursor.readString(fTable.streamIdColumn)
						)
						cv.put(
							fTable.orderColumn,
							cursor.readString(fTable.orderColumn)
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
			oldDB?.close()
			newDB?.close()
		} catch (ignored: Throwable) {
		}
	}

	@JvmStatic
	@Synchronized
	private fun withDatabase(action: (SQLiteDatabase) -> Unit) {
		DigiOnlineApp.getInstance()?.let { application ->
			val path: File = application.getDatabasePath("digionline.v4.1")
			val parent: File? = path.parentFile
			if (parent != null && !parent.exists()) {
				parent.mkdirs()
			}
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
