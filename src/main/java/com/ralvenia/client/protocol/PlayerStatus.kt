package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Player life state as transmitted on the wire.
 *
 * Serial names are lowercase. The enum form is what **client code**
 * branches on; the string form is what is **on the wire**.
 */
@Serializable
public enum class PlayerStatus {
    /**
     * Wire value "alive"; a server string differing even in case fails to decode.
     */
    @SerialName("alive")
    ALIVE,

    /**
     * Renaming this constant leaves the wire value "dead" unchanged.
     */
    @SerialName("dead")
    DEAD,
}
