/*
 * Stand-in for the part of constraintlayout-compose that GameHUD.kt and its constraint lambdas
 * call (the library is not served here): references from createRefs, constrainAs, and the
 * start/end/top/bottom anchors linked to the parent or another reference with a margin. Each
 * child is measured at its own size; a side linked on one end sits against that anchor, a child
 * linked on both ends is centred between them, and an unlinked axis starts at zero.
 */
package androidx.constraintlayout.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.core.widgets.Optimizer

class ConstrainedLayoutReference internal constructor(internal val id: Any) {
    /**
     * Start is always the left edge and end the right edge in this stub, whereas the library's
     * start and end anchors follow the layout direction and swap sides in a right-to-left layout.
     */
    val start = VerticalAnchor(this, 0)
    val end = VerticalAnchor(this, 1)
    val top = HorizontalAnchor(this, 0)
    val bottom = HorizontalAnchor(this, 1)
}

class VerticalAnchor internal constructor(internal val ref: ConstrainedLayoutReference, internal val side: Int)

class HorizontalAnchor internal constructor(internal val ref: ConstrainedLayoutReference, internal val side: Int)

internal class Link(val anchorRef: ConstrainedLayoutReference, val anchorSide: Int, val margin: Dp)

class VerticalAnchorable internal constructor(private val links: MutableMap<Int, Link>, private val side: Int) {
    /**
     * The goneMargin argument is ignored here and on the horizontal linkTo below, whereas the
     * library uses it when the linked reference is gone; only margin sets the offset.
     */
    fun linkTo(anchor: VerticalAnchor, margin: Dp = 0.dp, goneMargin: Dp = 0.dp) {
        links[side] = Link(anchor.ref, anchor.side, margin)
    }
}

class HorizontalAnchorable internal constructor(private val links: MutableMap<Int, Link>, private val side: Int) {
    fun linkTo(anchor: HorizontalAnchor, margin: Dp = 0.dp, goneMargin: Dp = 0.dp) {
        links[side] = Link(anchor.ref, anchor.side, margin)
    }
}

class ConstrainScope internal constructor(val parent: ConstrainedLayoutReference) {
    internal val horizontal = mutableMapOf<Int, Link>()
    internal val vertical = mutableMapOf<Int, Link>()
    val start = VerticalAnchorable(horizontal, 0)
    val end = VerticalAnchorable(horizontal, 1)
    val top = HorizontalAnchorable(vertical, 0)
    val bottom = HorizontalAnchorable(vertical, 1)
}

class ConstraintLayoutScope internal constructor() {
    internal val parent = ConstrainedLayoutReference("parent")
    internal val blocks = mutableMapOf<ConstrainedLayoutReference, ConstrainScope.() -> Unit>()
    private var nextId = 0

    fun createRefs() = ConstrainedLayoutReferences(List(10) { ConstrainedLayoutReference(nextId++) })

    fun Modifier.constrainAs(ref: ConstrainedLayoutReference, constrainBlock: ConstrainScope.() -> Unit): Modifier {
        blocks[ref] = constrainBlock
        return layoutId(ref)
    }

    internal fun reset() {
        blocks.clear()
        nextId = 0
    }

    class ConstrainedLayoutReferences internal constructor(private val refs: List<ConstrainedLayoutReference>) {
        operator fun component1() = refs[0]
        operator fun component2() = refs[1]
        operator fun component3() = refs[2]
        operator fun component4() = refs[3]
        operator fun component5() = refs[4]
        operator fun component6() = refs[5]
        operator fun component7() = refs[6]
        operator fun component8() = refs[7]
        operator fun component9() = refs[8]
        operator fun component10() = refs[9]
    }
}

/**
 * The optimizationLevel argument is accepted and never read, so every level lays out the same way,
 * whereas the library passes it to its solver.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ConstraintLayout(
    modifier: Modifier = Modifier,
    optimizationLevel: Int = Optimizer.OPTIMIZATION_STANDARD,
    content: @Composable ConstraintLayoutScope.() -> Unit,
) {
    val scope = remember { ConstraintLayoutScope() }
    Layout(content = { scope.reset(); scope.content() }, modifier = modifier) { measurables, constraints ->
        val loose = Constraints(maxWidth = constraints.maxWidth, maxHeight = constraints.maxHeight)
        val placeables = measurables.map { (it.layoutId as? ConstrainedLayoutReference) to it.measure(loose) }
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else placeables.maxOfOrNull { it.second.width } ?: 0
        val height = if (constraints.hasBoundedHeight) constraints.maxHeight else placeables.maxOfOrNull { it.second.height } ?: 0
        val sizes = placeables.mapNotNull { (ref, p) -> ref?.let { it to p } }.toMap()
        val scopes = scope.blocks.mapValues { (_, block) -> ConstrainScope(scope.parent).apply(block) }
        val positions = mutableMapOf<ConstrainedLayoutReference, IntArray>()

        fun position(ref: ConstrainedLayoutReference): IntArray = positions.getOrPut(ref) {
            positions[ref] = intArrayOf(0, 0)
            val size = sizes[ref]
            val linked = scopes[ref]
            fun axis(links: Map<Int, Link>?, own: Int, parentSize: Int, index: Int): Int {
                fun anchorAt(link: Link): Int = if (link.anchorRef == scope.parent) {
                    if (link.anchorSide == 0) 0 else parentSize
                } else {
                    val at = position(link.anchorRef)[index]
                    val extent = sizes[link.anchorRef]?.let { if (index == 0) it.width else it.height } ?: 0
                    if (link.anchorSide == 0) at else at + extent
                }
                val from = links?.get(0)?.let { anchorAt(it) + it.margin.roundToPx() }
                val to = links?.get(1)?.let { anchorAt(it) - it.margin.roundToPx() }
                return when {
                    from != null && to != null -> from + (to - from - own) / 2
                    from != null -> from
                    to != null -> to - own
                    else -> 0
                }
            }
            intArrayOf(
                axis(linked?.horizontal, size?.width ?: 0, width, 0),
                axis(linked?.vertical, size?.height ?: 0, height, 1),
            )
        }

        layout(width, height) {
            placeables.forEach { (ref, placeable) ->
                val at = ref?.let { position(it) } ?: intArrayOf(0, 0)
                placeable.place(at[0], at[1])
            }
        }
    }
}
