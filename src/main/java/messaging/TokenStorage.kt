package messaging

import app.database.AppSettings

/**
 * Keeps the push token that the server last accepted, in the app's settings.
 */
object TokenStorage {

    private const val TOKEN_KEY = "messaging_token"

    fun saveToken(token: String) {
        AppSettings.putString(TOKEN_KEY, token)
    }

    /**
     * Null until a token has been accepted once.
     */
    fun loadToken(): String? = AppSettings.getString(TOKEN_KEY)
}
