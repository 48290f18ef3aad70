// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore SDK, not served by the registry).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore.Op
import com.google.firebase.firestore.FirebaseFirestore.Write

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.snapshot(path))

    fun set(data: Map<String, Any?>): Task<Void> = firestore.commit(listOf(Write(path, Op.SET, data)))

    fun update(data: Map<String, Any?>): Task<Void> = firestore.commit(listOf(Write(path, Op.UPDATE, data)))

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    fun delete(): Task<Void> = firestore.commit(listOf(Write(path, Op.DELETE)))

    /**
     * The listener fires at once, and after each write on the writing thread; the real SDK
     * delivers snapshots asynchronously, by default on the main thread.
     */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen(path, collection = false) { listener.onEvent(firestore.snapshot(path), null) }
}
