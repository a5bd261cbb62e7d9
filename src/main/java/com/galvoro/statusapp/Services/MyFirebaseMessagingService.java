/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging and only writes them to
 * the debug log under one tag. A message logs its sender, then its data map when that map is
 * non-empty, then its notification body when a notification part is present.
 */
package com.galvoro.statusapp.Services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final void sendRegistrationTokenToServer(String str) {
        Log.d("MyFirebaseMsgService", "sendRegistrationTokenToServer()");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        Map<String, String> map = remoteMessage.getData();
        if (!map.isEmpty())
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + notification.getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // Only the refresh event is logged, not the token value.
        Log.d("MyFirebaseMsgService", "Refreshed token");
        sendRegistrationTokenToServer(token);
    }
}
