// Stand-in for com.google.firebase.firestore.FieldValue (Cloud Firestore SDK, not served by the registry):
// field changes worked out against the stored value when the write is applied.
package com.google.firebase.firestore

abstract class FieldValue internal constructor() {

    internal abstract fun applyTo(old: Any?): Any?

    companion object {
        @JvmStatic
        fun increment(l: Long): FieldValue = object : FieldValue() {
            override fun applyTo(old: Any?): Any? = when (old) {
                is Long -> old + l
                is Double -> old + l
                else -> l
            }
        }

        @JvmStatic
        fun arrayUnion(vararg elements: Any): FieldValue = object : FieldValue() {
            override fun applyTo(old: Any?): Any? {
                val list = old as? List<*> ?: emptyList<Any?>()
                return list + elements.map(::normalize).distinct().filter { it !in list }
            }
        }

        @JvmStatic
        fun arrayRemove(vararg elements: Any): FieldValue = object : FieldValue() {
            override fun applyTo(old: Any?): Any? {
                val removed = elements.map(::normalize)
                return (old as? List<*>)?.filter { it !in removed } ?: emptyList<Any?>()
            }
        }
    }
}
