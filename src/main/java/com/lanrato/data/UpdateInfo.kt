/*
 * Holds the fields UpdateChecker reads from the update manifest.
 */
package com.lanrato.data

data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val changelog: String
)
