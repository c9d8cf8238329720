/*
 * Persists app settings, users, favorites, tickets and cached blobs in the SQLite file
 * "digionline.v4.1", reached through runOnDatabase. That method opens the file, creates any
 * missing tables, runs one block and closes the file, all under the object's lock. Settings are
 * plain key/value strings read by get and written by set, and most typed properties convert
 * through them. Stored passwords are AES-encrypted with a key taken from deviceId, which is itself
 * a setting. migrateV4 copies rows from the older "digionline.v4" file, so it must run before
 * removeOutdatedDatabases deletes that file.
 */
package hu.pelviza.online.v4.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Ticket
import hu.pelviza.online.v4.adapter.AspectRatio
import hu.pelviza.online.v4.adapter.Quality
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.utils.ReportSender
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Local SQLite storage for settings, users, favorites, tickets and cached data
 */
object Database {

	/**
	 * Freshness of a cached blob returned by getData: NOT_EXISTS when no row matches the key,
	 * OUTDATED when the row is older than the requested maxAge, EXISTS otherwise.
	 */
	enum class DataState {
		NOT_EXISTS, OUTDATED, EXISTS
	}

	/**
	 * Database file names that removeOutdatedDatabases deletes; "digionline.v4" is also the file
	 * migrateV4 reads from, so migration has to happen first.
	 */
	private val OUTDATED_DATABASES = arrayOf("digionline.v4")

	@JvmStatic
	val deviceId: String
		get() {
			// Fallbacks used when Build.MODEL or Build.MANUFACTURER is null or its cleanup throws.
			var name = "UNKNOWN_MODEL"
			var `val` = "UNKNOWN_MANUFACTURER"
			// The id is generated only once and then cached in the "uuid" setting; clear() deletes
			// settings, so the next read generates a different id.
			var result = get("uuid")
			if (result == null) {
				try {
					if (Build.MODEL != null) {
						name = Build.MODEL!!.replace("\\W".toRegex(), "_")
							.replace("[^\\x00-\\x7F]".toRegex(), "_")
					}
				} catch (e: Exception) {
					Logger.logError(e, ReportSender)
				}

				try {
					if (Build.MANUFACTURER != null) {
						`val` = Build.MANUFACTURER!!.replace("\\W".toRegex(), "_")
							.replace("[^\\x00-\\x7F]".toRegex(), "_")
					}
				} catch (e: Exception) {
					Logger.logError(e, ReportSender)
				}

				// Example: a 30-character prefix gives len = 128 - 30 - 1 = 97, so the result is
				// prefix + "_" + 97 suffix characters = 128 characters.
				val prefix = `val` + "_" + name + "_" + TimeUtils.getUnixTime()
				var suffix = ""
				suffix += UUID.randomUUID().toString()
				suffix += UUID.randomUUID().toString()
				suffix += UUID.randomUUID().toString()
				suffix += UUID.randomUUID().toString()
				suffix += UUID.randomUUID().toString()
				suffix += UUID.randomUUID().toString()
				suffix += UUID.randomUUID().toString()
				suffix += UUID.randomUUID().toString()
				// Eight dash-free UUIDs give 256 hex characters, which is enough to fill any
				// positive len up to 127.
				suffix = suffix.replace("-".toRegex(), "")
				val len = 128 - prefix.length - 1
				result = if (len > 0 && suffix.length >= len) {
					prefix + "_" + suffix.substring(0, len)
				} else {
					prefix
				}
				// Word characters are kept and everything else becomes "_", so the stored id is
				// plain ASCII and its byte length equals its character length, which encrypt and
				// decrypt rely on.
				result = result.replace("\\W".toRegex(), "_")
					.replace("[^\\x00-\\x7F]".toRegex(), "_")
				set("uuid", result)
			}

			return result
		}

	@JvmStatic
	val userNames: List<String>
		get() {
			// Rows with a null or empty username are skipped.
			val usernames = ArrayList<String>()
			runOnDatabase { db ->
				var cursor: Cursor? = db?.rawQuery("SELECT username FROM users", null)
				if (cursor != null) {
					while (cursor.moveToNext()) {
						val username = cursor.getString(0)
						if (username != null && username.isNotEmpty()) {
							usernames.add(username)
						}
					}
					cursor.close()
				}
			}
			return usernames
		}

	@JvmStatic
	var mobileNetworkWarn: Boolean
		get() = getIntValue("wireless_warn", 1) == 1
		set(value) = set("wireless_warn", if (value) "1" else "0")

	@JvmStatic
	var useExoPlayer: Boolean
		get() = getIntValue("use_exoplayer", 0) == 1
		set(value) {
			// The player is read before and after the flag changes, and when both exist the new
			// one copies its state from the old one.
			val old = DigiOnline.instance?.mediaPlayer
			set("use_exoplayer", if (value) "1" else "0")
			val new = DigiOnline.instance?.mediaPlayer
			if (old != null && new != null) {
				new.copyFrom(old)
			}
		}

	@JvmStatic
	var isBackgroundPlayEnabled: Boolean
		get() = getIntValue("back_play_enabled", 0) == 1
		set(value) = set("back_play_enabled", if (value) "1" else "0")

	@JvmStatic
	var defaultQuality: Quality?
		get() {
			// When no quality is stored, the default is Q_MQ on a mobile network and Q_HD
			// otherwise (Q_HD if the check throws), and that choice is written back through the
			// setter so later reads find it.
			var q: Quality? = null
			val qStr = get("default_play_quality")
			if (qStr != null) {
				q = Quality(qStr, true)
			}

			if (q == null) {
				q = Quality.Q_HD
				try {
					q = if (DigiOnline.instance?.isOnMobileNetwork == true) Quality.Q_MQ else Quality.Q_HD
				} catch (ignored: Exception) {
				}
				defaultQuality = q
			}

			return q
		}
		set(value) {
			// Stored as the lowercase, trimmed quality name; null removes the setting.
			val v = value?.name?.lowercase(Locale.getDefault())?.trim { it <= ' ' }
			set("default_play_quality", v)
		}

	@JvmStatic
	var activeUser: String?
		get() {
			// Returns the row marked active; if none is marked and exactly one user exists, that
			// user is chosen and marked active.
			var user: String? = null
			runOnDatabase { db ->
				var cursor: Cursor? = db?.rawQuery("SELECT username FROM users WHERE active = 1", null)
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						user = cursor.getString(0)
					}
					cursor.close()
				}

				if (user == null) {
					cursor = db?.rawQuery("SELECT username FROM users", null)
					if (cursor != null && cursor.moveToFirst()) {
						user = cursor.getString(0)
						// Two or more rows leave user null, so nothing gets marked active.
						if (cursor.moveToNext()) user =
							null //if there were multiple users, we can not set which user to select automatically, so we keep them none selected
					}
					cursor?.close()

					if (user != null) {
						val args = ContentValues()
						args.put("active", 1)
						// The update has no WHERE clause, but this branch only runs when the table
						// holds exactly one row.
						db?.update("users", args, null, null)
					}
				}
			}

			return user
		}
		set(username) {
			// A null username deletes the active user rows; in every case all rows are first set
			// inactive, then a non-null name is inserted or, if it already exists, updated to
			// active.
			runOnDatabase { db ->
				if (username == null) {
					runCatching {
						db?.delete("users", "active = ?", arrayOf("1"))
					}
				}
				runCatching {
					if (db != null) {
						val args = ContentValues()
						args.put("active", 0)
						db.update("users", args, "1 = 1", null)
					}
				}
				if (username == null) {
					return@runOnDatabase
				}
				runCatching {
					db?.let { dbLocal ->
						val args = ContentValues()
						args.put("username", username)
						args.put("active", 1)

						// When the username already exists, the primary key makes this insert add
						// no row, so the following update is what marks the user active.
						dbLocal.insert("users", "", args)
						dbLocal.update("users", args, "username = ?", arrayOf(username))
					}
				}
			}
		}

	@JvmStatic
	var selectedCategory: Long
		get() = getLong("selected_category", -1L)
		set(value) = set("selected_category", value.toString())

	@JvmStatic
	var selectedVODChannelId: Long
		get() = getLong("selected_vod_channel", -1L)
		set(value) = set("selected_vod_channel", value.toString())

	@JvmStatic
	var selectedVODDate: Date
		get() = Date(getLong("selected_vod_date", 0L))
		set(value) = set("selected_vod_date", value.time.toString())

	@JvmStatic
	var selectedChannelId: Long
		get() = getLong("selected_channel", -1L)
		set(value) {
			// Negative ids are ignored, so the previously stored channel stays selected.
			if (value > -1) set("selected_channel", value.toString())
		}

	@JvmStatic
	fun getAspectRatio(channelId: Int): AspectRatio {
		// Values 0, 1 and 2 map to the three ratios; unset or unknown values fall back to full
		// screen.
		return when (getIntValue("aspect_ratio_$channelId", -1)) {
			0 -> AspectRatio.ASPECT_FULL_SCREEN
			1 -> AspectRatio.ASPECT_16_9
			2 -> AspectRatio.ASPECT_4_3
			else -> AspectRatio.ASPECT_FULL_SCREEN
		}
	}

	@JvmStatic
	fun setAspectRatio(channelId: Int, value: AspectRatio) {
		when (value) {
			AspectRatio.ASPECT_FULL_SCREEN -> set("aspect_ratio_$channelId", "0")
			AspectRatio.ASPECT_16_9 -> set("aspect_ratio_$channelId", "1")
			AspectRatio.ASPECT_4_3 -> set("aspect_ratio_$channelId", "2")
			else -> {
			}
		}
	}

	@JvmStatic
	var selectedDate: Date
		get() = Date(getLong("selected_date", 0L))
		set(value) = set("selected_date", value.time.toString())

	@JvmStatic
	val serverAddress: String
		get() = get("server_address") ?: ""

	@JvmStatic
	var useEventGrid
		get() = getIntValue("use_event_grid", 0) == 1
		set(value) = set("use_event_grid", if (value) "1" else "0")

	@JvmStatic
	fun createTables(database: SQLiteDatabase) {
		// Every statement uses IF NOT EXISTS because runOnDatabase calls this on each open.
		database.execSQL("CREATE TABLE IF NOT EXISTS data(`key` TEXT PRIMARY KEY, valid_to INT, data BLOB)")
		database.execSQL("CREATE TABLE IF NOT EXISTS epg_notifications (id_epg_event INTEGER PRIMARY KEY, notification_offset INTEGER NOT NULL, timestamp_start INTEGER NOT NULL, timestamp_end INTEGER NOT NULL, event_name TEXT NOT NULL, channel_name TEXT NOT NULL );")
		database.execSQL("CREATE TABLE IF NOT EXISTS log(event_type INTEGER, message TEXT);")
		database.execSQL("CREATE TABLE IF NOT EXISTS users(username TEXT, device_id TEXT, hash TEXT, password BLOB, active INT, PRIMARY KEY(username));")
		database.execSQL("CREATE TABLE IF NOT EXISTS settings(`key` TEXT, value TEXT);")
		database.execSQL("CREATE TABLE IF NOT EXISTS favorites(id_stream INTEGER PRIMARY KEY, ord INTEGER);")
		database.execSQL("CREATE TABLE IF NOT EXISTS ticket(event_id INTEGER PRIMARY KEY, password TEXT, hash TEXT);")
	}

	@JvmStatic
	fun generateSHA512(data: String): String {
		val sb = StringBuilder()
		try {
			// If the algorithm is unavailable the error is logged and the builder stays empty, so
			// the result is "".
			val digest = MessageDigest.getInstance("SHA512")
			val stringBytes = digest.digest(data.toByteArray())
			for (b in stringBytes) {
				// "%02x" formats a negative Byte as unsigned, so each byte gives exactly two
				// lowercase hex digits, making 128 characters for SHA-512 and 32 for MD5.
				sb.append(String.format("%02x", b))
			}
		} catch (e: NoSuchAlgorithmException) {
			Logger.logError(e, ReportSender)
		}

		return sb.toString()
	}

	@JvmStatic
	fun generateMD5(data: String): String {
		val sb = StringBuilder()
		try {
			val digest = MessageDigest.getInstance("MD5")
			val stringBytes = digest.digest(data.toByteArray())
			for (b in stringBytes) {
				sb.append(String.format("%02x", b))
			}
		} catch (e: NoSuchAlgorithmException) {
			Logger.logError(e, ReportSender)
			return ""
		}

		return sb.toString()
	}

	/**
	 * Copies rows from the old "auth" and "favorites" tables into the v4.1 file, leaving the old
	 * file in place; any exception ends the migration silently through runCatching.
	 */
	@JvmStatic
	fun migrateV4() {
		runCatching {
			val ctx = DigiOnline.instance
			if (ctx is Context) {
				val oldDB = ctx.getDatabasePath("digionline.v4")
				if (oldDB.exists()) {
					val database = ctx.getDatabasePath("digionline.v4.1")
					val dbDir = oldDB.parentFile
					if (!dbDir.exists()) dbDir.mkdirs() //create db dir

					// An empty block is enough here, because runOnDatabase creates the tables on
					// open.
					if (!database.exists()) {
						//create tables
						runOnDatabase { _ -> }
					}

					val v4Database: SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(oldDB, null)
					val v41Database: SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(database, null)

					//migrate users
					var cursor: Cursor = v4Database.query(
						"auth", arrayOf(
							"auth_username",
							"auth_device_id",
							"auth_hash",
							"auth_password",
							"active"
						), null, null, null, null, null
					)

					while (cursor.moveToNext()) {
						val values = ContentValues()
						values.put("username", cursor.getString(0))
						values.put("device_id", cursor.getString(1))
						values.put("hash", cursor.getString(2))
						values.put("password", cursor.getString(3))
						values.put("active", cursor.getInt(4))

						// Rows whose primary key already exists in the new tables are not copied,
						// and the loop carries on.
						runCatching {
							v41Database.insert("users", null, values)
						}
					}
					cursor.close()

					//migrate favorites
					cursor = v4Database.query(
						"favorites", arrayOf("id_stream", "ord"), null, null, null, null, null)
					while (cursor.moveToNext()) {
						val values = ContentValues()
						values.put("id_stream", cursor.getString(0))
						values.put("ord", cursor.getString(1))

						runCatching {
							v41Database.insert("favorites", null, values)
						}
					}
					cursor.close()
					v4Database.close()
					v41Database.close()
				}
			}
		}
	}

	@JvmStatic
	fun removeOutdatedDatabases(context: Context) {
		for (dbName in OUTDATED_DATABASES) {
			try {
				val dbFile = context.getDatabasePath(dbName)
				if (dbFile.exists()) {
					dbFile.delete()
				}
			} catch (ignored: Exception) {
			}
		}
	}

	@Synchronized
	@JvmStatic
	private fun runOnDatabase(function: (SQLiteDatabase?) -> Unit) {
		val ctx = DigiOnline.instance
		if (ctx is Context) {
			val database: File = ctx.getDatabasePath("digionline.v4.1")
			val dbDir = database.parentFile
			if (!dbDir.exists()) {
				// A plain file sitting where the directory should be is removed so that mkdirs can
				// succeed.
				if (dbDir.isFile) dbDir.delete()
				dbDir.mkdirs()
			}

			val v41Database: SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(database, null)
			createTables(v41Database)
			function(v41Database)

			runCatching {
				v41Database.close()
			}
		}
	}

	@JvmStatic
	fun getData(key: String, maxAge: Long): DataResult {
		var data: ByteArray? = null
		var dataState = DataState.NOT_EXISTS
		runOnDatabase { dataBase ->
			val cursor: Cursor? = dataBase?.rawQuery("SELECT data, valid_to FROM data WHERE key = ?", arrayOf(key))
			if (cursor != null && cursor.moveToFirst()) {
				try {
					data = cursor.getBlob(0)

					val validTo = cursor.getLong(1)
					// valid_to holds the save time in Unix seconds. Example: saved at 1000 with
					// maxAge 60 gives EXISTS at time 1050 and OUTDATED at 1070. A maxAge of 0 or
					// less always gives OUTDATED, and when maxAge + validTo overflows to a smaller
					// value the row counts as EXISTS.
					dataState = if (maxAge > 0L && (maxAge + validTo < validTo || validTo + maxAge > TimeUtils.getUnixTime())) {
						DataState.EXISTS
					} else {
						DataState.OUTDATED
					}
				} catch (e: Exception) {
					Logger.logError(e, ReportSender)
				}
			}
			cursor?.close()
		}

		return DataResult(
			data,
			dataState
		)
	}

	@JvmStatic
	fun saveData(key: String, data: ByteArray?) {
		runOnDatabase { dataBase ->
			dataBase?.delete("data", "key = ?", arrayOf(key))
			if (data != null) {
				val values = ContentValues()
				values.put("key", key)
				values.put("data", data)
				values.put("valid_to", TimeUtils.getUnixTime())

				dataBase?.insert("data", null, values)
			}
		}
	}

	@JvmStatic
	fun clear() {
		runOnDatabase { dataBase ->
			dataBase?.let {
				// Favorites and tickets are kept; removing settings also drops the cached "uuid"
				// and with it the key used for stored passwords.
				it.execSQL("DELETE FROM users")
				it.execSQL("DELETE FROM settings")
				it.execSQL("DELETE FROM data")
			}
		}
	}

	@JvmStatic
	fun getHash(username: String?): String? {
		if (username == null) {
			return null
		}
		var out: String? = null
		runOnDatabase { dataBase ->
			val cursor: Cursor? = dataBase?.rawQuery("SELECT hash FROM users WHERE username = ?", arrayOf(username))
			if (cursor != null && cursor.moveToFirst()) {
				out = cursor.getString(0)
				// A blank stored hash is reported as null, the same as a missing one.
				if (out == null || out!!.isBlank()) {
					out = null
				}
			}
			cursor?.close()
		}

		return out
	}

	@JvmStatic
	fun getPassword(username: String?): String? {
		if (username == null) {
			return null
		}
		var out: String? = null
		runOnDatabase { dataBase ->
			val cursor: Cursor? = dataBase?.rawQuery("SELECT password FROM users WHERE username = ?", arrayOf(username))
			if (cursor != null && cursor.moveToFirst()) {
				// decrypt returns null when the blob is null or cannot be decrypted with the
				// current deviceId key.
				out = decrypt(cursor.getBlob(0))
			}
			cursor?.close()
		}

		return out
	}

	@JvmStatic
	fun setPassword(username: String, password: String?) {
		runOnDatabase { dataBase ->
			val args = ContentValues()
			if (password == null) {
				args.putNull("password")
			} else {
				args.put("password", encrypt(password))
			}

			// Anything other than exactly one updated row, including a missing database, falls
			// through to inserting a new row that carries the username.
			if (dataBase?.update("users", args, "username = ?", arrayOf(username)) != 1) {
				args.put("username", username)
				dataBase?.insert("users", null, args)
			}
		}
	}

	@JvmStatic
	private fun encrypt(string: String?): ByteArray? {
		val out: ByteArray? = null
		if (string != null && string.isNotEmpty()) {
			try {
				val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
				// The key is the last 32 characters of deviceId, or deviceId padded with "0" up to
				// 32 characters; being ASCII, that gives a 32-byte AES key.
				var key = deviceId

				if (key.length > 32) key =
					key.substring(key.length - 32, key.length) else if (key.length < 32) while (key.length < 32) {
					key += "0"
				}

				cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))

				return cipher.doFinal(string.toByteArray())
			} catch (e: Exception) {
				Logger.logError(e, ReportSender)
			}
		}
		// Null, empty or failed input returns null, so setPassword stores a null password.
		return out
	}

	@JvmStatic
	private fun decrypt(encoded: ByteArray?): String? {
		var out: String? = null
		val decrypted: ByteArray
		if (encoded == null) {
			return null
		}

		try {
			val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
			// Derives the key exactly as encrypt does; a changed deviceId makes doFinal throw,
			// which is logged and gives null.
			var key = deviceId

			if (key.length > 32) key =
				key.substring(key.length - 32, key.length) else if (key.length < 32) while (key.length < 32) {
				key += "0"
			}

			cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))

			decrypted = cipher.doFinal(encoded)
			out = String(decrypted)
		} catch (e: Exception) {
			Logger.logError(e, ReportSender)
		}

		return out
	}

	@JvmStatic
	fun getIntValue(key: String, defaultValue: Int): Int {
		var `val` = defaultValue
		val v = get(key)
		if (v != null) {
			// A stored value that is not a valid Int returns the default.
			val i = v.toIntOrNull()
			if (i != null) `val` = i
		}
		return `val`
	}

	@JvmStatic
	private fun getLong(key: String, default: Long): Long {
		var `val` = default
		val v = get(key)
		if (v != null) {
			// A stored value that is not a valid Long returns the default.
			val l = v.toLongOrNull()
			if (l != null) `val` = l
		}
		return `val`
	}

	@JvmStatic
	fun get(key: String): String? {
		var out: String? = null
		runOnDatabase { dataBase ->
			val cursor: Cursor? = dataBase?.rawQuery("SELECT value FROM settings WHERE `key` = ?", arrayOf(key))
			if (cursor != null && cursor.moveToFirst()) {
				out = cursor.getString(0)
			}
			cursor?.close()
		}

		return out
	}

	@JvmStatic
	fun set(key: String, value: String?) {
		runOnDatabase { dataBase ->
			val values = ContentValues()
			values.put("value", value)

			if (value != null) {
				val res = dataBase?.update("settings", values, "key = ?", arrayOf(key))
				if (res == null || res != 1) {
					values.put("key", key)
					dataBase?.insert("settings", null, values)
				}
			} else {
				dataBase?.delete("settings", "key = ?", arrayOf(key))
			}
		}
	}

	/**
	 * Add username to 'users' table
	 */
	@JvmStatic
	fun addUsername(username: String) {
		// The user is added inactive; an existing username makes insert fail without changing the
		// existing row.
		runOnDatabase { dataBase ->
			val args = ContentValues()
			args.put("username", username)
			args.put("active", 0)
			try {
				dataBase?.insert("users", null, args)
			} catch (e: Exception) {
				Logger.logError(e, ReportSender)
			}
		}
	}

	@JvmStatic
	fun setHash(username: String, hash: String) {
		runOnDatabase { dataBase ->
			val args = ContentValues()
			args.put("hash", hash)

			// Uses the same update-then-insert pattern as setPassword.
			if (dataBase?.update("users", args, "username = ?", arrayOf(username)) != 1) {
				args.put("username", username)
				dataBase?.insert("users", null, args)
			}
		}
	}

	@JvmStatic
	fun deleteRegistration(username: String) {
		runOnDatabase { dataBase ->
			val args = ContentValues()
			args.putNull("device_id")
			args.putNull("hash")
			// Only device_id and hash are cleared; the row, its password and its active flag
			// remain.
			dataBase?.update("users", args, "username = ?", arrayOf(username))
		}
	}

	@JvmStatic
	fun isFavorite(streamId: Int): Boolean {
		var out = false
		runOnDatabase { dataBase ->
			val cursor: Cursor? = dataBase?.rawQuery("SELECT COUNT(*) FROM favorites WHERE id_stream = $streamId", null)
			if (cursor != null && cursor.moveToFirst()) {
				// id_stream is the primary key, so the count is either 0 or 1.
				out = cursor.getInt(0) == 1
			}
			cursor?.close()
		}

		return out
	}

	/**
	 * Set favorite [streamId] after [afterId]
	 * If [afterId] is not a favorite, [streamId] will be set as the last favorite
	 */
	@JvmStatic
	fun setFavoriteAfter(streamId: Int, afterId: Int) {
		// The numeric arguments to listFavorites are only log levels, used to dump the order
		// before and after the move.
		listFavorites(3)

		runOnDatabase { dataBase ->
			//delete the favorite
			dataBase?.execSQL("DELETE FROM favorites WHERE id_stream = $streamId")

			val cursor: Cursor? = dataBase?.rawQuery("SELECT ord FROM favorites WHERE id_stream = $afterId", null)
			if (cursor != null && cursor.moveToFirst()) {
				val ord = cursor.getInt(0)
				cursor.close()
				// Example: A=0, B=1, C=2, inserting X after A shifts B and C to 2 and 3, and X
				// takes ord 1.
				dataBase?.execSQL("UPDATE favorites SET ord = ord + 1 WHERE ord > $ord")

				val values = ContentValues()
				values.put("id_stream", streamId)
				values.put("ord", ord + 1)
				dataBase?.insert("favorites", null, values)
			} else {
				cursor?.close()
				addFavorite(streamId)
			}
		}

		listFavorites(7)
	}

	/**
	 * Set favorite [streamId] before [beforeId]
	 * If [beforeId] is not a favorite, [streamId] will be set as the last favorite
	 */
	@JvmStatic
	fun setFavoriteBefore(streamId: Int, beforeId: Int) {
		listFavorites(2)

		runOnDatabase { dataBase ->
			//delete the favorite
			dataBase?.execSQL("DELETE FROM favorites WHERE id_stream = $streamId")

			val cursor: Cursor? = dataBase?.rawQuery("SELECT ord FROM favorites WHERE id_stream = $beforeId", null)
			if (cursor != null && cursor.moveToFirst()) {
				val ord = cursor.getInt(0)
				cursor.close()
				// Example: A=0, B=1, inserting X before B shifts B to 2, and X takes B's old ord
				// 1.
				dataBase?.execSQL("UPDATE favorites SET ord = ord + 1 WHERE ord >= $ord")

				val values = ContentValues()
				values.put("id_stream", streamId)
				values.put("ord", ord)
				dataBase?.insert("favorites", null, values)
			} else {
				cursor?.close()
				addFavorite(streamId)
			}
		}

		listFavorites(4)
	}

	@JvmStatic
	private fun listFavorites(level: Int) {
		runOnDatabase { dataBase ->
			val cursor: Cursor? = dataBase?.rawQuery("SELECT id_stream, ord FROM favorites ORDER BY ord ASC", null)
			if (cursor != null && cursor.moveToFirst()) {
				// Builds one "id --> ord" line per favorite in ascending order; nothing is logged
				// when the table is empty.
				var msg = cursor.getInt(0).toString() + " --> " + cursor.getInt(1) + "\n"
				while (cursor.moveToNext()) {
					msg += (cursor.getInt(0)
						.toString() + " --> " + cursor.getInt(1)) + "\n"
				}
				Logger.logMessage(msg, level)
			}
			cursor?.close()
		}
	}

	@JvmStatic
	val favoriteChannelIds: List<Int>
		get() {
			// Returns ids in ascending ord, the order that setFavoriteBefore, setFavoriteAfter and
			// addFavorite maintain.
			val out = ArrayList<Int>()

			runOnDatabase { dataBase ->
				val cursor: Cursor? = dataBase?.rawQuery("SELECT id_stream FROM favorites ORDER BY ord ASC", null)
				if (cursor != null && cursor.moveToFirst()) {
					out.add(cursor.getInt(0))

					while (cursor.moveToNext()) {
						out.add(cursor.getInt(0))
					}

				}
				cursor?.close()
			}

			return out
		}

	/**
	 * Add channel to the end of the favorites; an existing entry is moved there
	 */
	fun addFavorite(streamId: Int) {
		runOnDatabase { dataBase ->
			dataBase?.execSQL("DELETE FROM favorites WHERE id_stream = $streamId")

			// The first favorite gets Integer.MIN_VALUE and each later one gets the current
			// maximum plus one. COUNT detects the empty table, since MAX is then NULL.
			var order = Integer.MIN_VALUE
			var cursor: Cursor? = dataBase?.rawQuery("SELECT MAX(ord), COUNT(*) FROM favorites", null)
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getInt(1) != 0) {
					order = cursor.getInt(0) + 1
				}
			}
			cursor?.close()

			val values = ContentValues()
			values.put("id_stream", streamId)
			values.put("ord", order)
			dataBase?.insert("favorites", null, values)
		}
	}

	fun deleteFavorite(streamId: Int) {
		runOnDatabase { dataBase ->
			dataBase?.execSQL("DELETE FROM favorites WHERE id_stream = $streamId")
		}
	}

	@JvmStatic
	fun getQuality(streamId: Int): Quality? {
		var out: Quality? = null
		val qualityStr = get("quality_$streamId")
		if (qualityStr != null) {
			// Lowercased and trimmed to match the form setQuality writes.
			val q = qualityStr.lowercase(Locale.getDefault()).trim { it <= ' ' }
			out = Quality(q, true)
		}

		return out
	}

	@JvmStatic
	fun setQuality(value: Quality?, streamId: Int) {
		// Stream ids below 1 are ignored.
		if (streamId < 1) return

		set("quality_$streamId", value?.name?.lowercase(Locale.getDefault())?.trim { it <= ' ' })
	}

	@JvmStatic
	fun getTicket(eventId: Long): Ticket {
		// When no row exists, the ticket is returned with a null password and hash.
		val ticket = Ticket(eventId, null, null)

		runOnDatabase { dataBase ->
			val cursor: Cursor? = dataBase?.rawQuery(
				"SELECT password, hash FROM ticket WHERE event_id = ? ",
				arrayOf("$eventId")
			)
			if (cursor != null && cursor.moveToFirst()) {
				ticket.password = cursor.getString(0)
				ticket.hash = cursor.getString(1)
			}
			cursor?.close()
		}

		return ticket
	}

	@JvmStatic
	fun saveTicket(ticket: Ticket) {
		runOnDatabase { dataBase ->
			//delete the current ticket
			dataBase?.execSQL("DELETE FROM ticket WHERE event_id = ${ticket.event}")

			val values = ContentValues()
			values.put("event_id", ticket.event)
			// A null password is simply omitted, which leaves the column NULL, the same result
			// putNull gives for hash.
			if (ticket.password != null) {
				values.put("password", ticket.password)
			}
			if (ticket.hash != null) {
				values.put("hash", ticket.hash)
			} else {
				values.putNull("hash")
			}
			dataBase?.insert("ticket", null, values)
		}
	}

	@JvmStatic
	fun removeTicketHash(ticket: Ticket?) {
		if (ticket != null) {
			runOnDatabase { dataBase ->
				dataBase?.execSQL("UPDATE ticket SET hash = NULL WHERE event_id = ${ticket.event}")
			}
		}
	}

	@JvmStatic
	fun removeTicketPassword(ticket: Ticket?) {
		if (ticket != null) {
			runOnDatabase { dataBase ->
				dataBase?.execSQL("UPDATE ticket SET password = NULL WHERE event_id = ${ticket.event}")
			}
		}
	}

	class DataResult(val data: ByteArray?, val dataState: DataState) {
		/**
		 * Decodes exactly 8 bytes as a big-endian Long; any other size, or null data, returns
		 * null.
		 */
		fun longValue(): Long? {
			var out: Long? = null
			if (data != null && data.size == 8) {
				val buffer = ByteBuffer.allocate(8)
				buffer.put(data)
				// put leaves the position at 8, so flip moves it back to 0; without it the read
				// would throw and be swallowed, returning null.
				buffer.flip()//need flip
				try {
					out = buffer.long
				} catch (ignored: Exception) {
				}
			}
			return out
		}
	}
}
