// Stand-in for com.google.firebase.firestore.EventListener (Cloud Firestore SDK, not served by the registry):
// the callback of addSnapshotListener.
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
