/*
 * Builds a clickable, accessible selection layer over a drawn world map. worldCamera turns the
 * canvas size and the local player's tile into a camera. actorHits uses that camera to turn other
 * players into screen-space hit boxes. SelectableWorldCanvas draws the canvas, then stacks two
 * layers above it. The first is one pointer surface that reads the latest hits through state
 * providers. The second is one invisible semantic box per hit, for accessibility. Every selection
 * leaves through onSelect, with an actor id or null to clear it.
 */
package com.ralvenia.client.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.MapName
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.ui.render.TilePos
import com.ralvenia.client.ui.render.boundedCameraCenter
import com.ralvenia.client.ui.render.gameplayTileSize
import kotlin.math.roundToInt

fun worldCamera(width: Float, height: Float, bottomInset: Int, wide: Boolean, player: TilePos, mapWidth: Int?, mapHeight: Int?): WorldCamera {
    // A negative inset counts as zero, and the floor of 1 keeps later divisions by the height
    // finite. For example, a height of 800 with an inset of 100 gives 700.
    val visibleHeight = (height - bottomInset.coerceAtLeast(0)).coerceAtLeast(1f)
    val tile = gameplayTileSize(width, visibleHeight, wide)
    // width / tile is the number of tiles visible across the view. When the map size is unknown,
    // the camera simply follows the player on that axis.
    val cx = mapWidth?.let { boundedCameraCenter(player.x, width / tile, it) } ?: player.x
    val cy = mapHeight?.let { boundedCameraCenter(player.y, visibleHeight / tile, it) } ?: player.y
    return WorldCamera(tile, cx, cy, width / 2f, visibleHeight / 2f, width, visibleHeight)
}

/**
 * Results are sorted by ascending feet, so actors lower on screen come later in the list.
 */
fun actorHits(camera: WorldCamera, actors: List<PlayerPublic>, position: (PlayerPublic) -> TilePos): List<ActorHit> =
    actors.mapNotNull { actor ->
        val point = camera.point(position(actor))
        // An actor is dropped if it is dead, has a blank name, or its point lies outside the
        // visible area (bounds inclusive).
        val visibleActor = actor.status != PlayerStatus.DEAD && actor.name.isNotBlank() && point.x in 0f..camera.width && point.y in 0f..camera.visibleHeight
        if (!visibleActor) return@mapNotNull null
        val halfTile = camera.tile * 0.5f
        // The box reaches 0.85 tile above the point and half a tile below it. For example, with a
        // tile of 40 and a point y of 100, top is 66 and feet is 120, before clamping.
        val top = (point.y - camera.tile * 0.85f).coerceAtLeast(0f)
        // Feet position is kept unclamped for depth ordering; only the hit box is clamped to the view.
        val feet = point.y + halfTile
        val bottom = feet.coerceAtMost(camera.visibleHeight)
        ActorHit(actor.id, actor.name, feet, Rect(
            left = (point.x - halfTile).coerceAtLeast(0f),
            top = top,
            right = (point.x + halfTile).coerceAtMost(camera.width),
            bottom = bottom,
        ))
    }.sortedBy { it.feet }

@Composable
fun SelectableWorldCanvas(
    map: MapName,
    data: MapData?,
    me: PlayerPublic?,
    others: List<PlayerPublic>,
    wide: Boolean,
    bottomInset: Int,
    selectedId: String?,
    onSelect: (String?) -> Unit,
    position: (PlayerPublic) -> TilePos,
    modifier: Modifier = Modifier,
    onDraw: DrawScope.() -> Unit,
) {
    // The gesture and semantics lambdas outlive recompositions, so they call this state to always
    // reach the newest callback.
    val latestSelect by rememberUpdatedState(onSelect)
    BoxWithConstraints(modifier) {
        // The canvas is placed before the early returns, so the map still draws when there is no
        // local player or the size is zero.
        Canvas(Modifier.matchParentSize(), onDraw = onDraw)
        val player = me ?: return@BoxWithConstraints
        if (constraints.maxWidth <= 0 || constraints.maxHeight <= 0) return@BoxWithConstraints
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()
        val camera = worldCamera(width, height, bottomInset, wide, position(player), data?.width, data?.height)
        // The local player is removed by id, so it can never be selected.
        val hits = actorHits(camera, others.filter { it.id != player.id }, position)
        // The pointer input restarts only when the map changes. These states let the running
        // gesture see fresh hits and the fresh visible height without restarting.
        val currentHits by rememberUpdatedState(hits)
        val currentVisibleHeight by rememberUpdatedState(camera.visibleHeight)
        val density = LocalDensity.current
        Box(
            Modifier
                .matchParentSize()
                .testTag("WorldSelectionSurface")
                .semantics {
                    // The "Clear selection" action and the description exist only while something
                    // is selected.
                    if (selectedId != null) {
                        contentDescription = "World"
                        customActions = listOf(CustomAccessibilityAction("Clear selection") {
                            latestSelect(null)
                            true
                        })
                    }
                }
                .pointerInput(map) {
                    selectableWorldGesture(
                        visibleHeightProvider = { currentVisibleHeight },
                        onSelect = { latestSelect(it) },
                        hitsProvider = { currentHits },
                    )
                },
        )
        // Keying by id keeps each box's identity when the feet ordering reshuffles. The offset is
        // in pixels, and the size is converted from pixels to dp so the box matches the bounds.
        hits.forEach { hit ->
            key(hit.id) {
                Box(
                    Modifier
                        .offset { IntOffset(hit.bounds.left.roundToInt(), hit.bounds.top.roundToInt()) }
                        .size(with(density) { hit.bounds.width.toDp() }, with(density) { hit.bounds.height.toDp() })
                        .semantics {
                            role = Role.Button
                            contentDescription = hit.name
                            // The selected flag tracks selectedId, so screen readers report which
                            // actor is selected.
                            selected = hit.id == selectedId
                            onClick(label = "Select ${hit.name}") {
                                latestSelect(hit.id)
                                true
                            }
                        },
                )
            }
        }
    }
}
