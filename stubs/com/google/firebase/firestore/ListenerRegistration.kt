// Stand-in for com.google.firebase.firestore.ListenerRegistration (Cloud Firestore SDK, not served by the registry).
package com.google.firebase.firestore

interface ListenerRegistration {
    fun remove()
}
