// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore SDK, not served by the registry).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    /** A reference to a new document with a generated 20-character id. */
    fun document(): DocumentReference = document((1..20).map { ID_CHARS.random() }.joinToString(""))

    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")

    fun get(): Task<QuerySnapshot> = Tasks.forResult(firestore.query(path))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(path, collection = true) { listener.onEvent(firestore.query(path), null) }

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
