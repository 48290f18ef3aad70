package com.lanrato

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app language ("en" or "lt"), kept in SharedPreferences across starts.
 */
object LanguageManager {

    private const val PREFS = "language"
    private const val KEY   = "code"

    fun getLanguage(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "en") ?: "en"

    fun setLanguage(context: Context, code: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, code).apply()
    }

    /** Wraps base in a context whose resources use the saved language (MainActivity.attachBaseContext). */
    fun applyLocale(base: Context): Context {
        val config = Configuration(base.resources.configuration)
        config.setLocale(Locale(getLanguage(base)))
        return base.createConfigurationContext(config)
    }
}
