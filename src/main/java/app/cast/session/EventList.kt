/*
 * An ArrayList of EpgEvent that keeps the JSONObject it was given.
 */
package app.cast.session

import org.json.JSONObject

class EventList(private val json: JSONObject) : ArrayList<EpgEvent>()
