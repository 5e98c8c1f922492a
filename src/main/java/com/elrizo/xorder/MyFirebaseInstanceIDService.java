/*
 * On a token refresh, subscribes the device to the "PushAdmin" topic only when isPushAllowed
 * permits it, and otherwise just logs. That check combines a resource flag with two
 * shared-preference flags.
 */
package com.elrizo.xorder;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Read from MainActivity.prefs when the service instance is created, so that static field must
     * already be set.
     */
    SharedPreferences prefs = MainActivity.prefs;

    @Override
    public void onTokenRefresh() {
        if (isPushAllowed()) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
            FirebaseMessaging.getInstance().subscribeToTopic("PushAdmin");
        } else {
            Log.d("MyFirebaseIIDService", "Push Status: Disabled");
        }

    }

    /**
     * Without askPush, the broadcast flag decides alone and defaults to true. With askPush,
     * isPushEnabled (default false) must also be true.
     */
    public boolean isPushAllowed() {
        boolean askPush = getResources().getBoolean(R.bool.askPush);
        boolean isPushEnabled = prefs.getBoolean("isPushEnabled", false);
        boolean isBroadcastEnabled = prefs.getBoolean("isBroadcastEnabled", true);

        if (askPush) {
            if (isPushEnabled)
                return isBroadcastEnabled;

            return false;
        }

        return isBroadcastEnabled;
    }

}
