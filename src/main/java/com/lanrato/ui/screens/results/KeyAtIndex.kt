package com.lanrato.ui.screens.results

import com.lanrato.data.model.Player

/**
 * Adapts an (index, player) key lambda to an index-only lookup; index must be within items.
 */
private class KeyAtIndex(
    private val key: (Int, Player) -> Any,
    private val items: List<Player>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
