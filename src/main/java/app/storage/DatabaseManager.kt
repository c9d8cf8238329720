package app.storage

import java.io.File

/**
 * Keeps the application's database file. Setting the file also makes its folder, so the database
 * can be opened there right away.
 */
object DatabaseManager {

    private var databaseFile: File? = null

    @JvmStatic
    fun setDatabaseFile(file: File) {
        val parent: File? = file.parentFile
        if (parent != null && !parent.exists()) {
            parent.mkdirs()
        }
        databaseFile = file
    }
}
