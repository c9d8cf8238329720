/*
 * Extension functions read one named column from the cursor's current row. Each one looks up the
 * index with getColumnIndexOrThrow, so a misspelled or missing column name throws
 * IllegalArgumentException instead of reading a bad index. readStringOrNull checks for SQL NULL
 * first and returns null for it.
 */
package app.database

import android.database.Cursor

fun Cursor.readBlob(column: String): ByteArray {
    return (::readBlobOrThrow)(this, column)
}

fun Cursor.readInt(column: String): Int {
    return (::readIntOrThrow)(this, column)
}

fun Cursor.readLong(column: String): Long {
    return (::readLongOrThrow)(this, column)
}

fun Cursor.readString(column: String): String {
    return (::readStringOrThrow)(this, column)
}

fun Cursor.readStringOrNull(column: String): String? {
    return readNullableColumn(this, column)
}

private fun readBlobOrThrow(cursor: Cursor, column: String): ByteArray = cursor.getBlob(cursor.getColumnIndexOrThrow(column))

private fun readIntOrThrow(cursor: Cursor, column: String): Int = cursor.getInt(cursor.getColumnIndexOrThrow(column))

private fun readLongOrThrow(cursor: Cursor, column: String): Long = cursor.getLong(cursor.getColumnIndexOrThrow(column))

private fun readStringOrThrow(cursor: Cursor, column: String): String = cursor.getString(cursor.getColumnIndexOrThrow(column))

private fun readNullableColumn(cursor: Cursor, column: String): String? {
    val index = cursor.getColumnIndexOrThrow(column)
    // The index is looked up once and used for both the NULL check and the read, so a NULL cell
    // gives null rather than whatever getString would return for it.
    return if(cursor.isNull(index)) null else cursor.getString(index)
}
