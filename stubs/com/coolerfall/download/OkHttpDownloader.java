// Stand-in for the coolerfall download manager's OkHttpDownloader (not served): a Downloader on a plain OkHttpClient,
// so the JVM proxy settings apply.
package com.coolerfall.download;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDownloader implements Downloader {

    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create() {
        return new OkHttpDownloader(new OkHttpClient());
    }

    @Override
    public Response get(String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).get().build()).execute();
    }
}
