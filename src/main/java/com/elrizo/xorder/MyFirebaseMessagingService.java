/*
 * Turns incoming Firebase data messages into notifications. onMessageReceived reads the fields
 * from the data map and checks the sender's package name and hash against this app's own through
 * isValidSignature and md5Prefix. Only then does showNotification build and post the notification.
 * An optional image is downloaded to use a big-picture style, and the ring type picks the sound or
 * vibration defaults. Tapping the notification opens MainActivity with the given URL.
 */
package com.elrizo.xorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Returns the MD5 of the string's default-charset bytes as lowercase hex, cut to the first
     * min(input length, 10) characters, so an 8-character input gives 8 hex digits. Returns "" if
     * MD5 is unavailable.
     */
    static String md5Prefix(String str) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF makes the byte unsigned, so -1 becomes "ff" rather than
                // "ffffffff". The loop then pads values such as "a" to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            return hexString.toString().substring(0, Math.min(str.length(), 10));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * With notification id 0, each new push replaces the previous one. With askDoNotOverlapNotify,
     * the id is the current time cast to int, so each push stays separate and also gets its own
     * PendingIntent request code.
     */
    private void showNotification(String title, String msg, String baseUrl, String ringType, String img) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("redirectUrl", baseUrl);
        // CLEAR_TOP reuses a MainActivity already in the task by clearing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int pushId = 0;

        if (getResources().getBoolean(R.bool.askDoNotOverlapNotify)) {
            pushId = (int) System.currentTimeMillis();
        }

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pushId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_notify);
        notificationBuilder.setContentTitle(title); //Title
        notificationBuilder.setContentText(msg); //Message
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        // The image is fetched on the calling thread before a style is chosen. A failed fetch
        // gives null and falls back to the big-text style.
        Bitmap bitmap = downloadBitmap(img);

        NotificationCompat.Style content;
        if (!img.equals("") && bitmap != null) {
            content = new NotificationCompat.BigPictureStyle();
            ((NotificationCompat.BigPictureStyle) content).bigPicture(bitmap);
            ((NotificationCompat.BigPictureStyle) content).setSummaryText(msg);
        } else {
            content = new NotificationCompat.BigTextStyle();
            ((NotificationCompat.BigTextStyle) content).bigText(msg);
        }

        notificationBuilder.setStyle(content);

        // Any other ring type leaves the builder's defaults unset.
        if (ringType.equals("VIBE")) {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else if (ringType.equals("RING")) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (ringType.equals("RINGVIBE")) {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // oreo Notification

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id and name come from resources. Creating a channel that already exists with
            // the same values does nothing, so this can run on every push.
            String channelId = getString(R.string.csum);
            String channelName = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

            notificationBuilder.setChannelId(channelId);
        }

        notificationManager.notify(pushId, notificationBuilder.build());
    }

    /**
     * Accepts the push only if it names this package and its hash equals md5Prefix of the package
     * name followed by "0000", which is at most 10 hex characters.
     */
    private boolean isValidSignature(String myPackageName, String pushPackageName, String pushSignature) {
        return (myPackageName.equals(pushPackageName) &&
                pushSignature.equals(md5Prefix(myPackageName + "0000")));
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // All fields come from the data payload, and a missing key yields null.
        Map<String, String> data = message.getData();
        String pushTitle = data.get("pushTitle");
        String pushMessage = data.get("pushMessage");
        String baseUrl = data.get("baseUrl");
        String ringType = data.get("ringType");
        String pushPackageName = data.get("packageName");
        String apiHash = data.get("apiHash");
        String bigImgUri = data.get("bigImgUri");

        if (isValidSignature(getPackageName(), pushPackageName, apiHash)) {
            showNotification(pushTitle, pushMessage, baseUrl, ringType, bigImgUri);
        }
    }

    /**
     * Blocks until the image is read. decodeStream gives null for data that is not a decodable
     * image, and I/O errors, including a malformed URL, are printed and give null.
     */
    public Bitmap downloadBitmap(String bigImgUrl) {
        try {
            URL url = new URL(bigImgUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
