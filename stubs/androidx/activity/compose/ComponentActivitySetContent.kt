/*
 * Stand-in for androidx.activity.compose's setContent and BackHandler, which no registry here
 * serves. setContent composes into Compose's ImageComposeScene, sized like the activity's screen
 * (Robolectric's configuration: width and height in dp, density, orientation), with LocalContext,
 * LocalConfiguration and LocalView (the window's decor view) provided. Coroutines the content
 * starts (LaunchedEffect, delay) run on Dispatchers.Main, the main looper, so Robolectric's clock
 * drives them. Compose Desktop posts some of its own work to the AWT event thread (the delayed
 * layout-rect callbacks, which compact the layout's rect list); on Android all of it runs on the
 * main thread, so the AWT thread hands each such task to the main looper.
 */
package androidx.activity.compose

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.Dispatchers
import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.Toolkit
import java.awt.event.InvocationEvent
import kotlin.math.roundToInt

/** Installed once: AWT's invocation events (SwingUtilities.invokeLater) run on the main looper. */
private val awtTasksOnMainLooper: Unit by lazy {
    val main = Handler(Looper.getMainLooper())
    Toolkit.getDefaultToolkit().systemEventQueue.push(object : EventQueue() {
        override fun dispatchEvent(event: AWTEvent) {
            if (event is InvocationEvent) main.post(event::dispatch) else super.dispatchEvent(event)
        }
    })
}

@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    awtTasksOnMainLooper
    this.content = content
    val configuration = android.content.res.Configuration(resources.configuration)
    val density = resources.displayMetrics.density
    composeScene?.close()
    composeScene = ImageComposeScene(
        width = (configuration.screenWidthDp * density).roundToInt(),
        height = (configuration.screenHeightDp * density).roundToInt(),
        density = Density(density),
        coroutineContext = Dispatchers.Main,
    ) {
        CompositionLocalProvider(LocalContext provides this, LocalConfiguration provides configuration, LocalView provides window.decorView) {
            content()
        }
    }
}

/** Calls [onBack] on a back press while [enabled]; the newest enabled handler wins. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val activity = LocalContext.current as? ComponentActivity ?: return
    val currentOnBack = rememberUpdatedState(onBack)
    val callback = remember { ComponentActivity.BackCallback(enabled) { currentOnBack.value() } }
    SideEffect { callback.enabled = enabled }
    DisposableEffect(activity, callback) {
        activity.backCallbacks += callback
        onDispose { activity.backCallbacks -= callback }
    }
}
