/*
 * Holds a fixed title and two delay values, exposed through getters that Java code can call as
 * static methods.
 */
package app.dialog

object AppInfo {
    private val title: String = "Example helper class / 1.0"
    private val shortDelay: Long = 15
    private val longDelay: Long = 30

    @JvmStatic
    fun getShortDelay(): Long {
        return shortDelay
    }
    @JvmStatic
    fun getLongDelay(): Long {
        return longDelay
    }
    @JvmStatic
    fun getTitle(): String {
        return title
    }
}
