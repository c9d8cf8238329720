/*
 * Serializable item filled from a push message's key/value data; its properties are read-only from
 * outside. Missing text keys become empty strings, missing or non-numeric numbers become 0, and
 * favorite is set only when "active" is exactly "1".
 */
package app.cast.session

import java.io.Serializable

class Program : Serializable {
    var id: Int = 0 ; private set
    var name: String? = null ; private set
    var subtitle: String = "" ; private set
    var genre: String = "" ;private set
    var duration: Int = 0 ;private set
    var imageUrl: String = "" ;private set
    private var favorite: Boolean = false ;val isFavorite get() = favorite
    var thumbnail: String = "" ;private set

    /** A push message's data, under the names of the messages table's columns. */
    constructor(data: Map<String, String>) {
        // Values such as "12a" do not parse and give 0.
        id = data["id"]?.toIntOrNull() ?: 0
        name = data["title"]
        subtitle = data["message_short"] ?: ""
        genre = data["message_long"] ?: ""
        duration = data["action_type"]?.toIntOrNull() ?: 0
        imageUrl = data["action_parameter"] ?: ""
        favorite = data["active"] == "1"
        thumbnail = data["logo_url"] ?: ""
    }

    override fun toString(): String {
        return "$id: $name [$isFavorite]"
    }
}
