/*
 * Runs as the content body of a ConstraintLayout and then schedules a layout effect. Each child's
 * constraint block is kept with remember. The dpad block is one shared instance, the spacer block
 * captures the dpad reference, and the actions block captures the spacer reference. This chains
 * placement from dpad to spacer to actions. The effect, built from scope, start, end and channel,
 * runs after every successful composition of this body.
 */
package com.ralvenia.client.ui.components.hud;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.node.Ref;
import androidx.compose.ui.platform.TestTagKt;
import androidx.compose.ui.unit.Dp;
import androidx.constraintlayout.compose.CompositionSource;
import androidx.constraintlayout.compose.ConstrainedLayoutReference;
import androidx.constraintlayout.compose.ConstraintLayoutScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.channels.Channel;

// ConstraintLayout content: dpad, a dead-zone spacer, then the action cluster.
public final class GameHUDKt6 extends Lambda implements Function2 {
  final MutableState contentTracker;

  final Ref compositionSource;

  final ConstraintLayoutScope scope;

  final Channel channel;

  final MutableState start;

  final MutableState end;

  final Function3 dpad;

  final float deadZone;

  final Function3 actions;

  public GameHUDKt6(MutableState contentTracker, Ref compositionSource, ConstraintLayoutScope scope,
      Channel channel, MutableState start, MutableState end, Function3 dpad, float deadZone,
      Function3 actions) {
    super(2);
    this.contentTracker = contentTracker;
    this.compositionSource = compositionSource;
    this.scope = scope;
    this.channel = channel;
    this.start = start;
    this.end = end;
    this.dpad = dpad;
    this.deadZone = deadZone;
    this.actions = actions;
  }

  @Override
  public Object invoke(Object composer, Object changed) {
    // The boxed entry point requires changed to be a Number and unboxes it before the typed
    // overload runs; it always returns Unit.
    invoke((Composer) composer, ((Number) changed).intValue());
    return Unit.INSTANCE;
  }

  public final void invoke(Composer composer, int changed) {
    ComposerKt.sourceInformation(composer, "C381@17480L14,383@17562L681,383@17551L692:ConstraintLayout.kt#fysre8");
    // With changed 6, 6 & 3 is 2, so a composer that allows skipping jumps to the group end and
    // keeps the last output; with changed 0 the body always runs.
    if ((changed & 3) == 2 && composer.getSkipping()) {
      composer.skipToGroupEnd();
    } else {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-74958949, changed, -1,
            "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)");
      }
      // contentTracker is written with Unit on every pass that runs the body, not only when a
      // child changes.
      contentTracker.setValue(Unit.INSTANCE);
      // Only an Unknown source becomes Content; a source already recorded is left alone.
      if (compositionSource.getValue() == CompositionSource.Unknown) {
        compositionSource.setValue(CompositionSource.Content);
      }
      // The scope is reset before createRefs so each pass starts it over; component1 to component3
      // give the dpad, spacer and actions references in that order.
      scope.reset();
      composer.startReplaceGroup(1593698209);
      ConstraintLayoutScope.ConstrainedLayoutReferences references = scope.createRefs();
      ConstrainedLayoutReference dpadRef = references.component1();
      ConstrainedLayoutReference deadZoneRef = references.component2();
      ConstrainedLayoutReference actionsRef = references.component3();

      // The dpad block captures nothing, so it is stored once and reused on every later pass.
      composer.startReplaceGroup(-1611155672);
      Object dpadBlock = composer.rememberedValue();
      if (dpadBlock == Composer.Companion.getEmpty()) {
        dpadBlock = (Function1) GameHUDSimple111.INSTANCE;
        composer.updateRememberedValue(dpadBlock);
      }
      composer.endReplaceGroup();
      dpad.invoke(scope.constrainAs((Modifier) Modifier.Companion, dpadRef, (Function1) dpadBlock), composer, 0);

      // The spacer is deadZone wide and 1 dp high; the GameHUD_DeadZone tag lets UI tests find it.
      Modifier deadZoneModifier = TestTagKt.testTag(SizeKt.height_3ABfNKs(
          SizeKt.width_3ABfNKs((Modifier) Modifier.Companion, deadZone), Dp.constructor_impl(1)), "GameHUD_DeadZone");
      composer.startReplaceGroup(-1611142732);
      // The spacer block is rebuilt only when dpadRef differs from the last pass, which keeps its
      // link to the dpad current.
      boolean dpadRefChanged = composer.changed(dpadRef);
      Object deadZoneBlock = composer.rememberedValue();
      if (dpadRefChanged || deadZoneBlock == Composer.Companion.getEmpty()) {
        deadZoneBlock = (Function1) new GameHUDSimple121(dpadRef);
        composer.updateRememberedValue(deadZoneBlock);
      }
      composer.endReplaceGroup();
      SpacerKt.Spacer(scope.constrainAs(deadZoneModifier, deadZoneRef, (Function1) deadZoneBlock), composer, 0);

      composer.startReplaceGroup(-1611136583);
      // The actions block is rebuilt when deadZoneRef changes, tying the actions to the spacer
      // rather than to the dpad.
      boolean deadZoneRefChanged = composer.changed(deadZoneRef);
      Object actionsBlock = composer.rememberedValue();
      if (deadZoneRefChanged || actionsBlock == Composer.Companion.getEmpty()) {
        actionsBlock = (Function1) new GameHUDSimple131(deadZoneRef);
        composer.updateRememberedValue(actionsBlock);
      }
      composer.endReplaceGroup();
      actions.invoke(scope.constrainAs((Modifier) Modifier.Companion, actionsRef, (Function1) actionsBlock), composer, 0);
      composer.endReplaceGroup();

      ComposerKt.sourceInformationMarkerStart(composer, -1730039667, "CC(remember):ConstraintLayout.kt#9igjgp");
      // The non-short-circuit | runs both changedInstance checks every time, so remembered slots
      // are read in the same order on each pass; start and end are not part of the key.
      boolean invalid = composer.changedInstance(scope) | composer.changedInstance(channel);
      Object effect = composer.rememberedValue();
      if (invalid || effect == Composer.Companion.getEmpty()) {
        effect = (Function0) new GameHUDKt61(scope, start, end, channel);
        composer.updateRememberedValue(effect);
      }
      ComposerKt.sourceInformationMarkerEnd(composer);
      // SideEffect runs the remembered function after each successful composition, never during
      // it.
      EffectsKt.SideEffect((Function0) effect, composer, 0);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    }
  }
}
