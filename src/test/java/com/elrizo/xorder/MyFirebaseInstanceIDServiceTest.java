/*
 * Checks that a token refresh subscribes to the PushAdmin topic only while isBroadcastEnabled is
 * on, by reading the service's log lines. refreshToken clears the log first, so each call returns
 * only its own messages.
 */
package com.elrizo.xorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    private static List<String> refreshToken() {
        ShadowLog.clear();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        return ShadowLog.getLogs().stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void tokenRefreshSubscribesToPushAdminOnlyWhenBroadcastIsEnabled() {
        // Starting MainActivity sets MainActivity.prefs before the service runs.
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> logs = refreshToken();
        // With nothing stored, broadcast counts as enabled: two lines are logged, and only the
        // second, the subscription, is checked.
        assertEquals(2, logs.size());
        assertEquals("Subscribed to topic PushAdmin", logs.get(1));

        // commit writes synchronously, so the next refresh already sees the disabled flag.
        MainActivity.prefs.edit().putBoolean("isBroadcastEnabled", false).commit();
        assertEquals(List.of("Push Status: Disabled"), refreshToken());
    }
}
