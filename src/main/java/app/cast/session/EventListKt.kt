/*
 * Extension helpers for EpgEvent lists, each delegating to a private version.
 */
package app.cast.session

fun List<EpgEvent>.findEventAt(time: Long): EpgEvent? {
    return searchEventAt(time)
}

fun List<EpgEvent>.eventsFrom(time: Long): List<EpgEvent> {
    return filterEventsFrom(time)
}

/**
 * Assumes the list is in ascending startSec order and not empty. It returns the event just before
 * the first one starting after time, null if even the first starts later, and the last event if
 * none does. For example, starts 100, 200 and 300 with time 250 give the 200 event.
 */
private fun List<EpgEvent>.searchEventAt(time: Long): EpgEvent? {
    forEachIndexed { index, event ->
        if (event.startSec > time) {
            return (if (index > 0) this.get(index - 1) else null)
        }
    }
    return this[this.size - 1]
}

private fun List<EpgEvent>.filterEventsFrom(time: Long): List<EpgEvent> {
    return filter { it.startSec >= time }
}
