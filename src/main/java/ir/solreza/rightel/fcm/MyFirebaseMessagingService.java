/*
 * Turns incoming Firebase Cloud Messaging messages into config updates, in-app events or system
 * notifications. onMessageReceived handles the data payload first. When the "config" key is true,
 * it may hand the map to ConfigManager. It then passes the map to sendNotification(Map), which
 * either posts a NotificationCenter event for type "config" or builds a rich notification. A
 * notification payload, if present, is shown afterwards through sendNotification(String), so a
 * message carrying both kinds of payload can produce two notifications. getNotificationIcon
 * supplies the small icon to both builders.
 */
package ir.solreza.rightel.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import ir.solreza.rightel.R;
import ir.solreza.rightel.RightelApplication;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.util.NotificationCenter;
import ir.solreza.rightel.util.Utilities;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Notification Server.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Any exception from the data handling ends up in the catch below, which logs it, and
            // the notification-payload check after it still runs. One example is a non-numeric
            // "sooren_version" reaching Integer.parseInt inside sendNotification(Map).
            try {
                Map<String, String> data = remoteMessage.getData();
                Context context = getApplicationContext();
                if (data == null) return;

                // Boolean.valueOf is true only for the text "true" in any letter case. A missing
                // key (null) or any other value skips config handling.
                boolean hasConfig = Boolean.valueOf(data.get("config"));

                if (hasConfig) {
                    // Failures in this block are swallowed, such as parseInt throwing on a
                    // non-numeric version, so the notification step below still runs.
                    try {
                        String versionStr = data.get("sooren_version");
                        // A missing or empty "sooren_version" skips ConfigManager entirely, even
                        // when "config" is true.
                        if (versionStr != null && !versionStr.equals("")) {
                            int version = Integer.parseInt(versionStr);

                            int systemVersion = ConfigManager.getSystemVersion(context);
                            // A version of zero or below always applies the config; otherwise only
                            // a version newer than the system one does.
                            if (version <= 0 || version > systemVersion) {
                                // Example: a "sooren_version" of "5" against a system version of 3
                                // pushes the config. "3" or "2" does not, while "0" or "-1" does.
                                ConfigManager.pushRecieved(context, data);
                            }

                        }

                    } catch (Exception e) {
                    }
                }

                // This runs for every data payload, whether or not it carries config. The outer
                // catch logs any failure, and no notification is shown.
                sendNotification(data);
            } catch (Exception e) {
                Log.e(TAG, "Data payload not handled", e);
            }


        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // getBody() may be null. It becomes the text of a notification with a fixed title and
            // id 0.
            sendNotification(remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Shows a plain notification for a notification payload. The id is always 0, so each new one
     * replaces the previous one posted here. FLAG_ONE_SHOT lets the PendingIntent open
     * MainFragmentActivity only once.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is a fixed string and only the body varies. The sound is the device's default
        // notification sound.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle("رایتل")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Handles a data payload after reading every key up front. Type "config" only posts
     * NotificationCenter events and shows nothing. Any other type, including a missing one, builds
     * a notification.
     */
    public void sendNotification(Map<String, String> data) {
        String notification_id = data.get("notification_id");
        String message = data.get("body");
        String summary = data.get("summary");
        String action = data.get("sooren_action");
        String title = data.get("title");
        String url = data.get("url");
        String type = data.get("type");
        String bigPicture = data.get("bigPicture");
        String strVersion = data.get("sooren_version");

        int version = 0;

        // A missing or empty version leaves 0. A non-numeric one makes parseInt throw out of this
        // method, so neither an event nor a notification follows.
        if (!TextUtils.isEmpty(strVersion)) {
            version = Integer.parseInt(strVersion);
        }
        // A null or blank title falls back to the app_name string resource. That title is used in
        // the collapsed view and as the big-picture title.
        if (title == null || title.trim().equals("")) {
            title = getResources().getString(R.string.app_name);
        }


        boolean isConfig = "config".equals(type);
        if (isConfig) {
            String command = data.get("command");

            if ("update".equals(command)) {
                // A version of 0 (absent or empty) always announces a new version. Otherwise only
                // a version above Utilities.getSystemVersion does: 7 against 6 posts the event, 6
                // against 6 does not.
                if (version == 0) {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.downloadNewVersion);
                } else if (Utilities.getSystemVersion(RightelApplication.applicationContext) < version) {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.downloadNewVersion);
                }
            }

            // "update-package" posts its event whatever the version is.
            if ("update-package".equals(command)) {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.updatePackage);
            }

        } else {

            Intent intent = null;
            // A non-blank "url" becomes an ACTION_VIEW intent, so the system picks the app for
            // that URI. Otherwise the tap opens MainFragmentActivity.
            if (url != null && !url.trim().equals("")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            }


            if (intent == null) {
                intent = new Intent(this, MainFragmentActivity.class);
            }


            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent that already
            // exists is reused with its extras replaced.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.BigPictureStyle notiStyle = null;

            // A non-blank "bigPicture" URL selects the big-picture style. The launcher icon serves
            // as the expanded large icon, and the summary text may be null.
            if (bigPicture != null && bigPicture.trim().length() > 0) {

                notiStyle = new NotificationCompat.BigPictureStyle();
                notiStyle.setBigContentTitle(title);
                notiStyle.setSummaryText(summary);
                notiStyle.bigLargeIcon(
                        BitmapFactory.decodeResource(
                                RightelApplication.applicationContext.getResources(),
                                R.mipmap.ic_launcher));
                try {

                    // Picasso's get() downloads and decodes the image synchronously on this
                    // thread, so building the notification waits for it. Any failure drops the
                    // picture style, and the big-text style is used instead.
                    Bitmap remote_picture = Picasso.with(RightelApplication.applicationContext)
                            .load(bigPicture)
                            .get();
                    notiStyle.bigPicture(remote_picture);
                } catch (Exception e) {
                    notiStyle = null;
                }
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            String tickerMessage = message;
            // A 150-character body becomes its first 100 characters, with newlines turned into
            // spaces, trimmed, plus "...", for at most 103 characters. A missing "body" stays null.
            if (message != null && message.length() > 100) {
                tickerMessage = message.substring(0, 100)
                        .replace('\n', ' ').trim() + "...";
            }

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this);
            // Without a picture style, BigTextStyle shows the full message when expanded. The
            // vibration pattern {0, 150} means no delay, then 150 ms of vibration.
            notificationBuilder
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(tickerMessage)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(notiStyle != null ? notiStyle : new NotificationCompat.BigTextStyle(notificationBuilder).bigText(message))
                    .setColor(Color.rgb(0x99, 0x2b, 0x6b))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setVibrate(new long[]{0, 150})
                    .setSubText("رایتل")
                    .setCategory(Notification.CATEGORY_RECOMMENDATION)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent);


            // The launcher icon is set as the large icon only for big-picture notifications. If
            // loading throws IOException, the notification is built without it.
            if (notiStyle != null) {
                try {
                    Bitmap bigIcon = Picasso.with(RightelApplication.applicationContext).load(R.mipmap.ic_launcher).get();
                    notificationBuilder.setLargeIcon(bigIcon);
                } catch (IOException e) {
                }
            }

            Notification notification = notificationBuilder.build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int id = 0;

            // Integer.valueOf throws on a missing or non-numeric "notification_id", which leaves
            // id at 0. A value of "0" also leaves 0.
            try {
                id = Integer.valueOf(notification_id);
            } catch (Exception e) {

            }

            // Without a usable id, derive one from the current time in seconds
            if (id == 0) {
                // Example: 5,000,123 ms since the epoch gives 5,000 s, which is below
                // Integer.MAX_VALUE, so the modulo keeps it. Messages posted within the same
                // second share an id, and the later one replaces the earlier.
                id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
            }


            // A "notification_id" that a later message reuses replaces the earlier notification
            // with that id.
            notificationManager.notify(id, notification);
        }
    }

    /**
     * From Lollipop (API 21) on, this returns R.mipmap.nwhite. Older releases get
     * R.mipmap.notification.
     */
    private int getNotificationIcon() {

        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.nwhite : R.mipmap.notification;
    }


}
