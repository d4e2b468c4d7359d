/*
 * Stand-in for ConstraintLayout's Optimizer flags (constraintlayout-compose is not served here);
 * the stand-in layout resolves every constraint the same way, whatever level is asked for.
 */
package androidx.constraintlayout.core.widgets

object Optimizer {
    const val OPTIMIZATION_STANDARD = 257
}
