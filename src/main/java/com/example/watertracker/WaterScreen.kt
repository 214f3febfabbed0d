/*
 * Draws the whole tracker UI from a WaterViewModel's state, and sends every edit back through its
 * change callback. That callback hands over the current WaterData and a date key, and gets back
 * the updated WaterData. WaterScreen shows a spinner, a read error with a retry button, or one of
 * four sections. The sections share a today date-key state, and TodaySection keeps a number and
 * dialog state pair that feeds NumberDialog. History and statistics only read the data, while
 * Settings also watches the sync preferences so the upload status follows the worker.
 */
package com.example.watertracker

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The list index is the value kept in section and matched by WaterScreen's when: 0 today, 1
 * history, 2 statistics, anything else settings. Reordering here therefore means reordering there.
 * The second string of each pair is the name handed to WaterIcon.
 */
private val sections = listOf("Сегодня" to "cup", "История" to "calendar", "Статистика" to "stats", "Настройки" to "settings")

/**
 * The app's one screen: a bottom bar switches between its four sections, and the loading state and
 * read error of WaterViewModel stand in for them until the data is there.
 */
@Composable
fun WaterScreen(viewModel: WaterViewModel, lifecycle: Lifecycle) {
    // Holds today's ISO date key, such as 2026-12-14, the same form the day map and formatDate
    // use. It is a plain remember, so after recreation it is taken from the clock again.
    val today = remember { mutableStateOf(LocalDate.now().toString()) }
    // Only while the screen is started, so a stopped app does not poll the clock.
    LaunchedEffect(lifecycle) { lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) { keepTodayUpdated(today) } }
    // Saveable, so the chosen section survives activity recreation; SettingsTest relies on this
    // when it recreates the activity on the settings page.
    var section by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(bottomBar = {
        NavigationBar {
            sections.forEachIndexed { index, (label, icon) ->
                NavigationBarItem(selected = section == index, onClick = { section = index }, icon = { WaterIcon(icon) }, label = { Text(label) })
            }
        }
    }) { padding ->
        val data = viewModel.data
        Column(Modifier.padding(padding).fillMaxSize()) {
            // Order matters: loaded data wins over busy and error. A later save never hides the
            // section behind the spinner, so the spinner appears only before the first read has
            // ended.
            when {
                data != null -> {
                    // A failed save keeps the last saved data on screen and says so above it.
                    viewModel.error?.let { Box(Modifier.padding(16.dp, 16.dp, 16.dp, 0.dp)) { KindNote(it) } }
                    when (section) {
                        0 -> TodaySection(viewModel, data, today)
                        1 -> HistorySection(data)
                        // Statistics gets the same date parsed to a LocalDate, so its periods move
                        // when today changes.
                        2 -> Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) { Statistics(data, LocalDate.parse(today.value)) }
                        else -> SettingsSection(viewModel, data)
                    }
                }
                viewModel.busy -> CircularProgressIndicator(Modifier.padding(32.dp).align(Alignment.CenterHorizontally))
                else -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Here there is no data and no read running, so the text is the read error;
                    // orEmpty turns a null error into an empty line.
                    Text(viewModel.error.orEmpty())
                    // As TodayTest.readErrorThenRetry shows, pressing this after the file is fixed
                    // reads the data again and opens the sections.
                    Button(onClick = LoadAction(viewModel), content = MainActivitySingletons.repeatLabel)
                }
            }
        }
    }
}

/**
 * Opens the goal dialog with today's goal filled in; does nothing until the data has loaded.
 */
fun goal(state: WaterData?, today: MutableState<String>, number: MutableState<String>, dialog: MutableState<String?>) {
    if (state == null) return
    // Prefills the text with today's goal, "2000" on a fresh start. The key "goal" must match the
    // branch in TodaySection's when for the goal dialog to appear.
    number.value = state.day(today.value).goal.toString()
    dialog.value = "goal"
}

/**
 * Turns a day key such as 2026-12-14 into the Russian date 14 декабря 2026.
 */
fun formatDate(date: String): String =
    LocalDate.parse(date).format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.forLanguageTag("ru")))

@Composable
private fun SectionList(content: LazyListScope.() -> Unit) {
    // Gives the today, history and settings lists one padding and one gap. The content builder
    // runs in LazyListScope, not as a composable.
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp), content = content)
}

@Composable
private fun TodaySection(viewModel: WaterViewModel, data: WaterData, today: MutableState<String>) {
    // A date with no record comes back with no entries and the default goal, which is why a fresh
    // start shows 0 / 2000 мл in the tests.
    val day = data.day(today.value)
    // Both are saveable, so an open dialog and its typed text outlive recreation. The dialog value
    // is null, "goal" or "portion", and it picks the NumberDialog shown at the end.
    val number = rememberSaveable { mutableStateOf("") }
    val dialog = rememberSaveable { mutableStateOf<String?>(null) }
    SectionList {
        item {
            SoftCard {
                // WaterGauge gets raw millilitres; TodayTest expects 750 of 2000 to be described
                // as 37 percent.
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { WaterGauge(day.total, day.goal, Modifier.size(200.dp)) }
                Text("${day.total} / ${day.goal} мл", style = MaterialTheme.typography.headlineSmall)
                // The whole goal row is the tap target, and it opens the goal dialog prefilled
                // with today's goal.
                Row(
                    Modifier.clickable(onClick = GoalAction(data, today, number, dialog)),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    WaterIcon("target")
                    Text("Цель: ${day.goal} мл")
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each fixed amount is one change. The view model supplies the data and date, and
                // the entry is stamped with the tap time in epoch milliseconds. Taps of 250 and
                // 500 leave entries [250, 500] and a total of 750. weight(1f) splits the row
                // evenly among the three buttons.
                listOf(150, 250, 500).forEach { amount ->
                    Button(onClick = { viewModel.change { state, date -> state.add(date, amount, System.currentTimeMillis()) } }, Modifier.weight(1f)) {
                        Text("$amount мл")
                    }
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Prefills with the last saved custom portion, which is 300 on a fresh start per
                // TodayTest, not with any of today's amounts.
                OutlinedButton(onClick = { number.value = data.customPortion.toString(); dialog.value = "portion" }, content = MainActivitySingletons.ownPortionLabel)
                // Undo appears only when today has entries. After 250, 500 and undo, the total
                // shown is 250.
                if (day.entries.isNotEmpty()) {
                    OutlinedButton(onClick = { viewModel.change { state, date -> state.undo(date) } }) { Text("Отменить последнее") }
                }
            }
        }
        item(content = MainActivitySingletons.drinkNote)
    }
    // The goal range 100..10000 and the portion range 1..2000 match the bounds that setGoal and
    // add enforce in RulesTest. Saving a portion stores it as customPortion and adds it in one
    // change, so the amount is both drunk and offered next time, 330 in TodayTest.
    when (dialog.value) {
        "goal" -> NumberDialog("Дневная цель", "От 100 до 10000 мл", 100..10_000, number, dialog) { goal ->
            viewModel.change { state, date -> state.setGoal(date, goal) }
        }
        "portion" -> NumberDialog("Своя порция", "От 1 до 2000 мл", 1..2_000, number, dialog) { amount ->
            viewModel.change { state, date -> state.copy(customPortion = amount).add(date, amount, System.currentTimeMillis()) }
        }
    }
}

/**
 * Confirms only a whole number within range; anything else leaves the dialog open. Its width is
 * its own, not the platform's default dialog width: under Robolectric that default lays out a
 * window holding a text field again and again, and the screen never settles.
 */
@Composable
private fun NumberDialog(title: String, hint: String, range: IntRange, number: MutableState<String>, dialog: MutableState<String?>, confirm: (Int) -> Unit) {
    // Parsed on every recomposition from the current text. " 1500 " trims to 1500 and passes the
    // goal range, while "50", "10001", "" and "мало" all give null, which disables the confirm
    // button.
    val value = number.value.trim().toIntOrNull()?.takeIf { it in range }
    // The value!! in confirm runs only while the button is enabled, that is while value is
    // non-null. The typed text stays in number after closing, and both openers overwrite it with a
    // prefill. With the platform width turned off, the horizontal padding keeps the dialog off the
    // screen edges.
    AlertDialog(
        onDismissRequest = { dialog.value = null },
        confirmButton = { TextButton(onClick = { confirm(value!!); dialog.value = null }, enabled = value != null) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick = { dialog.value = null }, content = MainActivitySingletons.cancelButtonText) },
        modifier = Modifier.padding(horizontal = 24.dp),
        title = { Text(title) },
        text = {
            OutlinedTextField(
                number.value,
                { number.value = it },
                label = { Text(hint) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
        },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    )
}

@Composable
private fun HistorySection(data: WaterData) {
    // Rebuilt only when the day map changes. HistoryStatisticsTest checks the newest-first order
    // by where the dates land on screen.
    val items = remember(data.days) { data.days.toList().sortedWith(DateDescendingComparator()) }
    // Read here because the LazyListScope builder is not a composable and cannot read the theme
    // itself.
    val colors = MaterialTheme.colorScheme
    SectionList {
        if (items.isEmpty()) {
            item(content = MainActivitySingletons.emptyHistoryCard)
        } else {
            // Keyed by each pair's date string, which is unique because it was a map key, so rows
            // keep their identity when a day changes.
            items(
                items.size,
                key = ItemKeyAt({ (it as Pair<*, *>).first!! }, items),
                contentType = ItemContentTypeAt(NullContentType, items),
            ) { index -> DayItem(items, index, colors) }
        }
    }
}

@Composable
private fun SettingsSection(viewModel: WaterViewModel, data: WaterData) {
    val context = LocalContext.current
    // Kept per context, so the effect below registers a listener again only when the preferences
    // instance changes.
    val preferences = remember(context) { WaterSync.preferences(context) }
    // Bumped by the listener, so the status is read again when the upload worker records a revision.
    var changes by remember { mutableIntStateOf(0) }
    DisposableEffect(preferences) {
        // Fires on any key written to these preferences, including "revision" written by
        // WaterUploadWorker.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> changes++ }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        PreferenceListenerDisposable(preferences, listener)
    }
    // Recomputed when the data gets a new revision or any sync preference is written, for example
    // by the worker after a 2xx answer.
    val status = remember(data.revision, changes) { WaterSync.status(context, data.revision) }
    SectionList {
        item {
            SoftCard {
                Text("Тема", style = MaterialTheme.typography.titleLarge)
                listOf("system" to "Как в системе", "light" to "Светлая", "dark" to "Тёмная").forEach { (theme, label) ->
                    Row(
                        Modifier.fillMaxWidth().selectable(data.theme == theme, role = Role.RadioButton) {
                            // The whole row is the selectable target with radio semantics, and the
                            // RadioButton has no click of its own, so a tap on the label selects
                            // the theme too. The change ignores the date and is saved like any
                            // other edit, which SettingsTest reads back from the store.
                            viewModel.change { state, _ -> state.copy(theme = theme) }
                        },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = data.theme == theme, onClick = null)
                        Text(label, Modifier.padding(start = 12.dp))
                    }
                }
            }
        }
        item {
            SoftCard {
                Text("Синхронизация", style = MaterialTheme.typography.titleLarge)
                Text(status, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // A failed enqueue is ignored, as in WaterViewModel.
                Button(onClick = { runCatching { WaterSync.enqueue(context) } }, content = MainActivitySingletons.resendButtonText)
            }
        }
        item(content = MainActivitySingletons.aboutItem)
    }
}
