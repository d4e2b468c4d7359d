package com.ralvenia.client.ui.components.hud

/**
 * The hotbar's slide-out offset: it leaves by its full height downwards, e.g. 5 to 5.
 */
private object GameHUDHotbarSlideOutOffset : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int = fullHeight
}
