/*
 * Five ordered bands along one axis, with gap bands between.
 */
package com.ralvenia.client.ui.components

enum class AxisBand { LOW, LOW_GAP, MID, HIGH_GAP, HIGH }
