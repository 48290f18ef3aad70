// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore SDK, not served by the registry):
// a document's fields as they were when it was read; data is null when the document does not exist.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

class DocumentSnapshot internal constructor(val reference: DocumentReference, val data: Map<String, Any?>?) {

    val id: String get() = reference.id

    fun exists() = data != null

    fun get(field: String): Any? = data?.get(field)

    fun getString(field: String) = get(field) as? String

    fun getLong(field: String) = (get(field) as? Number)?.toLong()

    fun getBoolean(field: String) = get(field) as? Boolean

    fun getTimestamp(field: String) = get(field) as? Timestamp
}
