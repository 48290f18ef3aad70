/*
 * Stores one user profile in the "profile" preferences DataStore. saveProfile writes the name and
 * emoji together in one edit, and profileFlow maps each stored state into a UserProfile.
 * getInstance builds one shared instance lazily from the application context.
 */
package com.lanrato.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal val Context.profileDataStore: DataStore<Preferences> by preferencesDataStore(name = "profile")

class ProfileRepository private constructor(context: Context) {

    private val dataStore = context.profileDataStore

    // Missing keys fall back to an empty name and DEFAULT_EMOJI, so a fresh install still yields a
    // profile.
    val profileFlow: Flow<UserProfile> = dataStore.data.map { prefs ->
        UserProfile(
            name = prefs[KEY_NAME] ?: "",
            avatarEmoji = prefs[KEY_EMOJI] ?: DEFAULT_EMOJI
        )
    }

    suspend fun saveProfile(name: String, emoji: String) {
        dataStore.edit { prefs ->
            prefs[KEY_NAME] = name
            prefs[KEY_EMOJI] = emoji
        }
    }

    companion object {
        private val KEY_NAME = stringPreferencesKey("name")
        private val KEY_EMOJI = stringPreferencesKey("emoji")
        const val DEFAULT_EMOJI = "🎭"

        @Volatile private var INSTANCE: ProfileRepository? = null

        fun getInstance(context: Context): ProfileRepository {
            return INSTANCE ?: synchronized(this) {
                // This second null check inside the lock stops two threads that both passed the
                // first check from building separate instances.
                INSTANCE ?: ProfileRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
