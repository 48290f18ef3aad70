/*
 * Gives every in-range index of a player list a null content type.
 */
package com.lanrato.ui.screens.results

import com.lanrato.data.model.Player

private class ContentTypeAtIndex(
    private val items: List<Player>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws for an index outside items.
        @Suppress("UNUSED_EXPRESSION") items[index]
        return null
    }
}
