/*
 * Supplies the login-screen colors, choosing one of two palettes by the current orientation from
 * LocalConfiguration, so every getter must be read inside composition.
 */
package com.ralvenia.client.ui.screens

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration

object NeonLoginColors {
  /**
   * Any orientation other than portrait, including undefined or square, uses the second palette.
   */
  private val portrait: Boolean @Composable get() = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
  val Ink: Color @Composable get() = Color(if (portrait) 0xFF10120F else 0xFF080B18)
  val Surface: Color @Composable get() = Color(if (portrait) 0xFF252720 else 0xFF101429)
  /**
   * In portrait, Cyan, Amber and Good share one value, as do Text and Danger, so those roles look
   * alike there.
   */
  val Cyan: Color @Composable get() = Color(if (portrait) 0xFFD9C597 else 0xFF71E8FF)
  val Magenta: Color @Composable get() = Color(if (portrait) 0xFF93805A else 0xFFD66AF4)
  val Amber: Color @Composable get() = Color(if (portrait) 0xFFD9C597 else 0xFFFFCB73)
  val Text: Color @Composable get() = Color(if (portrait) 0xFFF5F1E8 else 0xFFF1EEFF)
  val Muted: Color @Composable get() = Color(if (portrait) 0xFFC4C3B8 else 0xFFB6B8D2)
  val Good: Color @Composable get() = Color(if (portrait) 0xFFD9C597 else 0xFF8FE0BB)
  val Danger: Color @Composable get() = Color(if (portrait) 0xFFF5F1E8 else 0xFFFF8E9E)
}
