/*
 * Uploads the whole stored WaterData as one JSON body with an HTTP PUT. On a 2xx answer it writes
 * the uploaded revision under "revision" in WaterSync's preferences. The Result it returns tells
 * WorkManager whether to try again.
 */
package com.example.watertracker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the stored data to the home server with the installation key and records the revision that
 * arrived, which WaterSync.status reads. Without a connection or a 2xx answer it asks WorkManager
 * to retry later. Neither the key nor the records are logged.
 */
class WaterUploadWorker(context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {
    /**
     * Runs on the IO dispatcher because both the file read and the connection block.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val data = WaterStore(applicationContext).read()
            // Encoded before sending so that the fixed length below counts bytes, which differ
            // from characters for multi-byte text.
            val body = WaterSync.payload(data).toByteArray(Charsets.UTF_8)
            val connection = URL(BuildConfig.WATER_API_URL).openConnection() as HttpURLConnection
            // The finally disconnects even when writing the body or reading the code throws.
            val code = try {
                connection.requestMethod = "PUT"
                connection.doOutput = true
                connection.setFixedLengthStreamingMode(body.size)
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Authorization", "Bearer ${WaterSync.token(applicationContext)}")
                connection.outputStream.use { it.write(body) }
                connection.responseCode
            } finally {
                connection.disconnect()
            }
            // Any other answer, such as 401 or 500, retries and leaves the stored revision
            // untouched.
            if (code !in 200..299) return@withContext Result.retry()
            // Records the revision read at the start of this run.
            WaterSync.preferences(applicationContext).edit().putLong("revision", data.revision).apply()
            Result.success()
        } catch (error: IOException) {
            // Only I/O failures such as a refused connection lead here; SyncTest drives this with
            // a closed port. Other exceptions are not caught in doWork.
            Result.retry()
        }
    }
}
