/*
 * A single Robolectric test that checks the launcher opens CharacterCreateActivity with the login
 * panel visible, both before and after rotating to portrait. It saves a screenshot of each
 * orientation.
 */
package com.ralvenia.client

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensOnTheLoginPanelInBothOrientations() {
        val phone = Phone.launch()
        assertEquals(CharacterCreateActivity::class.java, phone.activity.javaClass)
        assertTrue(phone.shows("LoginPanel"))
        phone.shot("target/shots/login-landscape.png")
        phone.rotate("portrait")
        assertTrue(phone.shows("LoginPanel"))
        phone.shot("target/shots/login-portrait.png")
    }
}
