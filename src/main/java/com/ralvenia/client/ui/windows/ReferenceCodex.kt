/*
 * Shows a searchable reference window built from a packaged JSON list of entries merged with the
 * codex shelves passed in. codexEntries builds the merged, title-sorted list, limited to
 * place-like entries when placesOnly is set, and searchCodex narrows it by category and query
 * words. ReferenceCodex keeps the query, category and selected id as saved state and shows either
 * the result list or a single article. Tapping a result sets selectedId, and clearing it, through
 * the button or system back, returns to the list.
 */
package com.ralvenia.client.ui.windows

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ralvenia.client.protocol.RookguardCodexShelf
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import java.util.Locale
import kotlinx.serialization.json.Json

// Shelf hints override a packaged entry's hint; shelves without a packaged entry become lore entries.
internal fun codexEntries(
  published: List<CodexEntry>,
  shelves: List<RookguardCodexShelf>,
  placesOnly: Boolean,
): List<CodexEntry> {
  // Keying by id means a repeated id in published keeps only the last entry, and a shelf whose
  // objectId matches an entry keeps that entry but replaces its hint.
  val merged = LinkedHashMap<String, CodexEntry>()
  published.forEach { merged[it.id] = it }
  shelves.forEach { shelf ->
    merged[shelf.objectId] = merged[shelf.objectId]?.copy(hint = shelf.gameplayHint) ?: CodexEntry(
      id = shelf.objectId,
      type = "lore",
      category = "Codices",
      title = shelf.title,
      summary = shelf.subtitle,
      body = "",
      hint = shelf.gameplayHint,
    )
  }
  // With placesOnly set, shelf-only entries are always dropped because they are typed "lore".
  // sortedBy is stable and compares titles case-sensitively, so "Zeal" sorts before "apple".
  val allowed = if (placesOnly) setOf("place", "region", "route") else null
  return merged.values.filter { allowed == null || it.type in allowed }.sortedBy { it.title }
}

/**
 * Every query word must appear, case-insensitively, in at least one of the five fields, and
 * different words may match different fields. For example, "iron gate" matches a title "Iron Door"
 * with "gate" in its body. A blank query leaves no words, so all() is true and every entry in the
 * category passes. The category must match exactly.
 */
internal fun searchCodex(entries: List<CodexEntry>, query: String, category: String?): List<CodexEntry> = entries.filter { entry ->
  val searchableText = listOf(
    entry.title,
    entry.category,
    entry.summary,
    entry.body,
    entry.hint,
  )
  (category == null || entry.category == category) &&
    query.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.all { word ->
      searchableText.any { text -> text.contains(word, ignoreCase = true) }
    }
}

@Composable
internal fun ReferenceCodex(
  shelves: List<RookguardCodexShelf>,
  placesOnly: Boolean,
  modifier: Modifier = Modifier,
) {
  val context = LocalContext.current
  // The asset is read and decoded once per asset manager. A missing file or JSON that does not fit
  // CodexEntry throws during composition.
  val entries = remember(context.assets) {
    context.assets.open("codex/entries.json").bufferedReader().use { reader ->
      Json.decodeFromString<List<CodexEntry>>(reader.readText())
    }
  }
  val items = remember(entries, shelves, placesOnly) { codexEntries(entries, shelves, placesOnly) }
  // Keying on placesOnly resets the query, filter and selection when switching between the world
  // guide and the codex, while rememberSaveable keeps them across configuration changes.
  var query by rememberSaveable(placesOnly) { mutableStateOf("") }
  var category by rememberSaveable(placesOnly) { mutableStateOf<String?>(null) }
  var selectedId by rememberSaveable(placesOnly) { mutableStateOf<String?>(null) }
  // If the selected id vanishes from items, for example after shelves change, selected becomes
  // null and the list shows again.
  val selected = items.firstOrNull { it.id == selectedId }
  val title = if (placesOnly) "World guide" else "Codex"
  val focusManager = LocalFocusManager.current
  val listState = rememberLazyListState()
  // Changing the query, the category or placesOnly scrolls back to the first row, so new results
  // never open mid-list.
  LaunchedEffect(query, category, placesOnly) { listState.scrollToItem(0) }
  if (selected != null) {
    // Registered only while an article is open, so system back closes the article instead of
    // leaving the window.
    BackHandler { selectedId = null }
    Column(
      modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .testTag("ReferenceArticle"),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      PixelButton(
        label = "Back to results",
        onClick = { selectedId = null },
        modifier = Modifier.fillMaxWidth(),
      )
      Text(selected.category, color = windowGold)
      Text(selected.title, color = windowText, style = MaterialTheme.typography.titleLarge)
      // Blank fields are skipped, so entries built from shelves, which have an empty body, show
      // only their summary and hint.
      if (selected.summary.isNotBlank()) Text(selected.summary, color = windowGold)
      if (selected.body.isNotBlank()) Text(selected.body, color = windowText)
      if (selected.hint.isNotBlank()) {
        Text("In Rookguard", color = windowGold)
        Text(selected.hint, color = windowText)
      }
    }
    // Returning early leaves the list's remembered state out of composition, so filterExpanded
    // restarts as false when the list returns.
    return
  }
  var filterExpanded by remember { mutableStateOf(false) }
  // Results are recomputed only when items, query or category change.
  val results = remember(items, query, category) { searchCodex(items, query, category) }
  Column(modifier.fillMaxSize().testTag("ReferenceResults"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      OutlinedTextField(
        value = query,
        onValueChange = { query = it },
        modifier = Modifier.weight(1f).testTag("ReferenceSearch"),
        label = { Text("Search ${title.lowercase(Locale.ROOT)}") },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
          focusedTextColor = windowText,
          unfocusedTextColor = windowText,
          focusedLabelColor = windowGold,
          unfocusedLabelColor = windowGold,
          cursorColor = windowGold,
          focusedBorderColor = windowGold,
          unfocusedBorderColor = windowGold.copy(alpha = 0.6f),
        ),
      )
      Box(Modifier.width(80.dp)) {
        PixelButton(
          label = "Filter",
          onClick = { filterExpanded = true },
          selected = category != null,
          contentDescription = "Filter by category",
        )
        DropdownMenu(
          expanded = filterExpanded,
          onDismissRequest = { filterExpanded = false },
        ) {
          DropdownMenuItem(
            text = { Text("All") },
            onClick = {
              category = null
              filterExpanded = false
            },
          )
          // Options come from every loaded entry, not the current results, so a category can be
          // picked even when it matches nothing for the current query.
          items.map { it.category }.distinct().sorted().forEach { value ->
            DropdownMenuItem(
              text = { Text(value) },
              onClick = {
                category = value
                filterExpanded = false
              },
            )
          }
        }
      }
    }
    category?.let { Text(it, color = windowGold) }
    if (results.isEmpty()) {
      Text("No matching entries", color = windowText)
    } else {
      LazyColumn(
        modifier = Modifier.weight(1f),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(6.dp),
      ) {
        // Ids are unique because codexEntries merges by id, which keying the rows requires.
        items(results, key = { it.id }) { entry ->
          Text(
            "${entry.title} — ${entry.category}",
            color = windowText,
            modifier = Modifier
              .fillMaxWidth()
              .clickable {
                // Focus leaves the search field before the article replaces the list.
                focusManager.clearFocus()
                selectedId = entry.id
              }
              .padding(vertical = 8.dp)
              .testTag("ReferenceResultClickable"),
          )
        }
      }
    }
  }
}
