/*
 * Robolectric tests that start MainActivity and read back the URL its WebView loaded. loadedUrl is
 * reused by the messaging service test to follow a notification's tap intent into the activity.
 */
package com.elrizo.xorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // the URL that the WebView of a MainActivity started with this intent loads
    static String loadedUrl(Intent intent) {
        // setup() runs the activity through create, start and resume, so onCreate has already
        // loaded a URL.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // setContentView placed the WebView as the only child of the content frame, and its shadow
        // records the last URL passed to loadUrl.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void launcherStartsMainActivityOnTheHomePage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // Clearing prefs first means the non-null check below proves this launch's onCreate set
        // it, not an earlier test.
        MainActivity.prefs = null;
        // The launcher intent has no redirectUrl extra, so the home_url resource is loaded, which
        // here is this localhost address.
        assertEquals("http://localhost:8080/", loadedUrl(launch));
        assertNotNull(MainActivity.prefs);
    }
}
