/*
 * Runnable that runs its lambda only while not cancelled and swallows any exception it throws.
 */
package app.epg.fragments

internal class DeferredRunnable(private val runUnit: () -> Unit, private var cancelled: Boolean) : Runnable {
    fun setCancelled(cancelled: Boolean) {
        this.cancelled = cancelled
    }

    override fun run() {
        if (!cancelled) {
            runCatching { runUnit() }
        }
    }
}
