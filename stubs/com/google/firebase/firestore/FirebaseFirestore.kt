// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore; the SDK is not served by the
// registry): an in-memory database for the life of the process, started from the seed file /firestore-seed.json
// on the class path (stubs/firestore-seed.json). Documents are kept by full path in the order they were first
// written; listeners are called on the writing thread, outside the store lock.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore private constructor() {

    private val lock = Any()
    private var docs = LinkedHashMap<String, Map<String, Any?>>()
    private val listeners = CopyOnWriteArrayList<Registration>()

    init {
        loadSeed()
    }

    companion object {
        private val default by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = default
    }

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    fun document(documentPath: String) = DocumentReference(this, documentPath)

    fun batch() = WriteBatch(this)

    /** Stand-in only (tests): drops every document and loads the seed again. */
    fun reset() {
        synchronized(lock) { docs = LinkedHashMap() }
        loadSeed()
    }

    /** The seed is a JSON object of document path -> fields, e.g. {"admin/config": {"words": [...]}}. */
    private fun loadSeed() {
        val text = javaClass.getResourceAsStream("/firestore-seed.json")?.use { it.reader().readText() } ?: return
        val seed = JSONObject(text)
        synchronized(lock) {
            @Suppress("UNCHECKED_CAST")
            seed.keys().forEach { path -> docs[path] = normalize(seed.getJSONObject(path)) as Map<String, Any?> }
        }
    }

    internal enum class Op { SET, UPDATE, DELETE }

    internal class Write(val path: String, val op: Op, val fields: Map<String, Any?> = emptyMap())

    internal fun snapshot(path: String): DocumentSnapshot =
        synchronized(lock) { DocumentSnapshot(DocumentReference(this, path), docs[path]) }

    internal fun query(collectionPath: String): QuerySnapshot = synchronized(lock) {
        QuerySnapshot(docs.filterKeys { it.substringBeforeLast('/') == collectionPath }
            .map { (path, fields) -> DocumentSnapshot(DocumentReference(this, path), fields) })
    }

    /** Applies all writes together, or none if an update finds no document. */
    internal fun commit(writes: List<Write>): Task<Void> {
        synchronized(lock) {
            val staged = LinkedHashMap(docs)
            for (w in writes) {
                val old = staged[w.path]
                if (w.op == Op.UPDATE && old == null) return Tasks.forException(
                    FirebaseFirestoreException(
                        "No document to update: ${w.path}", FirebaseFirestoreException.Code.NOT_FOUND
                    )
                )
                when (w.op) {
                    Op.DELETE -> staged.remove(w.path)
                    Op.SET -> staged[w.path] = merge(emptyMap(), w.fields)
                    Op.UPDATE -> staged[w.path] = merge(old!!, w.fields)
                }
            }
            docs = staged
        }
        val changed = writes.map { it.path }.toSet()
        listeners.filter { l ->
            if (l.collection) changed.any { it.substringBeforeLast('/') == l.path } else l.path in changed
        }.forEach { it.fire() }
        return Tasks.forResult(null)
    }

    private fun merge(old: Map<String, Any?>, fields: Map<String, Any?>): Map<String, Any?> {
        val out = LinkedHashMap(old)
        fields.forEach { (k, v) -> out[k] = if (v is FieldValue) v.applyTo(out[k]) else normalize(v) }
        return out
    }

    /** Calls deliver now and after every change under path, one call at a time, until removed. */
    internal fun listen(path: String, collection: Boolean, deliver: () -> Unit): ListenerRegistration =
        Registration(path, collection, deliver).also { listeners.add(it); it.fire() }

    internal inner class Registration(
        val path: String,
        val collection: Boolean,
        private val deliver: () -> Unit
    ) : ListenerRegistration {
        @Volatile
        private var removed = false

        fun fire() {
            synchronized(this) { if (!removed) deliver() }
        }

        override fun remove() {
            removed = true
            listeners.remove(this)
        }
    }
}

/** Values are stored as Firestore keeps them: whole numbers as Long, lists and maps copied. */
internal fun normalize(v: Any?): Any? = when {
    v === JSONObject.NULL -> null
    v is Int || v is Short || v is Byte -> (v as Number).toLong()
    v is Float -> v.toDouble()
    v is List<*> -> v.map(::normalize)
    v is Map<*, *> -> v.entries.associate { it.key.toString() to normalize(it.value) }
    v is JSONArray -> (0 until v.length()).map { normalize(v.get(it)) }
    v is JSONObject -> v.keys().asSequence().associateWith { normalize(v.get(it)) }
    else -> v
}
