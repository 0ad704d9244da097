/*
 * Downloads the apk on a background thread and writes it to rightel.apk in external storage.
 * onPostExecute then runs on the main thread and posts the File only when the download succeeded
 * and the activity is not finishing. Every failure ends as a null result, and nothing is posted
 * for it.
 */
package ir.solreza.rightel.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fallback download of the latest apk; when it is saved, posts NotificationCenter.newVersion
 * with the File so that the activity offers to install it.
 */
public class InstallAPK extends AsyncTask<Void, Void, File> {

    private final AppCompatActivity activity;

    public InstallAPK(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    protected File doInBackground(Void... params) {
        try {
            // A fixed file name, so each download overwrites the previous one.
            File file = new File(Environment.getExternalStorageDirectory(), "rightel.apk");
            HttpURLConnection connection = (HttpURLConnection) new URL("http://downloads.example/rightel.apk").openConnection();
            // Any status other than 200 gives null without writing the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            // The finally block closes both streams even when the copy fails. That failure then
            // reaches the outer catch and gives null.
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream. Only the count actually read is written,
                // because the last chunk is usually shorter than the 8192-byte buffer.
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
                input.close();
            }
            return file;
        } catch (Exception e) {
            Log.e("InstallAPK", "Exception! " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // A null file or a finishing activity means no notification is posted.
        if (file != null && !activity.isFinishing()) {
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.newVersion, file);
        }
    }
}
