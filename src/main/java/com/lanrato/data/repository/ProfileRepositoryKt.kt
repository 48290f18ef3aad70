@file:JvmName("ProfileRepositoryKt")

package com.lanrato.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Delegate keeps one DataStore for the "profile" file. A second DataStore on that file fails.
 */
internal val Context.profileDataStore: DataStore<Preferences> by preferencesDataStore(name = "profile")
