package com.lanrato.ui.screens.results

import com.lanrato.data.model.Player

/**
 * Adapts an (index, player) key lambda to an index-only lookup; p1 must be within items.
 */
private class KeyAtIndex(
    private val key: (Int, Player) -> Any,
    private val items: List<Player>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(p1, items[p1])
}
