/*
 * Persists WaterData as one UTF-8 JSON document through AtomicFile, and rejects out-of-range
 * values on read with IllegalArgumentException. read and write share a lock held in the companion
 * object, so every WaterStore instance in the process serializes against the others. Files in
 * format versions 1 to 3 are accepted on read, and version 3 is always written.
 */
package com.example.watertracker

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

class WaterStore(context: Context) {
    private val file = AtomicFile(File(context.filesDir, "water-v1.json"))

    fun read(): WaterData = synchronized(lock) {
        val bytes = try {
            file.readFully()
        } catch (error: FileNotFoundException) {
            // A missing file means first run and yields defaults, but if the base file exists the
            // read failed for another reason, so the error propagates.
            if (file.baseFile.exists()) throw error else return WaterData()
        }
        val root = JSONObject(bytes.toString(Charsets.UTF_8))
        val version = root.getInt("version")
        require(version in 1..3)
        val goal = root.getInt("defaultGoal")
        require(goal in 100..10_000)
        val daysObject = root.getJSONObject("days")
        val days = daysObject.keys().asSequence().associate { date ->
            LocalDate.parse(date)
            val day = daysObject.getJSONObject(date)
            val dayGoal = day.getInt("goal")
            require(dayGoal in 100..10_000)
            val values = day.getJSONArray("entries")
            // Version 1 stored plain amounts; later versions store objects with "ml" and "time".
            val entries = (0 until values.length()).map {
                val amount = if (version == 1) values.getInt(it) else values.getJSONObject(it).getInt("ml")
                require(amount in 1..3_000)
                amount
            }
            val times = (0 until values.length()).map {
                // Version 1 has no timestamps, so every time there is null.
                if (version == 1 || values.getJSONObject(it).isNull("time")) null else values.getJSONObject(it).getLong("time").also { time -> require(time >= 0) }
            }
            date to WaterDay(dayGoal, entries, times)
        }
        // Optional fields fall back to the same defaults as WaterData, so files lacking them still
        // load.
        val customPortion = root.optInt("customPortion", 300).also { require(it in 1..3_000) }
        val theme = root.optString("theme", "system").also { require(it in listOf("system", "light", "dark")) }
        val revision = root.optLong("revision", 0).also { require(it >= 0) }
        return WaterData(goal, days, customPortion, theme, revision)
    }

    fun write(data: WaterData) = synchronized(lock) {
        require(data.customPortion in 1..3_000)
        require(data.theme in listOf("system", "light", "dark"))
        val days = JSONObject()
        data.days.forEach { (date, day) ->
            require(day.times.size == day.entries.size)
            val entries = JSONArray()
            day.entries.forEachIndexed { index, amount ->
                entries.put(JSONObject().put("ml", amount).put("time", day.times[index] ?: JSONObject.NULL))
            }
            days.put(date, JSONObject().put("goal", day.goal).put("entries", entries))
        }
        val root = JSONObject()
            .put("version", 3)
            .put("defaultGoal", data.defaultGoal)
            .put("days", days)
            .put("customPortion", data.customPortion)
            .put("theme", data.theme)
            .put("revision", data.revision)
        val output = file.startWrite()
        try {
            output.write(root.toString().toByteArray(Charsets.UTF_8))
            // finishWrite commits the new content; on any failure failWrite discards the partial
            // write and the previous file stays in place.
            file.finishWrite(output)
        } catch (error: Exception) {
            file.failWrite(output)
            throw error
        }
    }

    companion object { private val lock = Any() }
}
