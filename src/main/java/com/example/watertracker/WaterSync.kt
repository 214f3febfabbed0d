/*
 * Handles background upload of the tracker data. It gives each installation a persistent random
 * key and schedules WaterUploadWorker through WorkManager when a server URL is configured. It
 * reports sync status by comparing a revision against the one stored under "revision" in the
 * water-sync preferences. It also serializes WaterData into the same version-3 JSON layout that
 * WaterStore writes.
 */
package com.example.watertracker

import android.content.Context
import android.content.SharedPreferences
import android.util.AtomicFile
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.io.File
import java.io.IOException
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object WaterSync {
    private const val QUEUE = "water-upload"
    fun preferences(context: Context): SharedPreferences = context.getSharedPreferences("water-sync", Context.MODE_PRIVATE)
    // Returns the stored installation key, creating a random 64-hex-digit one on first use.
    @Throws(IOException::class)
    fun token(context: Context): String = synchronized(this) {
        val file = AtomicFile(File(context.noBackupFilesDir, "installation-key"))
        // An existing key is returned as stored, but anything other than 64 lowercase hex digits
        // fails with IllegalArgumentException.
        if (file.baseFile.exists()) return@synchronized file.readFully().toString(Charsets.UTF_8).also { require(it.matches(Regex("[0-9a-f]{64}"))) }
        // 32 random bytes, each formatted as two hex digits, give the 64-character key.
        val value = ByteArray(32).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        val output = file.startWrite()
        // The synchronized block keeps concurrent first calls from generating two different keys.
        try { output.write(value.toByteArray(Charsets.UTF_8)); file.finishWrite(output); value } catch (error: Exception) { file.failWrite(output); throw error }
    }
    fun enqueue(context: Context) {
        if (BuildConfig.WATER_API_URL.isBlank()) return
        val request = OneTimeWorkRequestBuilder<WaterUploadWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // APPEND_OR_REPLACE chains this upload after any pending one in the same queue, or starts
        // a fresh chain if the previous one failed or was cancelled.
        WorkManager.getInstance(context).enqueueUniqueWork(QUEUE, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
        val periodic = PeriodicWorkRequestBuilder<WaterUploadWorker>(24, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP leaves an already scheduled daily job untouched, so repeated calls do not restart
        // its 24-hour period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("water-refresh", ExistingPeriodicWorkPolicy.KEEP, periodic)
    }
    fun status(context: Context, revision: Long): String = when {
        BuildConfig.WATER_API_URL.isBlank() -> "Данные сохранены на телефоне. Сервер не подключён."
        // A missing stored revision reads as -1, so data at revision 0 counts as pending until
        // some revision is stored.
        preferences(context).getLong("revision", -1) >= revision -> "Данные отправлены на сервер"
        else -> "Сохранено на телефоне. Ожидается отправка на сервер."
    }
    @Throws(JSONException::class)
    fun payload(data: WaterData): String {
        val days = JSONObject()
        data.days.forEach { (date, day) ->
            val entries = JSONArray()
            // Null timestamps become JSON null, so every entry keeps its time key.
            day.entries.forEachIndexed { index, amount -> entries.put(JSONObject().put("ml", amount).put("time", day.times[index] ?: JSONObject.NULL)) }
            days.put(date, JSONObject().put("goal", day.goal).put("entries", entries))
        }
        return JSONObject().put("version", 3).put("revision", data.revision).put("defaultGoal", data.defaultGoal)
            .put("customPortion", data.customPortion).put("theme", data.theme).put("days", days).toString()
    }
}
