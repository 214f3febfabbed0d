package com.example.watertracker

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.net.URLStreamHandler
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The upload against the home server's stand-in (stubs/WaterServer.java), started on a free
 * loopback port. The worker sends to BuildConfig.WATER_API_URL, the home server's https address;
 * here https connections are handed to the stand-in instead, as a resolver would point them.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SyncTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rule = startApp(compose)

    private fun stored(context: Context): JSONObject {
        // Sends a plain GET to the same address, redirected like the worker's PUT, and reads the
        // server's stored JSON.
        val connection = URL(BuildConfig.WATER_API_URL).openConnection()
        // Uses the same bearer token the worker sends.
        connection.setRequestProperty("Authorization", "Bearer ${WaterSync.token(context)}")
        return JSONObject(connection.getInputStream().reader().readText())
    }

    @Test
    fun additionIsUploadedAndTheOpenStatusFollows() {
        // A fresh app shows 0 of the default 2000 мл.
        compose.waitForText("0 / 2000 мл")
        compose.onNodeWithText("250 мл").performClick()
        compose.waitForText("250 / 2000 мл")
        compose.onNodeWithText("Настройки").performClick()
        // No upload has run yet, so the status still shows the upload as pending.
        compose.onNodeWithText("Сохранено на телефоне. Ожидается отправка на сервер.").assertExists()
        // The test WorkManager holds work that needs a network until it is told one is there.
        val context = compose.activity.applicationContext
        // Only ENQUEUED work is released, and the synchronous executor then runs the worker
        // straight away.
        WorkManager.getInstance(context).getWorkInfosForUniqueWork("water-upload").get()
            .filter { it.state == WorkInfo.State.ENQUEUED }
            .forEach { WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(it.id) }
        // The worker's preference write reaches the settings listener, so the open section shows
        // the new status without navigating.
        compose.waitForText("Данные отправлены на сервер")
        val state = stored(context)
        // The first change from an empty store is expected to be revision 1.
        assertEquals(1, state.getInt("revision"))
        // Entries are sent as objects with "ml", under today's date key.
        val entry = state.getJSONObject("days").getJSONObject(LocalDate.now().toString()).getJSONArray("entries").getJSONObject(0)
        assertEquals(250, entry.getInt("ml"))
    }

    @Test
    fun uploadIsRetriedWhileTheServerIsDownAndLandsWhenBack() {
        val context = compose.activity.applicationContext
        // A known revision with no days, so the status can be checked against 3.
        WaterStore(context).write(WaterData(revision = 3))
        val upload = { runBlocking { TestListenableWorkerBuilder<WaterUploadWorker>(context).build().doWork() } }
        val running = port
        // use closes the socket right after picking the port, so that port refuses connections and
        // the worker's connect throws an IOException.
        port = ServerSocket(0).use { it.localPort }
        assertEquals(ListenableWorker.Result.retry(), upload())
        // A failed upload leaves the status pending.
        assertEquals("Сохранено на телефоне. Ожидается отправка на сервер.", WaterSync.status(context, 3))
        port = running
        // Once port points back at the server, the same worker succeeds and the revision is
        // recorded.
        assertEquals(ListenableWorker.Result.success(), upload())
        assertEquals("Данные отправлены на сервер", WaterSync.status(context, 3))
        assertEquals(3, stored(context).getInt("revision"))
    }

    companion object {
        private lateinit var server: Process
        /**
         * Shared by the server start, the handler factory and the second test; it is set from the
         * server's first output line.
         */
        private var port = 0

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Uses the java launcher of the running JDK, which runs a .java file given as its
            // argument as a single-file source program.
            val java = File(System.getProperty("java.home"), "bin/java").path
            server = ProcessBuilder(java, "stubs/WaterServer.java", "0").start()
            // The server's first stdout line must contain ":<port>/". A line without that pattern
            // makes find return null, and !! then fails the whole class.
            port = Regex(":(\\d+)/").find(server.inputStream.bufferedReader().readLine())!!.groupValues[1].toInt()
            // A URL stream handler factory can be set only once per JVM, so it is set in the
            // static set-up. Returning null for other protocols leaves their default handlers in
            // place.
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    // Keeps the path and query of the https address but sends the request over
                    // plain http to 127.0.0.1.
                    override fun openConnection(url: URL) = URL("http", "127.0.0.1", port, url.file).openConnection()
                }
            }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.destroy()
    }
}
