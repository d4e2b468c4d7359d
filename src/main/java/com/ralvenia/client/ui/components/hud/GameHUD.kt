package com.ralvenia.client.ui.components.hud

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.core.widgets.Optimizer
import com.ralvenia.client.ui.components.movement.DEAD_ZONE_DP

/**
 * Safe-area offsets for the slots of [FourWayGameHUD].
 */
private val HUD_SAFE_START_PADDING: Dp = 8.dp
/**
 * This is applied as a negative Y offset. It lifts the dpad 5.dp above the bottom inset edge
 * without changing its measured layout size.
 */
private val HUD_SAFE_BOTTOM_PADDING: Dp = 5.dp
/**
 * This offset is measured from the top edge of the box. The box has no top inset padding, so this
 * value alone sets how far the quick items sit below the top of the window.
 */
private val HUD_QUICK_ITEM_TOP: Dp = 159.dp

/**
 * Alternate full-screen HUD layout.
 *
 * Layout:
 * - Bottom-start: dpad via [dpad] slot with safe-area offset
 * - Top-start: optional quick items via [topControls]
 * - Full-screen region: right controls via [rightControls]
 *
 * The box is padded by the horizontal and bottom safe-drawing insets.
 * The testTag is "FourWayGameHUD" for integration tests.
 *
 * @param dpad Content for the bottom-left dpad slot.
 * @param topControls Optional content for the top-start quick item slot.
 * @param rightControls Content for the full-screen right-side controls region.
 */
@Composable
fun FourWayGameHUD(
    modifier: Modifier = Modifier,
    dpad: @Composable (Modifier) -> Unit,
    topControls: (@Composable (Modifier) -> Unit)? = null,
    rightControls: @Composable (Modifier) -> Unit,
) {
    // Box draws later children on top, and they get pointer input first. The full-screen
    // rightControls is therefore layered above the dpad and the quick items.
    Box(
        modifier = modifier
            .fillMaxSize()
            .windowInsetsPadding(
                WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom),
            )
            .testTag("FourWayGameHUD"),
    ) {
        // Bottom-start: dpad, lifted by a negative Y offset
        dpad(
            Modifier
                .align(Alignment.BottomStart)
                .offset(
                    x = HUD_SAFE_START_PADDING,
                    y = -HUD_SAFE_BOTTOM_PADDING,
                ),
        )

        // Top-start: quick item slots over the game viewport.
        topControls?.invoke(
            Modifier
                .align(Alignment.TopStart)
                .offset(
                    x = HUD_SAFE_START_PADDING,
                    y = HUD_QUICK_ITEM_TOP,
                ),
        )

        // Full-screen overlay: right buttons
        rightControls(Modifier.fillMaxSize())
    }
}

/**
 * Minimum tap-target size. Used for the reserved empty menu and why slots.
 */
val MIN_TOUCH_TARGET: Dp = 44.dp

/**
 * Staged HUD layout.
 *
 * The dpad, the dead-zone Spacer and the actions are always shown;
 * [healthBar] and [chatToggle] are shown whenever they are given. The other
 * slots fade in by stage:
 *
 *  - **Stage 1:** Menu.
 *  - **Stage 2:** Hotbar and "Why this matters?" button.
 *  - **Stage 3:** Reputation/gold and nearby entities.
 *
 * The menu and why slots always reserve a [MIN_TOUCH_TARGET] spacer, even
 * while their content is hidden.
 *
 * @param modifier Modifier for this layout (default: empty).
 * @param stage Rollout stage controlling panel visibility. `0` is the default.
 * @param deadZone Horizontal gap between dpad and actions. Defaults to
 *   [DEAD_ZONE_DP].
 * @param dpad Dpad composable — accepts a modifier.
 * @param actions Action buttons composable — accepts a modifier.
 * @param healthBar Essential: health/mana bars. **Never gated.**
 * @param chatToggle Essential: chat toggle. **Never gated.**
 * @param menu Core: Menu button.
 * @param hotbar Spell/item hotbar.
 * @param why "Why this matters?" expander button.
 * @param repGold Core: reputation + gold display.
 * @param nearby Core: nearby-entities display.
 */
@Composable
fun GameHUD(
    modifier: Modifier = Modifier,
    stage: Int = 0,
    deadZone: Dp = DEAD_ZONE_DP,
    dpad: @Composable (Modifier) -> Unit,
    actions: @Composable (Modifier) -> Unit,
    healthBar: (@Composable (Modifier) -> Unit)? = null,
    chatToggle: (@Composable (Modifier) -> Unit)? = null,
    menu: (@Composable (Modifier) -> Unit)? = null,
    hotbar: (@Composable (Modifier) -> Unit)? = null,
    why: (@Composable (Modifier) -> Unit)? = null,
    repGold: (@Composable (Modifier) -> Unit)? = null,
    nearby: (@Composable (Modifier) -> Unit)? = null,
) {
    ConstraintLayout(
        modifier = modifier
            .fillMaxSize()
            .testTag("GameHUD"),
        optimizationLevel = Optimizer.OPTIMIZATION_STANDARD,
    ) {
        // Destructuring createRefs() supplies one reference per slot. Each reference must be bound
        // by constrainAs at most once.
        val (
            dpadRef,
            deadZoneRef,
            actionsRef,
            healthRef,
            chatRef,
            menuRef,
            hotbarRef,
            whyRef,
            repGoldRef,
            nearbyRef,
        ) = createRefs()

        // Essential — anchored to bottom-start.
        dpad(Modifier.constrainAs(dpadRef) {
            // The dpad anchors the dead zone and the hotbar, so moving it moves both of them too.
            start.linkTo(parent.start)
            bottom.linkTo(parent.bottom)
        })

        // Dead zone: a 1.dp-high Spacer of width deadZone right of the dpad.
        Spacer(
            modifier = Modifier
                .width(deadZone)
                .height(1.dp)
                .testTag("GameHUD_DeadZone")
                .constrainAs(deadZoneRef) {
                    // The actions are linked to the parent end only, so in this layout the Spacer
                    // does not decide where they sit.
                    start.linkTo(dpadRef.end)
                    bottom.linkTo(parent.bottom)
                },
        )

        // Essential — anchored to bottom-end.
        actions(Modifier.constrainAs(actionsRef) {
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        })

        // Essential — health/mana bars in top-end. **Never gated.**
        healthBar?.invoke(
            Modifier
                .testTag("GameHUD_Health")
                .constrainAs(healthRef) {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                },
        )

        // Essential — chat toggle in top-start. **Never gated behind stage.**
        chatToggle?.invoke(
            Modifier
                .testTag("GameHUD_Chat")
                .constrainAs(chatRef) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                },
        )

        // Core (stage ≥ 1) — Menu button, below the chat toggle when there is
        // one. The reserved Spacer keeps the slot's size while it is hidden.
        Box(
            modifier = Modifier
                .constrainAs(menuRef) {
                    start.linkTo(parent.start)
                    // chatRef only gets constraints when chatToggle is invoked. Without a chat
                    // toggle, the menu anchors to the parent top instead of an unconstrained
                    // reference.
                    if (chatToggle != null) {
                        top.linkTo(chatRef.bottom, margin = 8.dp)
                    } else {
                        top.linkTo(parent.top)
                    }
                },
        ) {
            // This keeps the Box at least 44x44.dp whether or not the menu is visible. The slot's
            // footprint therefore does not change across stages.
            Spacer(
                modifier = Modifier
                    .size(MIN_TOUCH_TARGET)
                    .testTag("GameHUD_Menu_Reserved"),
            )

            // Content is shown only when the stage is reached and a menu is supplied. After the
            // exit animation ends, AnimatedVisibility removes the content from composition.
            AnimatedVisibility(
                visible = stage >= 1 && menu != null,
                enter = fadeIn() + scaleIn(initialScale = 0.8f),
                exit = fadeOut() + scaleOut(targetScale = 0.8f),
            ) {
                // While the exit animation runs, the content is still composed and menu may
                // already be null, hence the safe call. The same applies to the other gated slots.
                menu?.invoke(
                    Modifier
                        .testTag("GameHUD_Menu")
                        .size(MIN_TOUCH_TARGET),
                )
            }
        }

        // Stage ≥ 2 — hotbar above the dpad, sliding in vertically.
        Box(
            modifier = Modifier.constrainAs(hotbarRef) {
                start.linkTo(dpadRef.start)
                // The hotbar's bottom sits 8.dp above the dpad's top. This Box has no reserved
                // Spacer, so it takes up no size while the hotbar is hidden.
                bottom.linkTo(dpadRef.top, margin = 8.dp)
            },
        ) {
            AnimatedVisibility(
                visible = stage >= 2 && hotbar != null,
                enter = slideInVertically(initialOffsetY = { fullHeight -> fullHeight }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { fullHeight -> fullHeight }) + fadeOut(),
            ) {
                hotbar?.invoke(Modifier.testTag("GameHUD_Hotbar"))
            }
        }

        // Stage ≥ 2 — "Why this matters?" expander next to the actions,
        // always reserving one touch target.
        Box(
            modifier = Modifier.constrainAs(whyRef) {
                // The why button sits diagonally above and to the left of the actions, 8.dp clear
                // on both axes.
                end.linkTo(actionsRef.start, margin = 8.dp)
                bottom.linkTo(actionsRef.top, margin = 8.dp)
            },
        ) {
            Spacer(
                modifier = Modifier
                    .size(MIN_TOUCH_TARGET)
                    .testTag("GameHUD_Why_Reserved"),
            )
            AnimatedVisibility(
                visible = stage >= 2 && why != null,
                enter = fadeIn() + scaleIn(initialScale = 0.8f),
                exit = fadeOut() + scaleOut(targetScale = 0.8f),
            ) {
                why?.invoke(
                    Modifier
                        .testTag("GameHUD_Why")
                        .widthIn(min = MIN_TOUCH_TARGET)
                        .heightIn(min = MIN_TOUCH_TARGET),
                )
            }
        }

        // Core (stage ≥ 3) — reputation + gold display beside the health bars.
        Box(
            modifier = Modifier.constrainAs(repGoldRef) {
                // The rep/gold display is placed left of the health bars and top-aligned with
                // them. healthRef only gets constraints when healthBar is supplied; without it,
                // the display takes the top-end corner instead.
                if (healthBar != null) {
                    end.linkTo(healthRef.start, margin = 8.dp)
                    top.linkTo(healthRef.top)
                } else {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                }
            },
        ) {
            AnimatedVisibility(
                visible = stage >= 3 && repGold != null,
                enter = fadeIn() + scaleIn(initialScale = 0.9f),
                exit = fadeOut() + scaleOut(targetScale = 0.9f),
            ) {
                repGold?.invoke(Modifier.testTag("GameHUD_RepGold"))
            }
        }

        // Core (stage ≥ 3) — nearby-entities display below the health bars.
        Box(
            modifier = Modifier.constrainAs(nearbyRef) {
                end.linkTo(parent.end)
                // The nearby display is end-aligned with the parent and sits 8.dp below the health
                // bars' bottom.
                top.linkTo(healthRef.bottom, margin = 8.dp)
            },
        ) {
            AnimatedVisibility(
                visible = stage >= 3 && nearby != null,
                enter = fadeIn() + scaleIn(initialScale = 0.9f),
                exit = fadeOut() + scaleOut(targetScale = 0.9f),
            ) {
                nearby?.invoke(Modifier.testTag("GameHUD_Nearby"))
            }
        }
    }
}

/**
 * Simple 3-slot HUD layout (dpad + dead-zone Spacer + actions).
 *
 * For the staged layout, see [GameHUD].
 *
 * @param modifier Modifier for this layout (default: empty).
 * @param deadZone Horizontal gap between dpad and actions. Defaults to
 *   [DEAD_ZONE_DP].
 * @param dpad Dpad composable — accepts a modifier.
 * @param actions Action buttons composable — accepts a modifier.
 */
@Composable
fun GameHUDSimple(
    modifier: Modifier = Modifier,
    deadZone: Dp = DEAD_ZONE_DP,
    dpad: @Composable (Modifier) -> Unit,
    actions: @Composable (Modifier) -> Unit,
) {
    ConstraintLayout(
        modifier = modifier
            .fillMaxSize()
            .testTag("GameHUD"),
        optimizationLevel = Optimizer.OPTIMIZATION_STANDARD,
    ) {
        val (dpadRef, deadZoneRef, actionsRef) = createRefs()

        // Anchor the dpad at bottom-start.
        dpad(Modifier.constrainAs(dpadRef) {
            start.linkTo(parent.start)
            bottom.linkTo(parent.bottom)
        })

        // Dead zone: a 1.dp-high Spacer of width deadZone right of the dpad.
        Spacer(
            modifier = Modifier
                .width(deadZone)
                .height(1.dp)
                .testTag("GameHUD_DeadZone")
                .constrainAs(deadZoneRef) {
                    start.linkTo(dpadRef.end)
                    bottom.linkTo(parent.bottom)
                },
        )

        // Anchor the actions to the bottom, starting at the dead-zone end.
        actions(Modifier.constrainAs(actionsRef) {
            // The actions begin at the Spacer's end, so the gap from the dpad is exactly deadZone.
            // For example, a 120.dp-wide dpad with a 48.dp deadZone puts the actions' start at
            // 168.dp.
            start.linkTo(deadZoneRef.end)
            bottom.linkTo(parent.bottom)
        })
    }
}
