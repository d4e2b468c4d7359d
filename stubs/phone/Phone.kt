/*
 * The phone: a stand-in for an Android phone. It runs the app under Robolectric, launches the
 * manifest's LAUNCHER activity and drives the Compose scene that setContent made: taps, holds,
 * drags and typing through the scene's pointer events and semantics, back presses, the looper's
 * clock, rotation and screenshots. `main` reads one command a line from standard input and prints
 * the screen's texts after each; tests use the same helpers.
 */
package phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.jetbrains.skia.EncodedImageFormat
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import standin.GameServerStandIn
import standin.IdentityServerStandIn
import java.io.File

class Phone private constructor() {
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    /** The intent each activity on the stack was started with, to hand its result back. */
    private val startedWith = mutableMapOf<Activity, Intent>()
    private var finger: Offset? = null

    /** Messages about the last command: a target not found, another activity, an intent sent out. */
    val notes = mutableListOf<String>()

    val activity: Activity get() = stack.last().get()

    val scene: ImageComposeScene? get() = (activity as? ComponentActivity)?.composeScene

    /** Taps the node that shows [target] as its text, test tag or content description. */
    fun tap(target: String): Phone = at(target) { press(it); release() }

    /** Presses [target], keeps the finger down for [ms] on the looper's clock, then lifts it. */
    fun hold(target: String, ms: Long): Phone = at(target) { press(it); advance(ms); release() }

    fun press(target: String): Phone = at(target) { press(it) }

    /** Moves the pressed finger by ([dx], [dy]) dp. */
    fun drag(dx: Float, dy: Float): Phone {
        val from = finger ?: return note("no finger is down")
        val density = activity.resources.displayMetrics.density
        val to = Offset(from.x + dx * density, from.y + dy * density)
        for (step in 1..4) pointer(PointerEventType.Move, from + (to - from) * (step / 4f))
        finger = to
        return settle()
    }

    fun release(): Phone {
        val at = finger ?: return note("no finger is down")
        pointer(PointerEventType.Release, at)
        finger = null
        return settle()
    }

    /**
     * Replaces the text of the field that shows [target] (its text, tag or description), or of the
     * first field drawn after a label showing [target].
     */
    fun type(target: String, text: String): Phone {
        val node = field(target) ?: return note("not on screen: $target")
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        return settle()
    }

    @Suppress("DEPRECATION")
    fun back(): Phone {
        activity.onBackPressed()
        return settle()
    }

    /** Advances the looper's clock by [ms], rendering frames on the way. */
    fun wait(ms: Long): Phone {
        advance(ms)
        return settle()
    }

    fun rotate(orientation: String): Phone {
        val portrait = orientation == "portrait"
        val current = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        if (portrait != current) {
            RuntimeEnvironment.setQualifiers(if (portrait) "+port" else "+land")
            stack.last().configurationChange()
        }
        return settle()
    }

    fun shot(path: String): Phone {
        val scene = scene ?: return note("nothing is drawn")
        val image = scene.render(frameTime())
        File(path).absoluteFile.parentFile?.mkdirs()
        File(path).writeBytes(image.encodeToData(EncodedImageFormat.PNG)!!.bytes)
        return this
    }

    /** The texts on screen, in drawing order: texts, field contents and, alone, descriptions. */
    fun texts(): List<String> = nodes().flatMap { node ->
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        texts.ifEmpty { node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" } }
    }.filter { it.isNotBlank() }

    /** Whether [target] is on screen as a text, test tag or content description. */
    fun shows(target: String): Boolean = find(target) { true } != null

    private fun at(target: String, action: (Offset) -> Unit): Phone {
        var node = find(target) { true } ?: return note("not on screen: $target")
        if (scroller(node)?.let { center(node) !in it.boundsInRoot } == true) {
            scrollTowards(node)
            node = find(target) { true } ?: return note("not on screen: $target")
        }
        // A finger reaches only what lies on the screen, once what slides in has come to rest.
        if (center(node) !in nodes().first().boundsInRoot) node = wait(HUMAN_PAUSE_MS).find(target) { true } ?: return note("not on screen: $target")
        if (center(node) !in nodes().first().boundsInRoot) return note("off screen: $target")
        action(center(node))
        return if (finger == null) this else settle()
    }

    /** The node's centre, whether or not a scrolling container clips it. */
    private fun center(node: SemanticsNode) =
        Offset(node.positionInRoot.x + node.size.width / 2f, node.positionInRoot.y + node.size.height / 2f)

    private fun scroller(node: SemanticsNode): SemanticsNode? {
        var parent = node.parent
        while (parent != null && parent.config.getOrNull(SemanticsActions.ScrollBy) == null) parent = parent.parent
        return parent
    }

    /** Scrolls the nearest scrollable container of [node] until the node's centre is in view. */
    private fun scrollTowards(node: SemanticsNode) {
        val parent = scroller(node) ?: return
        val scroll = parent.config[SemanticsActions.ScrollBy].action ?: return
        val box = parent.boundsInRoot
        val at = center(node)
        scroll((at.x - box.center.x).takeIf { at.x !in box.left..box.right } ?: 0f, (at.y - box.center.y).takeIf { at.y !in box.top..box.bottom } ?: 0f)
        wait(SCROLL_MS)
    }

    private fun press(at: Offset) {
        finger = at
        pointer(PointerEventType.Press, at)
    }

    private fun pointer(type: PointerEventType, at: Offset) {
        scene?.sendPointerEvent(type, at, timeMillis = SystemClock.uptimeMillis(), type = PointerType.Touch)
        ShadowLooper.idleMainLooper()
    }

    private fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, FRAME_MS)
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS)
            finger?.let { pointer(PointerEventType.Move, it) }
            render()
            left -= step
        }
    }

    private fun nodes(): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return scene?.semanticsOwners?.flatMap { all(it.rootSemanticsNode) }.orEmpty()
    }

    private fun field(target: String): SemanticsNode? {
        val editable = { node: SemanticsNode -> node.config.getOrNull(SemanticsActions.SetText) != null }
        find(target, editable)?.let { return it }
        val all = nodes()
        val label = find(target) { !editable(it) } ?: return null
        return all.drop(all.indexOfFirst { it.id == label.id } + 1).firstOrNull(editable)
    }

    private fun find(target: String, accept: (SemanticsNode) -> Boolean): SemanticsNode? {
        val candidates = nodes().filter(accept)
        fun labels(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.TestTag), node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        return candidates.lastOrNull { node -> labels(node).any { it == target } }
            ?: candidates.lastOrNull { node -> labels(node).any { it.contains(target, ignoreCase = true) } }
    }

    private fun note(text: String): Phone {
        notes += text
        return this
    }

    private fun frameTime() = SystemClock.uptimeMillis() * 1_000_000L

    private fun render() {
        scene?.render(frameTime())
    }

    /**
     * Runs what the app posted and renders, until the screen holds still: posted work, replies
     * from the stand-in servers on other threads, and the activities the app started or finished.
     */
    fun settle(): Phone {
        var stable = 0
        var last: List<String>? = null
        val deadline = System.currentTimeMillis() + SETTLE_MS
        while (stable < 3 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            render()
            ShadowLooper.idleMainLooper()
            followActivities()
            val now = texts()
            stable = if (now == last && shadowOf(Looper.getMainLooper()).isIdle) stable + 1 else 0
            last = now
            if (stable < 3) Thread.sleep(25)
        }
        return this
    }

    private fun followActivities() {
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        if (started != null) {
            val name = started.component?.className
            val cls = name?.let { runCatching { Class.forName(it) }.getOrNull() }
            if (cls != null && Activity::class.java.isAssignableFrom(cls)) {
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildActivity(cls as Class<Activity>, started).setup()
                startedWith[controller.get()] = started
                stack.addLast(controller)
                note("activity: ${cls.simpleName}")
            } else {
                note("intent sent out: ${started.action} ${started.dataString ?: ""}".trim())
            }
        }
        while (stack.isNotEmpty() && stack.last().get().isFinishing) {
            val finished = stack.removeLast()
            val request = startedWith.remove(finished.get())
            finished.pause().stop().destroy()
            if (stack.isNotEmpty()) {
                if (request != null) {
                    val result = shadowOf(finished.get())
                    shadowOf(stack.last().get()).receiveResult(request, result.resultCode, result.resultIntent)
                }
                stack.last().resume()
                note("activity: ${activity.javaClass.simpleName}")
            } else {
                note("the app closed")
            }
        }
    }

    companion object {
        private const val FRAME_MS = 50L
        private const val SETTLE_MS = 3_000L
        /** How long the phone's user pauses after a command. */
        private const val HUMAN_PAUSE_MS = 300L
        /** Long enough for a scroll's animation to end. */
        private const val SCROLL_MS = 500L

        /** Shows [content] alone on the phone's screen, for tests of one piece of the UI. */
        fun compose(content: @Composable () -> Unit): Phone {
            val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
            controller.get().setContent(content = content)
            return Phone().apply {
                stack.addLast(controller)
                settle()
            }
        }

        /** Points the app at the stand-in servers, through its preferences. */
        fun pointAt(identity: IdentityServerStandIn?, game: GameServerStandIn?) {
            RuntimeEnvironment.getApplication().getSharedPreferences("ralvenia_prefs", Context.MODE_PRIVATE).edit().apply {
                identity?.let { putString("identity_url", it.url) }
                game?.let { putString("server_url", it.url) }
            }.commit()
        }

        /** Launches the manifest's LAUNCHER activity; call it inside a Robolectric test. */
        fun launch(): Phone {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("the manifest names no LAUNCHER activity")
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            return Phone().apply {
                stack.addLast(Robolectric.buildActivity(cls, intent).setup())
                settle()
            }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Session::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }

    /** The phone's session: reads commands from standard input until quit. */
    @RunWith(RobolectricTestRunner::class)
    class Session {
        @Test
        fun run() {
            val identity = IdentityServerStandIn()
            val game = GameServerStandIn()
            pointAt(identity, game)
            println("stand-ins: identity service ${identity.url} (sign in as hero@example.com / correct horse), game server ${game.url}")
            val phone = launch()
            phone.report()
            val input = System.`in`.bufferedReader()
            while (true) {
                val line = input.readLine()?.trim() ?: break
                if (line.isEmpty()) continue
                val words = line.split(Regex("\\s+"))
                val rest = line.substringAfter(' ', "").trim()
                when (words[0]) {
                    "tap" -> phone.tap(rest)
                    "hold" -> phone.hold(rest.substringBeforeLast(' '), words.last().toLong())
                    "press" -> phone.press(rest)
                    "drag" -> phone.drag(words[1].toFloat(), words[2].toFloat())
                    "release" -> phone.release()
                    "type" -> phone.typeCommand(rest)
                    "back" -> phone.back()
                    "wait" -> phone.wait(words[1].toLong())
                    "rotate" -> phone.rotate(words[1])
                    "shot" -> phone.shot(rest).also { println("saved ${File(rest).absolutePath}") }
                    "quit" -> break
                    else -> phone.note("unknown command: ${words[0]}")
                }
                if (phone.stack.isEmpty()) {
                    phone.notes.forEach { println(it) }
                    break
                }
                // A person looks at the screen before the next command: animations finish meanwhile.
                if (words[0] !in setOf("wait", "shot", "press", "drag")) phone.wait(HUMAN_PAUSE_MS)
                phone.report()
            }
        }
    }

    /** `type <field> <text>`: the field is the longest leading run of words that names one. */
    private fun typeCommand(rest: String) {
        val words = rest.split(' ')
        for (split in words.size - 1 downTo 1) {
            val target = words.take(split).joinToString(" ")
            if (field(target) != null) {
                type(target, words.drop(split).joinToString(" "))
                return
            }
        }
        note("no field: $rest")
    }

    private fun report() {
        notes.forEach { println(it) }
        notes.clear()
        println("screen (${activity.javaClass.simpleName}): " + texts().joinToString(" | "))
        System.out.flush()
    }
}
