/*
 * Captures every argument of one HUD call so it can be replayed later as a two-argument function
 * of a composer and a changed value. The constructor fills the fields once and nothing reassigns
 * them. invoke hands them to GameHUDKt.gameHUDLambda in constructor order, then adds the composer
 * and the changed value it receives.
 */
package com.ralvenia.client.ui.components.hud;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

// Restart lambda: re-invokes the HUD composable with its captured arguments.
public final class GameHUDKtExternalSyntheticLambda0 implements Function2 {
  public final Modifier modifier;

  public final int maxVisibleArcActions;

  public final float arcRadiusExtraDp;

  public final Function3 topRail;

  public final Function3 topStatus;

  public final Function3 notices;

  public final Function3 hotbarRail;

  public final Function3 actionSheet;

  public final Function3 journalPanel;

  public final Function3 portraitPouch;

  public final Function3 dpad;

  public final Function3 actions;

  /**
   * The three int fields pass through untouched; nothing in this class reads or combines their
   * bits.
   */
  public final int changedFlags;

  public final int changedFlags1;

  public final int defaultFlags;

  public GameHUDKtExternalSyntheticLambda0(Modifier modifier, int maxVisibleArcActions, float arcRadiusExtraDp,
      Function3 topRail, Function3 topStatus, Function3 notices, Function3 hotbarRail, Function3 actionSheet,
      Function3 journalPanel, Function3 portraitPouch, Function3 dpad, Function3 actions, int changedFlags,
      int changedFlags1, int defaultFlags) {
    this.modifier = modifier;
    this.maxVisibleArcActions = maxVisibleArcActions;
    this.arcRadiusExtraDp = arcRadiusExtraDp;
    this.topRail = topRail;
    this.topStatus = topStatus;
    this.notices = notices;
    this.hotbarRail = hotbarRail;
    this.actionSheet = actionSheet;
    this.journalPanel = journalPanel;
    this.portraitPouch = portraitPouch;
    this.dpad = dpad;
    this.actions = actions;
    this.changedFlags = changedFlags;
    this.changedFlags1 = changedFlags1;
    this.defaultFlags = defaultFlags;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    // The second argument is cast to Integer, so callers must pass a boxed Int; any other Number
    // type fails with ClassCastException. Whatever gameHUDLambda returns is returned as is.
    return GameHUDKt.gameHUDLambda(
      modifier,
      maxVisibleArcActions,
      arcRadiusExtraDp,
      topRail,
      topStatus,
      notices,
      hotbarRail,
      actionSheet,
      journalPanel,
      portraitPouch,
      dpad,
      actions,
      changedFlags,
      changedFlags1,
      defaultFlags,
      (Composer) composer,
      (Integer) changed
    );
  }
}
