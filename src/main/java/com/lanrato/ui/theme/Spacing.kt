/*
 * Spacing steps in dp, each a multiple of 4, rising from 4 to 48.
 */
package com.lanrato.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing scale.
 */
object Spacing {
    val xxs  = 4.dp
    val xs   = 8.dp
    val sm   = 12.dp
    val md   = 16.dp
    val lg   = 20.dp
    val xl   = 24.dp
    val xxl  = 32.dp
    val xxxl = 48.dp
}
