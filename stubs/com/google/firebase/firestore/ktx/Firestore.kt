// Stand-in for com.google.firebase.firestore.ktx (Cloud Firestore SDK's Kotlin extensions, not served by the
// registry): Firebase.firestore on firebase-common's com.google.firebase.ktx.Firebase.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
