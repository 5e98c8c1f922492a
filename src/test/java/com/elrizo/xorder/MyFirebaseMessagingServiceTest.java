/*
 * Sends fake pushes to MyFirebaseMessagingService and inspects the notifications that
 * Robolectric's NotificationManager shadow records. push fixes the title, text, link, ring type
 * and package name, and varies only apiHash and bigImgUri. A correctly signed push shows a
 * text-style notification whose tap opens its link. A wrongly signed push shows nothing, and a
 * downloadable image switches to picture style.
 */
package com.elrizo.xorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * The valid apiHash comes from the service's own md5Prefix applied to the packageName sent in
     * push followed by "0000", so no digest is hard-coded.
     */
    private static final String SIGNATURE = MyFirebaseMessagingService.md5Prefix("com.elrizo.xorder0000");

    private final Context context = RuntimeEnvironment.getApplication();

    private List<Notification> push(String apiHash, String bigImgUri) {
        Map<String, String> data = new HashMap<>();
        data.put("pushTitle", "Sale");
        data.put("pushMessage", "Half price today");
        data.put("baseUrl", "http://localhost:8080/sale");
        data.put("ringType", "VIBE");
        data.put("packageName", "com.elrizo.xorder");
        data.put("apiHash", apiHash);
        data.put("bigImgUri", bigImgUri);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The list holds every notification posted during the current test, so a single push is
        // read at index 0.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void signedPushShowsNotificationWhoseTapOpensItsLink() {
        // An empty bigImgUri means no picture, which is why BigTextStyle is expected below.
        List<Notification> shown = push(SIGNATURE, "");
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.csum), notification.getChannelId());
        // ringType "VIBE" is expected to set only the default vibrate flag.
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));

        // The intent saved in the content PendingIntent, replayed into MainActivity, must load the
        // push's baseUrl.
        assertEquals("http://localhost:8080/sale",
                MainActivityTest.loadedUrl(shadowOf(notification.contentIntent).getSavedIntent()));
    }

    @Test
    public void wronglySignedPushShowsNothing() {
        assertTrue(push("0000000000", "").isEmpty());
    }

    @Test
    public void downloadedPictureGivesBigPictureStyle() throws Exception {
        // Port 0 lets the system pick a free port, read back when building the image URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/big.png", exchange -> {
            // A length of 0 makes the server stream the body chunked, since the PNG size isn't
            // known in advance.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", body);
            }
        });
        server.start();
        try {
            Notification notification = push(SIGNATURE, "http://127.0.0.1:" + server.getAddress().getPort() + "/big.png").get(0);
            assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
    }
}
