// Stand-in for the Firebase Cloud Messaging client's Kotlin extension (firebase-messaging-ktx):
// Firebase.messaging gives the FirebaseMessaging instance.
package com.google.firebase.messaging.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
