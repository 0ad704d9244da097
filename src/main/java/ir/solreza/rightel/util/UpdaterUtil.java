/*
 * Keeps one shared instance that downloads a replacement APK to external storage and shows
 * download progress in a notification. When the download completes, it checks that the APK has the
 * installed app's package name and signatures before opening the package installer.
 * installNewVersion builds the request and hands control to the DownloadCallback, whose methods
 * run as start, progress, then success or failure. The isUpdating flag is set in onStart and
 * cleared in onSuccess or onFailure, which blocks a second call from queuing another download
 * meanwhile. The notification manager and builder are shared between the callbacks and recreated
 * lazily if onStart has not set them.
 */
package ir.solreza.rightel.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;

import ir.solreza.rightel.R;
import ir.solreza.rightel.RightelApplication;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the latest application apk and starts its installation
 */

public class UpdaterUtil {

    /**
     * One id is used for both the progress and the ready-to-install notification, so the second
     * replaces the first.
     */
    protected static final int UPDATE_NOTIFICATION_ID = -5000;
    private static volatile UpdaterUtil Instance = null;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Set only once the download actually starts, so it does not stop calls made between
     * enqueueing and onStart. The empty-queue check further down covers that gap.
     */
    private boolean isUpdating = false;
    /**
     * Built on the first install and kept, so its task count covers every later call.
     */
    private DownloadManager downloadManager;

    /**
     * Double-checked locking: the volatile field plus the second read inside the lock make sure
     * only one instance is created even when several threads call at once.
     */
    public static UpdaterUtil getInstance() {
        UpdaterUtil localInstance = Instance;
        if (localInstance == null) {
            synchronized (UpdaterUtil.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new UpdaterUtil();
                }
            }
        }
        return localInstance;
    }

    public void installNewVersion(final Context context) {
        if (!isUpdating) {
            try {
                if (downloadManager == null) {
                    // Built with the application context rather than the passed-in one, two worker
                    // threads and an OkHttp downloader.
                    downloadManager = new DownloadManager.Builder().context(context.getApplicationContext())
                            .downloader(OkHttpDownloader.create())
                            .threadPoolSize(2)
                            .build();
                }

                // Fixed file name at the root of external storage, so every update writes to the
                // same path.
                final String destPath = Environment.getExternalStorageDirectory() + File.separator + "rightel.apk";

                // Up to five retries two seconds apart, with progress reported once a second at
                // high priority.
                DownloadRequest downloadRequest = new DownloadRequest.Builder()
                        .url("http://downloads.example/rightel.apk")
                        .retryTime(5)
                        .retryInterval(2, TimeUnit.SECONDS)
                        .progressInterval(1, TimeUnit.SECONDS)
                        .priority(Priority.HIGH)
                        .destinationFilePath(destPath)
                        .downloadCallback(new DownloadCallback() {
                            @Override
                            public void onStart(int downloadId, long totalBytes) {
                                // The notification is only built here; nothing is posted until the
                                // first progress report.
                                isUpdating = true;
                                mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                mBuilder = new NotificationCompat.Builder(context);
                                mBuilder.setSmallIcon(getNotificationIcon())
                                        .setContentTitle("رایتل جدید رسید")
                                        .setContentText("در حال دریافت آخرین نسخه ...")
                                        .setColor(Color.rgb(205, 32, 52))
                                        .setAutoCancel(true);
                            }

                            @Override
                            public void onRetry(int downloadId) {
                            }

                            @Override
                            public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                                int incr = 0;
                                // Percentage of bytes written, in whole numbers: 512 of 2048 bytes
                                // gives 25. An unknown or zero total leaves it at 0 rather than
                                // dividing by zero.
                                if (totalBytes > 0)
                                    incr = (int) (bytesWritten * 100 / totalBytes);

                                try {
                                    // Recreated here in case progress arrives without onStart
                                    // having set the shared fields.
                                    if (mNotifyManager == null) {
                                        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    }
                                    if (mBuilder == null) {
                                        mBuilder = new NotificationCompat.Builder(context);
                                        mBuilder.setSmallIcon(getNotificationIcon())
                                                .setContentTitle("رایتل جدید رسید")
                                                .setContentText("در حال دریافت آخرین نسخه ...")
                                                .setColor(Color.rgb(156, 15, 115))
                                                .setAutoCancel(true);
                                    }
                                    mBuilder.setProgress(100, incr, false);
                                    mNotifyManager.notify(UPDATE_NOTIFICATION_ID, mBuilder.build());
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onSuccess(int downloadId, String filePath) {
                                isUpdating = false;

                                File file = new File(filePath);
                                // A file that fails the signature check is deleted, and the method
                                // returns without updating the notification or starting any
                                // install.
                                if (!hasInstalledAppSignature(context, filePath)) {
                                    try {
                                        file.delete();
                                    } catch (Exception ignored) {
                                    }
                                    return;
                                }
                                Uri fileUri;
                                // From Android N on, a content URI made through FileProvider is
                                // used instead of a file URI. The authority must match a provider
                                // declared in the manifest, or getUriForFile throws.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    fileUri = FileProvider.getUriForFile(context, "ir.solreza.rightel.provider", file);
                                } else {
                                    fileUri = Uri.fromFile(file);
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                                // NEW_TASK is needed because the context may not be an activity,
                                // and the grant flags let the installer read the content URI.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // Wrapped so that tapping the finished notification can open the
                                // installer. FLAG_ONE_SHOT makes that intent usable only once.
                                PendingIntent pendingIntent = PendingIntent.getActivity(RightelApplication.applicationContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                                try {
                                    if (mNotifyManager == null) {
                                        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    }
                                    if (mBuilder == null) {
                                        mBuilder = new NotificationCompat.Builder(context);
                                        mBuilder.setSmallIcon(getNotificationIcon())
                                                .setContentTitle("رایتل جدید رسید")
                                                .setContentText("در حال دریافت آخرین نسخه ...")
                                                .setColor(Color.rgb(156, 15, 115))
                                                .setAutoCancel(true);
                                    }
                                    // setProgress(0, 0, false) removes the bar while keeping the
                                    // notification, which now carries the install intent.
                                    mBuilder.setContentText("نسخه جدید آماده نصب است").setProgress(0, 0, false).setContentIntent(pendingIntent);
                                    mNotifyManager.notify(UPDATE_NOTIFICATION_ID, mBuilder.build());
                                } catch (Exception ignored) {
                                }

                                try {
                                    // The installer is also started right away. A failure here is
                                    // ignored, so the notification path is still there.
                                    context.startActivity(intent);
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onFailure(int downloadId, int statusCode, String errMsg) {
                                isUpdating = false;
                            }
                        })
                        .build();
                // Adds the request only when the manager has no tasks, so repeated calls before
                // onStart do not queue duplicate downloads.
                if (downloadManager.getTaskSize() == 0) {
                    downloadManager.add(downloadRequest);
                }
            } catch (Exception ignore) {
                // On any setup failure the flag is cleared, and if the context is an
                // AppCompatActivity an InstallAPK task is started instead.
                isUpdating = false;
                try {
                    if (context instanceof AppCompatActivity) {
                        new InstallAPK((AppCompatActivity) context).execute();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns true only when the APK's package name equals this app's and its non-empty signature
     * set equals the installed one. Comparing as sets ignores order and duplicates, and any
     * exception counts as a mismatch.
     */
    private static boolean hasInstalledAppSignature(Context context, String filePath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    private int getNotificationIcon() {
        // Lollipop and later get the white icon resource, earlier versions the other one.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.mipmap.nwhite : R.mipmap.notification;
    }
}
