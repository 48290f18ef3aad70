package com.lanrato.ui.screens.lobby

// Default content type: every item reports the same (null) type.
object NullContentType : (Any?) -> Void? {
    /**
     * Void? can hold only null, so this never returns anything else.
     */
    override fun invoke(item: Any?): Void? = null
}
