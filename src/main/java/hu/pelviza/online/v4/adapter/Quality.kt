/*
 * Names a stream quality level and picks one for an event's channel. Equality and hashing ignore
 * letter case in the name and ignore isEnabled, so a Quality with the same name as a constant
 * matches it. get first tries the quality stored for the channel. When none is stored, it tries
 * the stored default. Otherwise it ranks the channel's levels by network: a mobile network prefers
 * mid, low, high, then HD, and other networks prefer HD down to low. EMPTY, which is disabled,
 * stands for no usable quality.
 */
package hu.pelviza.online.v4.adapter

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database

class Quality {

    val name: String
    val isEnabled: Boolean

    /**
     * Private, so only the companion's constants are built enabled without an explicit flag.
     */
    private constructor(name: String) {
        this.name = name
        this.isEnabled = true
    }

    constructor(name: String, isEnabled: Boolean) {
        this.name = name
        this.isEnabled = isEnabled
    }

    override fun equals(other: Any?): Boolean {
        return (other is Quality) && (name.compareTo(other.name, true) == 0)
    }

    override fun hashCode(): Int {
        // Folding each character to upper and then lower case matches compareTo with ignoreCase;
        // for example, "HD" and "hd" both hash as "hd", which keeps hashCode consistent with
        // equals.
        return String(CharArray(name.length) { Character.toLowerCase(Character.toUpperCase(name[it])) }).hashCode()
    }

    override fun toString(): String {
        return "$name --> $isEnabled"
    }

    companion object {
        val Q_LQ = Quality("lq")
        val Q_MQ = Quality("mq")
        val Q_HQ = Quality("hq")
        val Q_HD = Quality("hd")
        /**
         * The only constant built disabled; its toString gives "ns --> false".
         */
        val EMPTY = Quality("ns", false)

        fun get(event: Event?): Quality {
            val result: Quality

            when {
                (event != null) -> {
                    val channel = event.channel
                    when {
                        (channel != null) -> {
                            val streamQuality = Database.getQuality(channel.streamId)
                            // A stored quality that the channel supports wins at once; the elvis
                            // turns a null result into EMPTY.
                            if (channel.supportsQuality(streamQuality)) {
                                return streamQuality ?: EMPTY
                            }
                            // The default is consulted only when nothing is stored for the
                            // channel; a stored but unsupported quality goes straight to the
                            // network-based choice.
                            if (streamQuality == null) {
                                val defaultQuality = Database.getDefaultQuality()
                                if (channel.supportsQuality(defaultQuality)) {
                                    return defaultQuality ?: EMPTY
                                }
                            }
                            // Neither the stored nor the default quality fits: pick one by network type
                            val digiOnline = DigiOnline.getInstance()
                            when {
                                (digiOnline != null && digiOnline.isOnMobileNetwork) -> {
                                    result = when {
                                        (channel.isMidQuality) -> Q_MQ
                                        (channel.isLowQuality) -> Q_LQ
                                        (channel.isHighQuality) -> Q_HQ
                                        (channel.isHighDefinition) -> Q_HD
                                        else -> EMPTY
                                    }
                                }
                                else -> {
                                    result = when {
                                        (channel.isHighDefinition) -> Q_HD
                                        (channel.isHighQuality) -> Q_HQ
                                        (channel.isMidQuality) -> Q_MQ
                                        (channel.isLowQuality) -> Q_LQ
                                        else -> EMPTY
                                    }
                                }
                            }
                            // Only the network-based choice is logged; the earlier returns skip
                            // this line.
                            Logger.logMessage("autoSelectQuality: $result", 2)
                        }
                        else -> {
                            result = EMPTY
                        }
                    }
                }
                else -> {
                    result = EMPTY
                }
            }
            return result
        }
    }
}
