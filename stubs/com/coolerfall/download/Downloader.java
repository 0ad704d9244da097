// Stand-in for the coolerfall download manager's Downloader (not served): opens the HTTP GET of a url.
package com.coolerfall.download;

import java.io.IOException;

import okhttp3.Response;

public interface Downloader {
    /** The caller reads and closes the response. */
    Response get(String url) throws IOException;
}
