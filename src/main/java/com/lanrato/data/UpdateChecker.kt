/*
 * Downloads a JSON update manifest on the IO dispatcher and turns it into an UpdateInfo.
 */
package com.lanrato.data

import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object UpdateChecker {

    /**
     * A getter, so the lanrato.manifestUrl system property is reread on each fetch and overrides
     * the default.
     */
    private val MANIFEST_URL: String get() = System.getProperty("lanrato.manifestUrl")
        ?: "https://downloads.example/apps/LanraTo-version.json"

    // Returns null when the manifest can't be fetched or parsed.
    suspend fun fetchLatest(): UpdateInfo? = withContext(Dispatchers.IO) {
        try {
            val json = URL(MANIFEST_URL).readText()
            val obj = JSONObject(json)
            // Missing required keys throw and end as null; a missing changelog becomes empty.
            UpdateInfo(
                versionCode = obj.getInt("versionCode"),
                versionName = obj.getString("versionName"),
                downloadUrl = obj.getString("downloadUrl"),
                changelog = obj.optString("changelog", "")
            )
        } catch (e: Exception) {
            null
        }
    }
}
