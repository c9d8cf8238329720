/*
 * Each table is an object under the sealed TableSchema. It supplies its table name, its CREATE
 * TABLE IF NOT EXISTS statement and its list of ALTER statements. The base class uses only these
 * to provide create, delete, insert, query and update against any SQLiteDatabase. Call create for
 * a table before its CRUD calls, or those calls fail. The CRUD helpers catch exceptions, log them
 * through LogConfig.logger and return -1 or null instead of throwing. Callers read column names
 * through each object's getters, because the name constants are private.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.dialog.LogConfig

sealed class TableSchema {

    /**
     * The name is put directly into every SQL statement and every CRUD call below, so it must be a
     * valid SQLite identifier.
     */
    abstract fun getTableName(): String

    abstract fun getCreateStatement(): String

    /**
     * Each statement runs on every create call, so each must either make no change or fail
     * harmlessly when it has already been applied.
     */
    abstract fun getUpgradeStatements(): Array<String>

    /**
     * A null database makes this a no-op. A failing CREATE is dropped without logging, and the
     * upgrade statements still run afterwards.
     */
    fun create(database: SQLiteDatabase?) {
        runCatching {
            database?.execSQL(getCreateStatement())
        }
        // Upgrade statements run on every create; failures (e.g. column already present) are ignored
        getUpgradeStatements().forEach {
            runCatching {
                database?.execSQL(it)
            }
        }
    }

    /**
     * Returns the number of rows deleted, or -1 if an exception was thrown. -1 tells a failure
     * apart from a match of 0 rows. A null whereClause deletes every row.
     */
    fun delete(database: SQLiteDatabase, whereClause: String? = null, whereArgs: Array<String>? = null): Int {
        return runCatching {
            database.delete(getTableName(), whereClause, whereArgs)
        }.onFailure {
            LogConfig.logger.log(it, null)
        }.getOrDefault(-1)
    }

    /**
     * Returns the new rowid. SQLiteDatabase.insert already returns -1 on a constraint error
     * without throwing, so -1 here covers both that case and a caught exception. nullColumnHack is
     * needed only when values is empty.
     */
    fun insert(database: SQLiteDatabase, values: ContentValues, nullColumnHack: String? = null): Long {
        return runCatching {
            database.insert(getTableName(), nullColumnHack, values)
        }.onFailure {
            LogConfig.logger.log(it, null)
        }.getOrDefault(-1L)
    }

    /**
     * Returns null when the query throws, for example when the table was never created. A non-null
     * Cursor belongs to the caller, who must close it.
     */
    fun query(
        database: SQLiteDatabase,
        columns: Array<String>? = arrayOf("*"),
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        groupBy: String? = null,
        having: String? = null,
        orderBy: String? = null
    ): Cursor? {
        return runCatching {
            database.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy)
        }.onFailure {
            LogConfig.logger.log(it, null)
        }.getOrNull()
    }

    /**
     * Returns the number of rows changed, or -1 on an exception. With a null whereClause every row
     * is updated.
     */
    fun update(
        database: SQLiteDatabase,
        contentValues: ContentValues,
        whereClause: String? = null,
        whereArgs: Array<String>? = null
    ): Int {
        return runCatching {
            database.update(getTableName(), contentValues, whereClause, whereArgs)
        }.onFailure {
            LogConfig.logger.log(it, null)
        }.getOrDefault(-1)
    }

    /**
     * One row per username. The backticks quote the key column name in the CREATE statement.
     */
    object AuthTable : TableSchema() {

        fun getActiveColumn() = activeColumn

        fun getDeviceIdColumn() = deviceIdColumn

        fun getHashColumn() = hashColumn

        fun getPasswordColumn() = passwordColumn

        fun getUsernameColumn() = usernameColumn

        override fun getTableName(): String = "auth"

        override fun getCreateStatement(): String {
            return "CREATE TABLE IF NOT EXISTS ${getTableName()}(" +
                    "`$usernameColumn` TEXT PRIMARY KEY," +
                    " $deviceIdColumn TEXT," +
                    " $hashColumn TEXT," +
                    " $passwordColumn TEXT," +
                    " $activeColumn INT" +
                    ")"
        }

        override fun getUpgradeStatements(): Array<String> {
            return arrayOf()
        }

        private const val usernameColumn = "auth_username"

        private const val deviceIdColumn = "auth_device_id"

        private const val hashColumn = "auth_hash"

        private const val passwordColumn = "auth_password"

        private const val activeColumn = "active"

    }

    /**
     * Holds scheduled event notifications. There is no primary key, so the same id_event can be
     * stored more than once, for example once for each notification offset.
     */
    object EventNotificationTable : TableSchema() {

        fun getChannelIdColumn() = channelIdColumn

        fun getChannelNameColumn() = channelNameColumn

        fun getEventDarkLogoKeyColumn() = eventDarkLogoKeyColumn

        fun getEventDarkLogoUrlColumn() = eventDarkLogoUrlColumn

        fun getEventDescriptionColumn() = eventDescriptionColumn

        fun getEventEndColumn() = eventEndColumn

        fun getIdEventColumn() = idEventColumn

        fun getEventLogoKeyColumn() = eventLogoKeyColumn

        fun getEventLogoUrlColumn() = eventLogoUrlColumn

        fun getEventLongDescriptionColumn() = eventLongDescriptionColumn

        fun getEventNameColumn() = eventNameColumn

        fun getEventStartColumn() = eventStartColumn

        fun getNotificationOffsetColumn() = notificationOffsetColumn

        override fun getTableName(): String = "event_notifications"

        override fun getCreateStatement(): String {
            // Each column ends with ", " except the last, so the list closes without a trailing
            // comma.
            var sqlString = "CREATE TABLE IF NOT EXISTS ${getTableName()} ("
            sqlString += "$idEventColumn INTEGER, "
            sqlString += "$notificationOffsetColumn INTEGER NOT NULL, "
            sqlString += "$eventStartColumn INTEGER NOT NULL, "
            sqlString += "$eventEndColumn INTEGER NOT NULL, "
            sqlString += "$eventNameColumn TEXT NOT NULL, "
            sqlString += "$channelIdColumn INTEGER NOT NULL, "
            sqlString += "$channelNameColumn TEXT NOT NULL, "
            // The logo URL and key columns declare no type, so SQLite gives them no type affinity
            // and stores values as given.
            sqlString += "$eventLogoUrlColumn NOT NULL, "
            sqlString += "$eventLogoKeyColumn NOT NULL"
            sqlString += ");"
            return sqlString
        }

        /**
         * The four optional columns exist only as upgrades and are not in the CREATE statement. A
         * new table gets them from the first create call. On later calls each ALTER fails with a
         * duplicate column error, which create ignores.
         */
        override fun getUpgradeStatements(): Array<String> {
            var sqlString = "ALTER TABLE ${getTableName()} ADD $eventDescriptionColumn TEXT"
            val sqlString2 = "ALTER TABLE ${getTableName()} ADD $eventLongDescriptionColumn TEXT"
            val sqlString3 = "ALTER TABLE ${getTableName()} ADD $eventDarkLogoKeyColumn TEXT"
            val sqlString4 = "ALTER TABLE ${getTableName()} ADD $eventDarkLogoUrlColumn TEXT"
            return arrayOf(sqlString, sqlString2, sqlString3, sqlString4)
        }

        private const val idEventColumn = "id_event"

        private const val notificationOffsetColumn = "notification_offset"

        private const val eventStartColumn = "event_start"

        private const val eventEndColumn = "event_end"

        private const val eventNameColumn = "event_name"

        private const val channelIdColumn = "channel_id"

        private const val channelNameColumn = "channel_name"

        private const val eventLogoUrlColumn = "event_logo_url"

        private const val eventLogoKeyColumn = "event_logo_key"

        private const val eventDarkLogoUrlColumn = "event_dark_logo_url"

        private const val eventDarkLogoKeyColumn = "event_dark_logo_key"

        private const val eventDescriptionColumn = "event_description"

        private const val eventLongDescriptionColumn = "event_long_description"

    }

    /**
     * Its column names have no getters, so outside code cannot get them from this object.
     */
    object LogTable : TableSchema() {

        override fun getTableName(): String = "log"

        override fun getCreateStatement(): String {
            return "CREATE TABLE IF NOT EXISTS ${getTableName()}(" +
                    "$eventTypeColumn INTEGER, $messageColumn TEXT" +
                    ");"
        }

        override fun getUpgradeStatements(): Array<String> {
            return arrayOf()
        }

        private const val eventTypeColumn = "event_type"

        private const val messageColumn = "message"

    }

    /**
     * A key/value cache. Each key is unique, valid_to is an integer validity limit, and the
     * payload is a BLOB read with readBlob.
     */
    object DataTable : TableSchema() {

        fun getDataColumn() = dataColumn

        fun getKeyColumn() = keyColumn

        fun getValidToColumn() = validToColumn

        override fun getTableName(): String = "data"

        override fun getCreateStatement(): String {
            // Backticks quote the key column name so it is read as an identifier.
            return "CREATE TABLE IF NOT EXISTS ${getTableName()}(`$keyColumn` TEXT PRIMARY KEY, $validToColumn INT, $dataColumn BLOB)"
        }

        override fun getUpgradeStatements(): Array<String> {
            return arrayOf()
        }

        private const val keyColumn = "key"

        private const val validToColumn = "valid_to"

        private const val dataColumn = "data"

    }

    /**
     * There is no primary key or unique constraint on key, so inserting the same key twice leaves
     * two rows. Replacing a value needs an update or a delete first.
     */
    object SettingsTable : TableSchema() {

        fun getKeyColumn() = keyColumn

        fun getValueColumn() = valueColumn

        override fun getCreateStatement(): String {
            return "CREATE TABLE IF NOT EXISTS ${getTableName()}(`$keyColumn` TEXT, $valueColumn TEXT);"
        }

        override fun getTableName(): String = "settings"

        override fun getUpgradeStatements(): Array<String> {
            return arrayOf()
        }

        private const val keyColumn = "key"

        private const val valueColumn = "value"

    }

    /**
     * Same layout as AuthTable, but with plain column names and password stored as BLOB rather
     * than TEXT. Read password with readBlob, not readString.
     */
    object UsersTable : TableSchema() {

        fun getActiveColumn() = activeColumn

        fun getDeviceIdColumn() = deviceIdColumn

        fun getHashColumn() = hashColumn

        fun getPasswordColumn() = passwordColumn

        fun getUsernameColumn() = usernameColumn

        override fun getCreateStatement(): String {
            return "CREATE TABLE IF NOT EXISTS ${getTableName()}(" +
                    "$usernameColumn TEXT, $deviceIdColumn TEXT, $hashColumn TEXT, $passwordColumn BLOB, " +
                    "$activeColumn INT, PRIMARY KEY($usernameColumn)" +
                    ");"
        }

        override fun getTableName(): String = "users"

        override fun getUpgradeStatements(): Array<String> {
            return arrayOf()
        }

        private const val usernameColumn = "username"

        private const val deviceIdColumn = "device_id"

        private const val hashColumn = "hash"

        private const val passwordColumn = "password"

        private const val activeColumn = "active"

    }

    /**
     * Stores favourite streams with a sort position in ord. id_stream is an INTEGER PRIMARY KEY,
     * so it is the rowid and each stream appears only once.
     */
    object FavoritesTable : TableSchema() {

        fun getOrderColumn() = orderColumn

        fun getStreamIdColumn() = streamIdColumn

        override fun getCreateStatement(): String {
            return "CREATE TABLE IF NOT EXISTS ${getTableName()}($streamIdColumn INTEGER PRIMARY KEY, " +
                    "$orderColumn INTEGER);"
        }

        override fun getTableName(): String = "favorites"

        /**
         * Unlike the base helpers, this does not catch exceptions, so SQL errors reach the caller.
         * A null database does nothing.
         */
        fun executeSql(database: SQLiteDatabase?, sqlString: String) {
            database?.execSQL(sqlString)
        }

        override fun getUpgradeStatements(): Array<String> {
            return arrayOf()
        }

        private const val streamIdColumn = "id_stream"

        private const val orderColumn = "ord"

    }

    /**
     * At most one row per event_id. Inserting the same event again hits the primary key and insert
     * returns -1.
     */
    object TicketTable : TableSchema() {

        fun getEventIdColumn() = eventIdColumn

        fun getHashColumn() = hashColumn

        fun getPasswordColumn() = passwordColumn

        override fun getCreateStatement(): String {
            return "CREATE TABLE IF NOT EXISTS ${getTableName()}" +
                    "($eventIdColumn INTEGER PRIMARY KEY, " +
                    "$passwordColumn TEXT, $hashColumn TEXT" +
                    ");"
        }

        override fun getTableName(): String = "ticket"

        override fun getUpgradeStatements(): Array<String> {
            return arrayOf()
        }

        private const val eventIdColumn = "event_id"

        private const val passwordColumn = "password"

        private const val hashColumn = "hash"

    }

    /**
     * id is an INTEGER PRIMARY KEY, so each message id is stored once. active and viewed are
     * INTEGER columns used as flags, and action_type is stored as an integer code.
     */
    object MessagesTable : TableSchema() {

        fun getActionParameterColumn() = actionParameterColumn

        fun getActionTypeColumn() = actionTypeColumn

        fun getActiveColumn() = activeColumn

        fun getIdColumn() = idColumn

        fun getLogoUrlColumn() = logoUrlColumn

        fun getMessageLongColumn() = messageLongColumn

        fun getMessageShortColumn() = messageShortColumn

        fun getTitleColumn() = titleColumn

        fun getViewedColumn() = viewedColumn

        override fun getCreateStatement(): String {
            return "CREATE TABLE IF NOT EXISTS ${getTableName()}($idColumn INTEGER PRIMARY KEY, " +
                    "$titleColumn TEXT, $messageShortColumn TEXT, $messageLongColumn TEXT, " +
                    "$actionTypeColumn INTEGER, $actionParameterColumn TEXT, $activeColumn INTEGER, $logoUrlColumn TEXT, $viewedColumn INTEGER" +
                    ");"
        }

        override fun getTableName(): String = "messages"

        override fun getUpgradeStatements(): Array<String> {
            return arrayOf()
        }

        private const val idColumn = "id"

        private const val titleColumn = "title"

        private const val messageShortColumn = "message_short"

        private const val messageLongColumn = "message_long"

        private const val actionTypeColumn = "action_type"

        private const val actionParameterColumn = "action_parameter"

        private const val activeColumn = "active"

        private const val logoUrlColumn = "logo_url"

        private const val viewedColumn = "viewed"

    }

}
