package com.ralvenia.client.ui.components.hud

/**
 * The hotbar's slide-in offset: it enters from its full height below, e.g. 3 to 3.
 */
private object GameHUDHotbarSlideInOffset : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int = fullHeight
}
