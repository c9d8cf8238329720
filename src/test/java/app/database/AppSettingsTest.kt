/*
 * Checks that AppSettings data survives the application's onCreate, which the tests call again to
 * rerun startup work. It also checks that an older SQLite database's auth and favourites rows are
 * copied into AppSettings and the old file is then deleted.
 */
package app.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    @Test
    fun favouritesKeepTheirOrderAndSettingsSurviveARestart() {
        // appendRank adds to the end of the favourite order, so 7, 3, 5 must read back in that
        // order.
        AppSettings.appendRank(7)
        AppSettings.appendRank(3)
        AppSettings.appendRank(5)
        AppSettings.channelListStyle = "STYLE_LIST"

        // A new start of the application runs its database clean-up and migration again.
        RuntimeEnvironment.getApplication().onCreate()

        assertEquals(listOf(7, 3, 5), AppSettings.getChannelFavoriteOrder())
        assertEquals("STYLE_LIST", AppSettings.channelListStyle)
    }

    @Test
    fun theOlderDatabasesUsersAndFavouritesAreCarriedOverBeforeItIsDeleted() {
        val app = RuntimeEnvironment.getApplication()
        val old = app.getDatabasePath("digionline.v4")
        SQLiteDatabase.openOrCreateDatabase(old, null).use { db ->
            val auth = TableSchema.AuthTable
            auth.create(db)
            // Two users, only the first active. The active one becomes lastUserName, and both
            // hashes are kept.
            for ((user, hash, active) in listOf(Triple("regi@example.com", "h1", 1), Triple("masik@example.com", "h2", 0)))
                auth.insert(db, ContentValues().apply {
                    put(auth.getUsernameColumn(), user); put(auth.getDeviceIdColumn(), "d1")
                    put(auth.getHashColumn(), hash); put(auth.getPasswordColumn(), "p1"); put(auth.getActiveColumn(), active)
                })
            val favourites = TableSchema.FavoritesTable
            favourites.create(db)
            // Favourite rows with order values 0 and 1 come back as the order [4, 2].
            for ((stream, order) in listOf(4 to 0, 2 to 1))
                favourites.insert(db, ContentValues().apply { put(favourites.getStreamIdColumn(), stream); put(favourites.getOrderColumn(), order) })
        }

        app.onCreate()

        assertFalse(old.exists())
        assertEquals("regi@example.com", AppSettings.lastUserName)
        assertEquals("h1", AppSettings.getUserHash("regi@example.com"))
        assertEquals("h2", AppSettings.getUserHash("masik@example.com"))
        assertEquals(listOf(4, 2), AppSettings.getChannelFavoriteOrder())
    }
}
