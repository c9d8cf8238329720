/*
 * Turns an XML resource of map and entry elements into a TreeMap sorted by key, mapping each
 * entry's key attribute to the text pieces inside that entry. It walks the pull-parser events: an
 * entry start tag opens a list, TEXT events fill it, and the entry end tag stores it. A parse
 * error is logged through LogConfig with CrashReporter and yields an empty map.
 */
package hu.pelviza.online.v4.utils

import android.content.Context
import android.content.res.XmlResourceParser

import app.analytics.CrashReporter
import app.dialog.LogConfig

import org.xmlpull.v1.XmlPullParser

import java.util.ArrayList
import java.util.TreeMap

object ResourceParser {
    fun getHashMapResource(context: Context, hashMapResId: Int): TreeMap<String, List<String>> {
        var map = TreeMap<String, List<String>>()
        val parser: XmlResourceParser = context.resources.getXml(hashMapResId)
        var key: String? = null
        var list: ArrayList<String>? = null
        try {
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.name == "map") {
                        // Each map start tag discards the entries collected so far, so only
                        // entries after the last map element are returned.
                        map = TreeMap()
                    } else if (parser.name == "entry") {
                        key = parser.getAttributeValue(null, "key")
                        // A single entry without a key empties the whole result, not just that
                        // entry.
                        if (key == null) {
                            parser.close()
                            return TreeMap()
                        }
                        list = ArrayList()
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "entry") {
                        if (key != null && list != null) {
                            // A repeated key replaces the earlier list.
                            map[key] = list.toList()
                        }
                        list = null
                        key = null
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (list != null) {
                        // Text outside any entry is ignored because the list is null there.
                        list.add(parser.text)
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            LogConfig.logException(e, CrashReporter)
            /* Something went wrong return with an empty map */
            return TreeMap()
        } finally {
            parser.close()
        }
        return map
    }
}
