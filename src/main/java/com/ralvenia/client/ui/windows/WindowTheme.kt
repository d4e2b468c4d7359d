/*
 * The window screens' colours, insets, text styles, icons, the character portrait and the links
 * to the reference sections.
 */
package com.ralvenia.client.ui.windows

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.game.OutfitIdentity
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.PortraitFrame
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.render.rememberWorldSprites
import com.ralvenia.client.ui.theme.assetImage

/**
 * Opaque ARGB colours: the leading FF byte gives full alpha, and the remaining three bytes are
 * red, green and blue.
 */
val WindowIconTray = Color(0xFF1C1A15)
val WindowBorderLight = Color(0xFF8A7650)
val WindowMuted = Color(0xFF9A927F)

/**
 * A single inset value, read as WindowConstants.WindowBodyInset.
 */
object WindowConstants {
    val WindowBodyInset: Dp = 10.dp
}

/**
 * Bold serif text that defaults to gold at 18sp. All of its parameters go straight to Text.
 */
@Composable
fun GothicSerifText(
    text: String,
    modifier: Modifier = Modifier,
    align: TextAlign = TextAlign.Start,
    color: Color = windowGold,
    fontSize: TextUnit = 18.sp,
) {
    // The modifier goes on the Text itself, so the caller's size and padding wrap the text
    // directly. GothicBodyText puts its modifier on an outer Box instead.
    Text(text, modifier, color = color, fontSize = fontSize, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold, textAlign = align)
}

@Composable
fun GothicBodyText(
    text: String,
    modifier: Modifier = Modifier,
    align: TextAlign = TextAlign.Start,
    color: Color = windowText,
    fontSize: TextUnit = 14.sp,
) {
    // The Box takes the caller's modifier. Only TextAlign.Center centres the text in it. Every
    // other value, End included, places the text at the vertical centre of the start edge, and
    // textAlign then works only within the text's own width.
    Box(modifier, contentAlignment = if (align == TextAlign.Center) Alignment.Center else Alignment.CenterStart) {
        Text(text, color = color, fontSize = fontSize, fontFamily = FontFamily.Serif, textAlign = align)
    }
}

/** An icon from assets/ui/icon_<name>.png, or its glyph when the art is missing. */
@Composable
fun WindowIcon(name: String, modifier: Modifier = Modifier) {
    // The AssetManager comes from the current context and is part of the remember key, along with
    // the name.
    val assets = LocalContext.current.assets
    // The bitmap is loaded once for each assets and name pair, and is loaded again when the name
    // changes. A null result selects the glyph fallback below.
    val image = remember(assets, name) { assetImage(assets, "ui/icon_$name.png") }
    if (image != null) {
        Canvas(modifier) {
            // The whole source bitmap is stretched to the canvas size, which is truncated to whole
            // pixels. FilterQuality.None keeps hard pixel edges, so a 16×16 icon on a 48×48 canvas
            // turns each source pixel into a sharp 3×3 block.
            drawImage(image, IntOffset.Zero, IntSize(image.width, image.height), IntOffset.Zero,
                IntSize(size.width.toInt(), size.height.toInt()), filterQuality = FilterQuality.None)
        }
    } else {
        Box(modifier, contentAlignment = Alignment.Center) {
            // Three names have fixed symbols. Any other name shows its first character in upper
            // case, so "bag" shows "B", and an empty name shows empty text.
            Text(when (name) { "skull" -> "☠"; "eye" -> "◉"; "chev_l" -> "‹"; else -> name.take(1).uppercase() }, color = windowGold)
        }
    }
}

/** The character's idle picture, facing south, from a world or bundled sprite id. */
@Composable
fun CharacterPortrait(spriteId: String?, modifier: Modifier = Modifier) {
    val sprites = rememberWorldSprites()
    // When OutfitIdentity knows the id, its bundled sprite id is used. Otherwise the id is kept as
    // given, and a null id stays null.
    val bundled = OutfitIdentity.bySpriteId(spriteId)?.bundledSpriteId ?: spriteId
    // Character sprites are checked before creature visuals. A null id, or one found in neither
    // map, leaves sprite null.
    val sprite = bundled?.let { sprites.characters[it] ?: sprites.visualCreatures[it] }
    PortraitFrame(modifier) {
        // The frame is drawn in every case. Only the idle image depends on a sprite being found.
        if (sprite != null) CharacterIdleImage(sprite, Modifier.fillMaxSize())
    }
}

/** One button per reference section. */
@Composable
fun ReferenceLinks(onSelect: (ReferenceSection) -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier is extended with fillMaxWidth, so the row always spans the full width.
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Sections appear in enum declaration order. Each button gets weight 1f, so all buttons
        // share the width equally, and each has a test tag built from the enum name.
        ReferenceSection.entries.forEach { section ->
            PixelButton(section.label, { onSelect(section) }, Modifier.weight(1f).testTag("ReferenceLink_${section.name}"))
        }
    }
}
