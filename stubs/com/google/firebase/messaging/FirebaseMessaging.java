// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: there is no Firebase server here,
// so a topic subscription is logged where it can be seen.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Only logs and returns nothing; Firebase's version returns a Task.
     */
    public void subscribeToTopic(String topic) {
        Log.d("FirebaseMessaging", "Subscribed to topic " + topic);
    }
}
