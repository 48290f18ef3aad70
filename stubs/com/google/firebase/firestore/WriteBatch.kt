// Stand-in for com.google.firebase.firestore.WriteBatch (Cloud Firestore SDK, not served by the registry):
// writes collected here are applied together on commit, or none of them.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore.Op
import com.google.firebase.firestore.FirebaseFirestore.Write

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {

    private val writes = mutableListOf<Write>()

    fun update(ref: DocumentReference, data: Map<String, Any?>) = apply { writes += Write(ref.path, Op.UPDATE, data) }

    fun update(ref: DocumentReference, field: String, value: Any?) = update(ref, mapOf(field to value))

    fun delete(ref: DocumentReference) = apply { writes += Write(ref.path, Op.DELETE) }

    fun commit(): Task<Void> = firestore.commit(writes.toList())
}
