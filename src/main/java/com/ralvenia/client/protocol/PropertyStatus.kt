/*
 * Groups the three property status strings as compile-time constants.
 */
package com.ralvenia.client.protocol

object PropertyStatus {
    const val UNOWNED = "unowned"
    const val OWNED = "owned"
    const val LISTED = "listed"
}
