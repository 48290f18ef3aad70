package com.lanrato.data

import com.lanrato.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object TranslationManager {

    // DeepL's translate API; runs and tests point it at a local stand-in (stubs/deepl).
    private val API_URL: String get() = System.getProperty("lanrato.deeplUrl") ?: "https://api-free.deepl.com"

    // Stored words are English; shows one in lang.
    suspend fun translate(word: String, lang: String): String =
        if (lang == "en") word else request(word, "EN", lang.uppercase())

    // Guesses and typed words are turned into English before they are compared or stored.
    suspend fun translateToEnglish(text: String, lang: String): String =
        if (lang == "en") text else request(text, lang.uppercase(), "EN-US")

    // Throws on a network or API error; callers fall back to the untranslated text.
    private suspend fun request(text: String, source: String, target: String): String =
        withContext(Dispatchers.IO) {
            val conn = URL("$API_URL/v2/translate").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Authorization", "DeepL-Auth-Key ${BuildConfig.DEEPL_API_KEY}")
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                val body = "text=${URLEncoder.encode(text, "UTF-8")}&source_lang=$source&target_lang=$target"
                conn.outputStream.use { it.write(body.toByteArray()) }
                val json = conn.inputStream.bufferedReader().use { it.readText() }
                JSONObject(json).getJSONArray("translations").getJSONObject(0).getString("text")
            } finally {
                conn.disconnect()
            }
        }
}
