/*
 * Handles incoming push messages: when the payload flags a config and carries a version above the
 * locally stored one (or zero or below), the whole bundle is handed to ConfigManager, and the
 * payload is then shown as a system notification. The notification opens the payload's url when
 * present, otherwise the main activity, and is titled with the payload title or the app name. Its
 * id comes from the payload or else from the current time in seconds. Exceptions are swallowed, so
 * a malformed message yields no crash.
 */
package ir.solreza.rightel.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;

import java.util.Date;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    private static final String TAG = "GcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            Context context = getApplicationContext();
            if (data != null) {
                // Boolean.valueOf is true only for "true" in any case; a missing key gives false.
                boolean hasConfig = Boolean.valueOf(data.getString("config"));

                if (hasConfig) {
                    try {
                        String sooren_version = data.getString("sooren_version");
                        if (sooren_version != null && (!sooren_version.equals(""))) {
                            int requiredSystemVersion = Integer.parseInt(sooren_version);
                            int localSystemVersion = ConfigManager.getSystemVersion(context);
                            // For example, "5" against a local version of 3 is forwarded, "3"
                            // against 3 is skipped, and "0" is always forwarded; a non-numeric
                            // value is caught below, so the notification still goes out.
                            if (requiredSystemVersion <= 0 || requiredSystemVersion > localSystemVersion) {
                                ConfigManager.pushRecieved(context, data);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                sendNotification(data);
            }

        } catch (Exception e) {
        }
    }

    public void sendNotification(Bundle data) {
        String notification_id = data.getString("notification_id");
        String body = data.getString("body");
        String action = data.getString("sooren_action");
        String title = data.getString("title");
        String url = data.getString("url");

        boolean autoCancel = true;
        boolean hasTitle = true;
        if (title == null || title.trim().equals("")) {
            hasTitle = false;
            title = getResources().getString(R.string.app_name);
        }

        Intent intent = null;
        // A url notification stays in the shade after being tapped, because auto-cancel is turned
        // off.
        if (url != null && (!url.trim().equals(""))) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            autoCancel = false;
        }

        if (intent == null)
            intent = new Intent(this, MainFragmentActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With request code 0 and FLAG_UPDATE_CURRENT, notifications with matching intents share
        // one PendingIntent, which is updated in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_notification);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.notif_logo)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(autoCancel)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{0, 150})
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent);


        if (hasTitle)
            notificationBuilder.setTicker(title);

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int id = 0;
        try {
            // A missing or non-numeric id throws and is caught, so id stays 0.
            id = Integer.valueOf(notification_id);
        } catch (Exception ex) {
        }

        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE to fit an int; two fallback
        // notifications in the same second get the same id.
        if (id == 0)
            id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        // Posting with an id already shown replaces that notification.
        notificationManager.notify(id , notification);

    }
}
