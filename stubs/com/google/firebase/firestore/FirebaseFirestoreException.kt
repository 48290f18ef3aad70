// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (Cloud Firestore SDK, not served by the
// registry), with the one error code the stand-in raises.
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
    enum class Code { NOT_FOUND }
}
