/*
 * Maps each herald review art kind to its image filename.
 */
package com.ralvenia.client.ui.theme

enum class HeraldReviewArt(val filename: String) {
  OBJECTIVE("collection_j_objective.png"),
  TALK("collection_j_talk.png"),
  DIALOGUE("collection_j_herald.png")
}
