// Part of the stand-in signing server (see SigningServer.kt): the host's side of the push service,
// handing each message in the server's outbox to the app's SignService as the push service would.
package ru.quamero.mig24.stub

import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import ru.quamero.mig24.SignService

object PushHost {

    /** Delivers the server's pending pushes to a SignService; returns the service (its writes run on IO). */
    fun deliver(): SignService {
        val service = Robolectric.buildService(SignService::class.java).create().get()
        SigningServer.takePushes().forEach { service.onMessageReceived(RemoteMessage(it)) }
        return service
    }
}
