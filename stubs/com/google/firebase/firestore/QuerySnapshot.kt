// Stand-in for com.google.firebase.firestore.QuerySnapshot (Cloud Firestore SDK, not served by the registry):
// the documents of a collection, in the order they were first written.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
