package app.cast.session

import java.io.Serializable

class Program : Serializable {
    var id: Int = 0 ; private set
    var name: String? = null ; private set
    var subtitle: String? = null ; private set
    var genre: String? = null ;private set
    var duration: Int = 0 ;private set
    var imageUrl: String? = null ;private set
    private var favorite: Boolean = false ;val isFavorite get() = favorite
    var thumbnail: String? =null ;private set

    override fun toString(): String {
        return "$id: $name [$isFavorite]"
    }
}
