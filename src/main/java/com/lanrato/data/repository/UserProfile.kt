/*
 * Pairs a user's display name with the emoji chosen as avatar.
 */
package com.lanrato.data.repository

data class UserProfile(
    val name: String,
    val avatarEmoji: String
)
