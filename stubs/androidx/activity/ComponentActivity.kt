/*
 * Stand-in for androidx.activity.ComponentActivity, which no registry here serves: an Activity
 * that holds the Compose scene its setContent made, and the back callbacks that BackHandler
 * registers, newest first on a back press, before the Activity's own handling. An activity that
 * handles configuration changes itself gets its content composed again for the new screen.
 */
package androidx.activity

import android.app.Activity
import android.content.res.Configuration
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene

open class ComponentActivity : Activity() {
    /** The scene the last setContent composed into; the phone renders and taps it. */
    var composeScene: ImageComposeScene? = null

    /** The content the last setContent composed, composed again on a configuration change. */
    internal var content: (@Composable () -> Unit)? = null

    internal val backCallbacks = mutableListOf<BackCallback>()

    internal class BackCallback(var enabled: Boolean, var onBack: () -> Unit)

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull { it.enabled }
        if (callback != null) callback.onBack() else @Suppress("DEPRECATION") super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        content?.let { setContent(content = it) }
    }

    override fun onDestroy() {
        composeScene?.close()
        composeScene = null
        super.onDestroy()
    }
}
