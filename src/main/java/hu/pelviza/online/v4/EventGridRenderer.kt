package hu.pelviza.online.v4

/**
 * Both bounds are inclusive; source order is kept.
 */
fun List<Event>.subListByStartSec(minSec: Long, maxSec: Long): List<Event> {
    val filtered = ArrayList<Event>()
    for (i in indices) {
        if (get(i).startSec in minSec..maxSec) filtered.add(get(i))
    }
    return filtered
}

/**
 * Expects ascending startSec; returns the last event starting at or before sec, or null.
 */
fun List<Event>.lowerStart(sec: Long): Event? {
    for (i in indices) {
        if (get(i).startSec > sec) {
            return if (i > 0) get(i - 1) else null
        }
    }
    return get(indices.last)
}
