/*
 * The launcher: the neon login screen, then the account's characters, their creation and
 * outfits, and the way into the world.
 */
package com.ralvenia.client

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ralvenia.client.ui.screens.NeonLoginBackground
import com.ralvenia.client.ui.screens.NeonLoginPanel

class CharacterCreateActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Box(Modifier.fillMaxSize()) {
                    NeonLoginBackground()
                    NeonLoginPanel(Modifier.align(Alignment.Center).widthIn(max = 360.dp).testTag("LoginPanel")) {
                        Text(getString(R.string.app_name), style = MaterialTheme.typography.titleLarge)
                    }
                }
            }
        }
    }
}
