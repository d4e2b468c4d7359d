/*
 * Builds the character screens: a roster of the account's characters with a sprite preview, a
 * create form and an outfit wardrobe, all in one framed window whose body switches on the page in
 * CharacterWindowState. Small pure helpers turn plain values into action flags, inline-error
 * placement, filtered outfits and error text, and CharacterWindow calls them on every
 * recomposition so buttons and messages follow the state. User input leaves only through
 * CharacterWindowCallbacks and nothing here changes the state, so the caller must pass updated
 * state back for the screen to change.
 */
package com.ralvenia.client.ui.windows

import android.graphics.Color
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvenia.client.game.OutfitIdentity
import com.ralvenia.client.network.IdentityApi
import com.ralvenia.client.ui.components.character.isValidCharacterName
import com.ralvenia.client.ui.components.character.OutfitWardrobeContent
import com.ralvenia.client.ui.components.window.WindowFrame
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.PixelInput
import com.ralvenia.client.ui.components.window.PortraitFrame
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.render.CharacterDirection
import com.ralvenia.client.ui.render.CharacterFrame
import com.ralvenia.client.ui.render.resolveSourceFrame
import com.ralvenia.client.ui.render.rememberWorldSprites
import com.ralvenia.client.ui.theme.BitmapText

// Character SCREENS only (roster / create / outfit wardrobe). The shared pixel
// frames + buttons live in ui.components.window (Window*, PixelButton, …).

internal fun trimmedName(name: String) = name.trim()

/**
 * True only on the create page when the name is flagged and a status message exists; when true,
 * Status hides the message and the form shows it under the name input instead, so it never appears
 * twice.
 */
internal fun isInlineNameError(page: CharacterPage, nameError: Boolean, status: String) =
    page == CharacterPage.CREATE && nameError && status.isNotBlank()

/**
 * Requires the account flag, no request in flight and a name that passes isValidCharacterName;
 * characterActions also checks that the page is CREATE before enabling the create button.
 */
internal fun canCreateCharacter(account: Boolean, busy: Boolean, name: String) =
    account && !busy && isValidCharacterName(name)

/**
 * Returns the outfits to offer for a sex, so the wardrobe never comes back empty.
 */
internal fun outfitsForSex(
    outfits: List<IdentityApi.Outfit>,
    sex: String,
    wornOutfitId: String? = null,
): List<IdentityApi.Outfit> {
    // Hidden outfits are dropped unless one is the outfit currently worn, so a worn hidden outfit
    // stays visible and selectable.
    val selectable = outfits.filter { !it.hidden || it.outfitId == wornOutfitId }
    // The sex match ignores case, and if nothing matches the whole selectable list is used.
    // Example: visible male A, hidden female B worn, visible female C; "FEMALE" yields B and C,
    // while "other" matches none and falls back to A, B and C.
    return selectable.filter { it.sex.equals(sex, true) }.ifEmpty { selectable }
}

/**
 * A blank worldId shows a dash, so the roster row's second line is never empty.
 */
internal fun slotSubtitle(character: IdentityApi.Character) = character.worldId.ifBlank { "—" }

/**
 * Pairs the character's sex with its outfitId, in that order.
 */
internal fun characterSelection(character: IdentityApi.Character): Pair<String, String> =
    character.sex to character.outfitId

/**
 * Computes every button's enabled flag from one set of inputs, so a busy state or a missing
 * selection disables all actions together. The first two flags share the same roster condition,
 * the third is always false, and the last two need the CREATE or OUTFIT page; the outfit flag also
 * needs a chosen outfit.
 */
internal fun characterActions(
    page: CharacterPage,
    account: Boolean,
    busy: Boolean,
    selected: Boolean,
    name: String,
    outfit: String?,
) = CharacterActions(
    page == CharacterPage.ROSTER && account && !busy && selected,
    page == CharacterPage.ROSTER && account && !busy && selected,
    false,
    page == CharacterPage.CREATE && canCreateCharacter(account, busy, name),
    page == CharacterPage.OUTFIT && account && !busy && selected && outfit != null,
)

/**
 * Maps an error code to the message shown. Some codes pass the message through, some use it with a
 * fallback when blank, and rate_limited, banned and invalid_name always show fixed text. Example:
 * ("name_taken", "") gives the name-taken fallback, and an unknown ("x", "boom") gives "Error (x):
 * boom".
 */
internal fun characterError(code: String, message: String) =
    when (code) {
        "not_authenticated" -> message
        "csrf_missing", "csrf_failed" -> message
        "rate_limited" -> "Too many attempts. Try again later."
        "email_unverified" -> message.ifBlank { "Verify your email before creating a character." }
        "banned" -> "Account banned."
        "name_taken" -> message.ifBlank { "That character name is already taken." }
        "invalid_name" -> "Name must be 3-20 chars, start with a letter, and use only letters/numbers/-/_"
        "invalid_input" -> message.ifBlank { "Enter a valid character name." }
        "not_found", "character_not_found" -> message.ifBlank { "That character is not available on the signed-in account." }
        "network_error" -> "Network error: $message"
        else -> "Error ($code): $message"
    }

/**
 * Draws the south-facing idle frame of a character sprite. A null or unknown outfit id falls back
 * to an empty string, and if no sprite is found an empty PortraitFrame is drawn in its place.
 */
@Composable
private fun CharacterSprite(outfitId: String?, modifier: Modifier = Modifier) {
    val sprite = rememberWorldSprites().characters[OutfitIdentity.bundledSpriteId(outfitId ?: "")]
    if (sprite != null) CharacterIdleImage(sprite, modifier) else PortraitFrame(modifier) {}
}

/** The south-facing idle frame of [sprite], cropped to its opaque pixels and scaled by a whole number. */
@Composable
fun CharacterIdleImage(sprite: com.ralvenia.client.ui.render.CharacterSprite, modifier: Modifier = Modifier) {
    // The source frame is the idle column of the south row, taken from the sprite's metadata.
    val frame = resolveSourceFrame(sprite.metadata, CharacterFrame(CharacterDirection.SOUTH, sprite.metadata.idleColumn))
    // Crop the idle frame to its opaque pixels; a fully transparent frame keeps the whole cell.
    val bounds = remember(sprite, frame) {
        // The loop reads every pixel of the frame once, and remember keyed on sprite and frame
        // keeps this scan from running again on each recomposition.
        val bitmap = sprite.image.asAndroidBitmap()
        // Min starts past the far edge and max starts at -1, so the first opaque pixel sets
        // all four; if none is found max stays below min.
        var minX = frame.width
        var minY = frame.height
        var maxX = -1
        var maxY = -1
        for (y in 0 until frame.height) {
            for (x in 0 until frame.width) {
                if (Color.alpha(bitmap.getPixel(frame.x + x, frame.y + y)) != 0) {
                    minX = minOf(minX, x)
                    minY = minOf(minY, y)
                    maxX = maxOf(maxX, x)
                    maxY = maxOf(maxY, y)
                }
            }
        }
        // The bounds array is x, y, width, height in sheet pixels. Example: in a 32x32 frame
        // with opaque pixels at x 10..21 and y 4..31, it becomes frame.x+10, frame.y+4, 12,
        // 28.
        if (maxX < minX) {
            intArrayOf(frame.x, frame.y, frame.width, frame.height)
        } else {
            intArrayOf(frame.x + minX, frame.y + minY, maxX - minX + 1, maxY - minY + 1)
        }
    }
    Canvas(modifier.clipToBounds()) {
        // Integer scale keeps the pixel art crisp.
        val scale = minOf(size.width / bounds[2], size.height / bounds[3]).toInt().coerceAtLeast(1)
        val width = bounds[2] * scale
        val height = bounds[3] * scale
        // Copies the cropped source rectangle into the centred destination rectangle;
        // FilterQuality.None keeps scaled pixels as hard-edged blocks.
        drawImage(
            sprite.image,
            IntOffset(bounds[0], bounds[1]),
            IntSize(bounds[2], bounds[3]),
            IntOffset(((size.width - width) / 2).toInt(), ((size.height - height) / 2).toInt()),
            IntSize(width, height),
            filterQuality = FilterQuality.None,
        )
    }
}

/**
 * Renders the status row under the body and renders nothing when there is no text, no work in
 * progress and no retry to offer.
 */
@Composable
private fun Status(state: CharacterWindowState, callbacks: CharacterWindowCallbacks) {
    // On an inline name error the text is blanked here, because the form already shows it under
    // the input.
    val statusText = if (isInlineNameError(state.page, state.nameError, state.status)) "" else state.status
    if (statusText.isBlank() && !state.busy && !state.retry) return
    Row(Modifier.fillMaxWidth().testTag("CharacterStatus"), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (state.busy) CircularProgressIndicator(Modifier.size(24.dp), windowGold, strokeWidth = 2.dp)
        // While busy with no message, "Loading..." fills the row so the spinner is never alone.
        Text(if (state.busy && statusText.isBlank()) "Loading..." else statusText, Modifier.weight(1f), color = windowText, fontSize = 12.sp, lineHeight = 15.sp)
        // Retry is shown only when state.retry is set and is disabled while a request is running.
        if (state.retry) PixelButton("Retry", callbacks.retry, Modifier.width(120.dp), enabled = !state.busy)
    }
}

/**
 * Lays out the whole character window for the current page: a header, a scrolling body for roster,
 * create or outfit, the status row, then the page's action buttons. The system back gesture, the
 * header chevron and Cancel all call callbacks.back.
 */
@Composable
internal fun CharacterWindow(
    state: CharacterWindowState,
    callbacks: CharacterWindowCallbacks,
    padding: PaddingValues = PaddingValues(top = 24.dp, bottom = 24.dp),
) {
    BackHandler(onBack = callbacks.back)
    // Null when selectedCharacter is not in the list; then every selection-based action is off and
    // the preview shows placeholder text.
    val selected = state.characters.firstOrNull { it.characterId == state.selectedCharacter }
    val actions = characterActions(state.page, state.account, state.busy, selected != null, state.name, state.outfit)
    val inlineNameError = isInlineNameError(state.page, state.nameError, state.status)
    val nameScrollTarget = remember { BringIntoViewRequester() }
    // Keyed on page, nameError and status, so a new error message scrolls the name field into view
    // again even if the flag was already set.
    LaunchedEffect(state.page, state.nameError, state.status) { if (inlineNameError) nameScrollTarget.bringIntoView() }
    Box(
        Modifier
            .fillMaxSize()
            .background(ComposeColor(0xFF10110E)),
    ) {
        WindowFrame(
            "panel_frame",
            Modifier.fillMaxSize().padding(padding).padding(8.dp).testTag("WindowPanel"),
        ) {
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PixelButton("", callbacks.back, Modifier.size(48.dp), contentDescription = "Back", icon = "chev_l")
                    WindowFrame("button_frame", Modifier.weight(1f).height(48.dp)) {
                        // Only CREATE gets its own title; the roster and the outfit page both show
                        // "Character Select".
                        GothicSerifText(if (state.page == CharacterPage.CREATE) "New Character" else "Character Select", modifier = Modifier.fillMaxWidth(), align = TextAlign.Center, fontSize = 22.sp)
                    }
                }
                // The roster stacks one row per character, a new-character row and a fixed-height
                // preview panel in a single scrolling column.
                if (state.page == CharacterPage.ROSTER) {
                    Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        state.characters.forEach { character ->
                            val image = if (character.characterId == state.selectedCharacter) "list_row_selected" else "list_row"
                            WindowFrame(
                                image,
                                Modifier
                                    .fillMaxWidth()
                                    .height(80.dp)
                                    .clickable(enabled = !state.busy) { callbacks.character(character.characterId) },
                            ) {
                                Row(
                                    Modifier
                                        .fillMaxSize()
                                        .padding(WindowConstants.WindowBodyInset),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    Column(Modifier.weight(1f)) {
                                        GothicSerifText(character.name, fontSize = 17.sp)
                                        GothicBodyText(slotSubtitle(character))
                                    }
                                    if (character.characterId == state.selectedCharacter) GothicBodyText("Selected", fontSize = 13.sp)
                                }
                            }
                        }
                        WindowFrame(
                            "list_row",
                            Modifier
                                .fillMaxWidth()
                                .height(56.dp)
                                .clickable(enabled = !state.busy, onClick = callbacks.newCharacter),
                        ) { GothicBodyText("+ New Character", Modifier.fillMaxSize(), align = TextAlign.Center, color = windowGold, fontSize = 16.sp) }
                        // The preview panel is 340 dp tall; the sprite takes whatever height
                        // remains after the info row.
                        WindowFrame("list_row", Modifier.fillMaxWidth().height(340.dp)) {
                            Column(
                                Modifier
                                    .fillMaxSize()
                                    .padding(WindowConstants.WindowBodyInset),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                PortraitFrame(
                                    Modifier.fillMaxWidth().weight(1f),
                                ) {
                                    CharacterSlotContent(selected, state)
                                }
                                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                                        Box(Modifier.size(72.dp).background(WindowIconTray, RoundedCornerShape(6.dp)).border(1.dp, WindowBorderLight, RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) { WindowIcon("skull", Modifier.size(44.dp)) }
                                        Column(Modifier.weight(1f)) {
                                            GothicSerifText(selected?.name ?: "Select a character", fontSize = 19.sp)
                                            // The sex is shown with its first letter capitalised,
                                            // for example "male" becomes "Male · Lv 1"; with no
                                            // selection only " · Lv 1" is shown.
                                            GothicBodyText("${selected?.sex?.replaceFirstChar(Char::uppercaseChar).orEmpty()} · Lv 1", fontSize = 15.sp)
                                            GothicBodyText("Character deletion is unavailable", color = WindowMuted, fontSize = 13.sp)
                                        }
                                        // Shows the first two letters of the name in upper case,
                                        // for example "Aria" gives "AR", and the fixed text when
                                        // nothing is selected.
                                        GothicSerifText(selected?.name?.take(2)?.uppercase() ?: "RG", fontSize = 34.sp)
                                }
                            }
                        }
                    }
                } else {
                    // Every page other than the roster uses this scrolling form; CREATE shows the
                    // name field and anything else shows the outfit wardrobe.
                    Column(Modifier.weight(1f).testTag("CharacterForm").verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        if (state.page == CharacterPage.CREATE) {
                            WindowFrame("list_row", Modifier.fillMaxWidth().height(150.dp)) { CharacterSprite(null, Modifier.fillMaxSize()) }
                            // The BringIntoViewRequester is attached to this name block, which is
                            // what the LaunchedEffect above scrolls to.
                            Column(Modifier.fillMaxWidth().bringIntoViewRequester(nameScrollTarget), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            BitmapText("Name")
                            // Input is cut to 20 characters before it reaches the callback,
                            // matching the upper limit in the hint text.
                            PixelInput(state.name, { callbacks.name(it.take(20)) }, isError = state.nameError, enabled = !state.busy)
                            if (inlineNameError) Text(state.status, color = ComposeColor(0xFFD9675C), fontSize = 12.sp, lineHeight = 15.sp)
                            else BitmapText("3-20 chars, start with a letter, letters/numbers/-/_", fontSize = 10.dp)
                            }
                        } else {
                            // Passes outfit, colours and addons with their callbacks; the wardrobe
                            // is disabled while busy.
                            OutfitWardrobeContent(
                                outfitsForSex(state.outfits, selected?.sex.orEmpty(), state.outfit),
                                state.outfit,
                                state.colors,
                                state.addons,
                                callbacks.outfit,
                                callbacks.colors,
                                callbacks.resetColors,
                                callbacks.addons,
                                outfitEngine = state.outfitEngine,
                                syncStatus = state.syncStatus,
                                enabled = !state.busy,
                            )
                        }
                    }
                }
                // Status sits between the body and the buttons on every page.
                Status(state, callbacks)
                if (state.page == CharacterPage.ROSTER) {
                    PixelButton("Enter world", callbacks.enter, Modifier.fillMaxWidth(), enabled = actions.enter, primary = true)
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Delete is always disabled and its click does nothing; it stays visible
                        // with an explanation for accessibility.
                        PixelButton("Delete", {}, Modifier.weight(1f), enabled = false, contentDescription = "Character deletion is unavailable", icon = "skull", quiet = true)
                        PixelButton("Outfit", callbacks.edit, Modifier.weight(1f), enabled = actions.outfit, icon = "eye")
                    }
                } else {
                    // The label, the callback and the enabled flag are all chosen by page in one
                    // line, so CREATE gets create and every other page gets save.
                    PixelButton(if (state.page == CharacterPage.CREATE) "Create character" else "Save outfit", if (state.page == CharacterPage.CREATE) callbacks.create else callbacks.save, Modifier.fillMaxWidth(), enabled = if (state.page == CharacterPage.CREATE) actions.create else actions.save, primary = true)
                    // Cancel leaves the page through the same back callback as the header button
                    // and the system back gesture.
                    PixelButton("Cancel", callbacks.back, Modifier.fillMaxWidth(), enabled = !state.busy)
                }
            }
        }
    }
}
