/*
 * Checks whether a connected network is present and tells whether an exception is one of the usual
 * failures to reach a server.
 */
package ir.solreza.rightel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class NetworkUtility {

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True for the failures of reaching a server: unknown host, refused or reset connection,
     * timeouts and TLS failures.
     */
    public static boolean isKnownException(Throwable t) {
        // The subclasses count as well: SocketTimeoutException is an InterruptedIOException, and
        // ConnectException is a SocketException.
        return t instanceof UnknownHostException || t instanceof SocketException
                || t instanceof InterruptedIOException || t instanceof SSLException;
    }
}
