/*
 * Carries an announcement's title, message and send time, with expiry defaulting to zero.
 */
package com.lanrato.data.repository

data class Announcement(
    val title: String,
    val message: String,
    val sentAt: Long,
    val expiresAt: Long = 0L
)
