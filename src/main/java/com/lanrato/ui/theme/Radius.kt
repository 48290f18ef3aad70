/*
 * Corner radius scale in dp; xs through xl back AppShapes' five Material sizes.
 */
package com.lanrato.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Border radius scale.
 */
object Radius {
    val xs   = 8.dp
    val sm   = 12.dp
    val md   = 16.dp
    val lg   = 20.dp
    val xl   = 28.dp
    val pill = 999.dp
}
