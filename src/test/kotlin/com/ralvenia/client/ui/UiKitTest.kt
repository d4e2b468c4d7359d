/*
 * Checks the shared UI pieces at the level of input and pixels: d-pad gestures, the character-name
 * rule, the typed-name confirm dialog, hotbar tap versus long press, and how outfits and speech
 * bubbles render. Pixel checks read from two sources. One is an Android Bitmap produced by
 * OutfitSpriteComposer. The other is a Skia Bitmap made from the phone's ImageComposeScene,
 * rendered at the current uptime converted to nanoseconds. A private assertEquals overload
 * compares 0xRRGGBB values channel by channel within a tolerance.
 */
package com.ralvenia.client.ui

import android.graphics.Color
import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color.Companion.Black
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.ralvenia.client.boundsOf
import com.ralvenia.client.game.OutfitIdentity
import com.ralvenia.client.game.outfit.OutfitAddonState
import com.ralvenia.client.network.IdentityApi
import com.ralvenia.client.protocol.Direction
import com.ralvenia.client.ui.components.DPad
import com.ralvenia.client.ui.components.drawActorLabel
import com.ralvenia.client.ui.components.character.CompositedCharacterSprite
import com.ralvenia.client.ui.components.character.OUTFIT_PALETTE_HEX
import com.ralvenia.client.ui.components.character.OutfitColorIndices
import com.ralvenia.client.ui.components.character.OutfitWardrobeContent
import com.ralvenia.client.ui.components.character.isValidCharacterName
import com.ralvenia.client.ui.components.hotbar.HotbarSlot
import com.ralvenia.client.ui.components.hotbar.Item
import com.ralvenia.client.ui.components.hotbar.ItemRarity
import com.ralvenia.client.ui.components.window.DangerConfirmDialog
import com.ralvenia.client.ui.render.OutfitSpriteComposer
import com.ralvenia.client.ui.render.worldSprites
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.jetbrains.skia.Bitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class UiKitTest {
    @Test
    fun theDPadTapsHoldsSlidesAndStops() {
        val moves = mutableListOf<Direction>()
        var stops = 0
        val phone = Phone.compose { DPad(onMove = { moves += it }, onStop = { stops++ }) }
        phone.tap("DPad_NORTH")
        assertEquals(listOf(Direction.NORTH), moves)
        // A single tap sends one NORTH move and one stop.
        assertEquals(1, stops)

        moves.clear()
        // press holds without releasing: 400 ms of holding must repeat the move at least three
        // times, and every repeat must be EAST.
        phone.press("DPad_EAST").wait(400)
        assertTrue("held moves: $moves", moves.size >= 3 && moves.all { it == Direction.EAST })
        // While still held, the finger slides 50 px left and 50 px down (y grows downward). The
        // last move sent must then be SOUTH.
        phone.drag(-50f, 50f).wait(300)
        assertEquals(Direction.SOUTH, moves.last())
        phone.release()
        // Snapshot the move count at release. The 500 ms wait that follows must add no moves, and
        // the release must be the second stop.
        val sent = moves.size
        phone.wait(500)
        assertEquals(sent, moves.size)
        assertEquals(2, stops)
    }

    @Test
    fun characterNamesFollowTheRule() {
        // Names of 4 and 20 characters pass, while 2 and 21 fail. A leading digit or underscore
        // fails, as do "!" and the empty string. Underscores and hyphens are accepted after the
        // first character.
        listOf("Aria", "Bo_b", "R2-D2", "Abcdefghijklmnopqrst").forEach { assertTrue(it, isValidCharacterName(it)) }
        listOf("Al", "1Aria", "_Aria", "Aria!", "Abcdefghijklmnopqrstu", "").forEach { assertFalse(it, isValidCharacterName(it)) }
    }

    @Test
    fun theDangerDialogConfirmsOnlyTheExactName() {
        var confirmed = 0
        var cancelled = 0
        val phone = Phone.compose {
            DangerConfirmDialog("Vault", "Sell the vault", "Sell", onConfirm = { confirmed++ }, onCancel = { cancelled++ }, danger = true)
        }
        // Lowercase "vault" does not confirm, so the name must match exactly, case included.
        phone.type("DangerConfirm_Name", "vault").tap("Sell")
        assertEquals(0, confirmed)
        phone.type("DangerConfirm_Name", "Vault").tap("Sell")
        assertEquals(1, confirmed)
        // Back counts as cancel, not as confirm.
        phone.back()
        assertEquals(1, cancelled)
    }

    @Test
    fun aHotbarSlotTellsATapFromALongPress() {
        var taps = 0
        var longPresses = 0
        val herb = Item("herb-1", "healing_herb", "Healing Herb", ItemRarity.COMMON)
        // Slot index 0 is labelled "Quick slot 1".
        val phone = Phone.compose { HotbarSlot(0, herb, { taps++ }, { longPresses++ }, quickSlot = true) }
        phone.tap("Quick slot 1, Healing Herb")
        assertEquals(1 to 0, taps to longPresses)
        // An 800 ms hold counts as one long press and no tap, so taps stays at 1.
        phone.hold("Quick slot 1, Healing Herb", 800)
        assertEquals(1 to 1, taps to longPresses)
    }

    @Test
    fun dyesAndAddOnsRecolourTheComposedSprite() {
        // The sprite sheets load from the Robolectric application's assets.
        val sprites = worldSprites(RuntimeEnvironment.getApplication().assets)
        val spriteId = OutfitIdentity.bundledSpriteId("citizen_male")!!
        val dyes = OutfitColorIndices(head = 4, body = 9, legs = 7, feet = 14)
        // Composes the outfit with add-on 1 and the four dye indices, then converts the result to
        // an Android Bitmap so individual pixels can be read.
        val composed = OutfitSpriteComposer(sprites).resolve(spriteId, OutfitAddonState.ADDON1, dyes)!!.image.asAndroidBitmap()
        // The hat (add-on 1) sits above the head and takes the head's dye; the body takes its own.
        assertEquals(OUTFIT_PALETTE_HEX[9].value.toLong() ushr 32 and 0xFFFFFF, rgbAt(composed, 16, 15).toLong() and 0xFFFFFF, 40)
        assertTrue(Color.alpha(composed.getPixel(15, 2)) == 255)
        // The same pixel is transparent in the bare sprite but opaque in the composed one, so the
        // add-on layer is what fills it.
        assertEquals(0, Color.alpha(sprites.characters.getValue(spriteId).image.asAndroidBitmap().getPixel(15, 2)))

        val phone = Phone.compose { CompositedCharacterSprite("citizen_male", Modifier.size(96.dp), dyes, OutfitAddonState.ADDON1) }
        assertTrue(phone.shows("CompositedCharacterSprite"))
    }

    @Test
    fun theWardrobeDrawsAnUndyedCharacterInItsOutfitsOwnColoursNotInTheFirstDye() {
        // Renders the wardrobe and collects every pixel colour inside the character sprite's
        // bounds, column by column.
        fun tile(colors: OutfitColorIndices?): List<Int> {
            val outfits = listOf(IdentityApi.Outfit("citizen_male", "male", "Citizen"))
            val phone = Phone.compose { OutfitWardrobeContent(outfits, "citizen_male", colors, OutfitAddonState.BASE, {}, {}, {}, {}) }
            val box = phone.boundsOf("CompositedCharacterSprite")
            // render takes a time in nanoseconds, so the millisecond uptime is multiplied by
            // 1,000,000.
            val image = Bitmap.makeFromImage(phone.scene!!.render(SystemClock.uptimeMillis() * 1_000_000L))
            return (box.left.toInt() until box.right.toInt()).flatMap { x -> (box.top.toInt() until box.bottom.toInt()).map { y -> image.getColor(x, y) } }
        }
        // Default dye indices and null must draw differently, so a null dye set is not treated as
        // dyeing with the first palette entries.
        assertNotEquals(tile(OutfitColorIndices()), tile(null))
    }

    @Test
    fun aLongChatLineWrapsInItsSpeechBubble() {
        val phone = Phone.compose {
            val measurer = rememberTextMeasurer()
            Canvas(Modifier.size(300.dp, 200.dp).background(Black)) {
                // The bubble is anchored at the canvas's horizontal centre, 8 px above its bottom
                // edge.
                drawActorLabel(measurer, "Aria", "The herald waits by the northern gate and asks for you by name", true, size.width / 2, size.height - 8f, 32f)
            }
        }
        val image = Bitmap.makeFromImage(phone.scene!!.render(SystemClock.uptimeMillis() * 1_000_000L))
        // Counts the image rows in which any pixel matches rgb within 3 on each of red, green and
        // blue.
        fun rows(rgb: Long) = (0 until image.height).count { y -> (0 until image.width).any { x -> listOf(16, 8, 0).all { Math.abs((image.getColor(x, y) shr it and 0xFF) - (rgb shr it and 0xFF).toInt()) <= 3 } } }
        // On black the bubble's fill is #28231F and the name box's #101314; three lines of speech
        // stand more than twice as high as the one-line name box.
        assertTrue(rows(0x28231F) > 2 * rows(0x101314))
    }

    /**
     * Returns the packed ARGB Int; callers mask it to 0xFFFFFF to drop the alpha.
     */
    private fun rgbAt(bitmap: android.graphics.Bitmap, x: Int, y: Int) = bitmap.getPixel(x, y)

    /**
     * Chosen over JUnit's overloads for (Long, Long, Int). For example, expected 0x102030 and
     * actual 0x122030 with tolerance 40 pass, because red differs by 2 and green and blue by 0.
     */
    private fun assertEquals(expected: Long, actual: Long, tolerance: Int) {
        val channels = listOf(16, 8, 0).map { shift -> Math.abs(((expected shr shift) and 0xFF) - ((actual shr shift) and 0xFF)) }
        assertTrue("expected #%06x, got #%06x".format(expected, actual), channels.all { it <= tolerance })
    }
}
