/*
 * Three buckets that worldRenderPass sorts world drawables into.
 */
package com.ralvenia.client.ui.render

enum class WorldRenderPass {
    TERRAIN,
    OBJECT,
    ROOF,
}
