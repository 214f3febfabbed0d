/*
 * Holds water data as Compose state and runs every store read and write in one main-thread scope,
 * with the I/O moved to Dispatchers.IO. The busy flag lets one load or change run at a time and
 * drops calls made meanwhile. Each success then enqueues a sync, and a failed enqueue is ignored.
 */
package com.example.watertracker

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WaterViewModel(application: Application) : AndroidViewModel(application) {
    private val store = WaterStore(application)
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, and Main.immediate keeps
     * state writes on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    var data by mutableStateOf<WaterData?>(null)
        private set

    var error by mutableStateOf<String?>(null)
        private set

    var busy by mutableStateOf(false)
        private set

    init {
        load()
    }

    fun load() {
        if (busy) return
        busy = true
        scope.launch {
            try {
                data = withContext(Dispatchers.IO) { store.read() }
                error = null
                runCatching { WaterSync.enqueue(getApplication()) }
            } catch (e: Exception) {
                error = "Не удалось прочитать данные. Повторите попытку."
            } finally {
                busy = false
            }
        }
    }

    fun change(transform: (WaterData, String) -> WaterData) {
        val current = data
        // Changes are refused until a load has produced data.
        if (current == null || busy) return
        busy = true
        scope.launch {
            try {
                val date = LocalDate.now().toString()
                // Each change raises the revision by one; at Long.MAX_VALUE addExact throws, the
                // catch reports an error and data stays as it was.
                val next = transform(current, date).copy(revision = Math.addExact(current.revision, 1L))
                withContext(Dispatchers.IO) { store.write(next) }
                // State changes only after the write succeeds.
                data = next
                error = null
                runCatching { WaterSync.enqueue(getApplication()) }
            } catch (e: Exception) {
                error = "Не удалось сохранить изменение. Попробуйте ещё раз."
            } finally {
                busy = false
            }
        }
    }

    override fun onCleared() {
        scope.cancel()
    }
}
