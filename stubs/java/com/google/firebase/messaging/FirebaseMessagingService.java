// Stand-in for the Firebase Cloud Messaging client (com.google.firebase:firebase-messaging), which no
// registry here serves: the base class of the app's push service. The host (test or start example)
// delivers messages by calling onMessageReceived/onNewToken on the service, as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
