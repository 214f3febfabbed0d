/*
 * Runs the app once as a manual check rather than as an assertion. It fakes a working network,
 * starts WorkManager through its start-up provider, opens MainActivity, prints every text node and
 * saves a screenshot. When a server address is built in, it waits up to 10 seconds for the upload
 * before printing the status. The outer rule must run before the compose rule so that all of this
 * is ready when the activity starts.
 */
package com.example.watertracker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The app's start on this machine, where Robolectric is the Android host: opens MainActivity as a
 * launcher would, prints the texts that the screen shows and writes it to target/screen.png; with
 * a server address, it also waits for the first upload and prints the sync status.
 * `mvn test` leaves it out; the README's start command runs it by name.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // The host's part that Robolectric skips: a connected network (its default one has no
    // internet), and the manifest's start-up provider, which Android creates before the first
    // activity and which starts WorkManager.
    @get:Rule
    val rule: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Uses the shadow of the real ConnectivityManager, so the app sees the state set here.
            val manager = context.getSystemService(ConnectivityManager::class.java)!!
            val connectivity = shadowOf(manager)
            // Makes a connected Wi-Fi network the active one.
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            val capabilities = ShadowNetworkCapabilities.newInstance()
            // Adds VALIDATED next to INTERNET, so checks for a working connection pass as well.
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            connectivity.setNetworkCapabilities(manager.activeNetwork, capabilities)
            // Asking for a client makes the provider for that authority be created; the client is
            // closed at once because only that side effect is wanted.
            context.contentResolver.acquireContentProviderClient("com.example.watertracker.androidx-startup")?.close()
        }
    }).around(compose)

    @Test
    fun start() {
        // Looked up with the activity as owner, so the view model comes from the activity's
        // ViewModelStore.
        val viewModel = ViewModelProvider(compose.activity)[WaterViewModel::class.java]
        // busy turns false once the first read has ended, whether it succeeded or not.
        compose.waitUntil(10_000) { !viewModel.busy }
        // Uses the unmerged tree so texts merged into a button or card are printed one by one.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach { println(it.config[SemanticsProperties.Text].joinToString(" ")) }
        // Drawing the decor view must happen on the UI thread; the bitmap takes the window's
        // current size.
        compose.runOnUiThread {
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the process's working directory.
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen written to target/screen.png")
        // Without loaded data there is no revision to compare, so nothing about sync is printed.
        val revision = viewModel.data?.revision ?: return
        if (BuildConfig.WATER_API_URL.isNotBlank()) {
            // A missing "revision" reads as -1, so the wait ends once the worker records this
            // revision or a later one. runCatching swallows the timeout, so the status is printed
            // either way.
            runCatching { compose.waitUntil(10_000) { WaterSync.preferences(context).getLong("revision", -1) >= revision } }
        }
        println("Sync: ${WaterSync.status(context, revision)}")
    }
}
