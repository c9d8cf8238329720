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

    override fun toString(): String {
        return "$id: $name [$isFavorite]"
    }
}
