/*
 * Decodes a landmark map from JSON, dropping malformed entries, and encodes with the plain map
 * serializer.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** Skips entries that are not JSON objects with x, y, width and height fields. */
internal object LenientLandmarksSerializer : KSerializer<Map<String, MapLandmark>> {
    /**
     * Plain map serializer used for the descriptor and encoding, so written output is an ordinary
     * map.
     */
    private val delegate = MapSerializer(String.serializer(), MapLandmark.serializer())
    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun deserialize(decoder: Decoder): Map<String, MapLandmark> {
        // Any non-JSON format yields an empty map instead of decoding.
        val jd = decoder as? JsonDecoder ?: return emptyMap()
        // jsonObject throws if the top-level value is not an object; only individual entries are
        // skipped.
        val obj = jd.decodeJsonElement().jsonObject
        // Keeps the entries in JSON key order.
        val out = LinkedHashMap<String, MapLandmark>()
        for ((k, v) in obj) {
            if (v !is JsonObject) continue
            if (!v.containsKey("x") || !v.containsKey("y") || !v.containsKey("width") || !v.containsKey("height")) {
                continue
            }
            out[k] = jd.json.decodeFromJsonElement(MapLandmark.serializer(), v)
        }
        return out
    }

    override fun serialize(encoder: Encoder, value: Map<String, MapLandmark>) {
        delegate.serialize(encoder, value)
    }
}
