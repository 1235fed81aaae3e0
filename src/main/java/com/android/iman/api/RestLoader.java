/*
 * Sends one HTTP request to the REST server and returns its status and body as an ApiResponse,
 * either from a support AsyncTaskLoader on a worker thread or by calling the static execute
 * directly, as RESTService does. The loader keeps the last result in response: onStartLoading
 * hands that back or forces a new load, and onReset drops it. execute builds the URL, sets the
 * headers, writes a form or multipart body for every verb but GET, then reads the answer. Any I/O
 * failure on the way ends as status 0 and an empty body rather than an exception.
 */
package com.android.iman.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.android.iman.dialogs.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Runs one REST request off the main thread and keeps its result, so a restarted activity gets it
 * again. GET sends the params as a query, POST/PUT/DELETE as a form, POST_FILE/PUT_FILE as
 * multipart with the "file" param (a File) as the file part. Tokenized requests carry the stored
 * ACCESS_TOKEN and TOKEN_SECRET in the X-Access-Token and X-Token-Secret headers.
 */
public class RestLoader extends AsyncTaskLoader<ApiResponse> {
    private static final String TAG = RestLoader.class.getName();
    /**
     * Starts each multipart part and, followed by "--", ends the body; the Content-Type header
     * names the same value, so the server can split the parts on it.
     */
    private static final String BOUNDARY = "----SonFormBoundary7MA4YWxkTrZu0gW";

    private final HttpMethod method;
    private final Uri uri;
    private final Bundle params;
    private final boolean tokenized;
    /**
     * Last result handed over; null until the first load finishes and again after reset, so
     * onStartLoading can tell whether a request is still needed.
     */
    private ApiResponse response;

    public RestLoader(Context context, HttpMethod method, Uri uri, Bundle params, boolean tokenized) {
        super(context);
        this.method = method;
        this.uri = uri;
        this.params = params;
        this.tokenized = tokenized;
    }

    @Override
    public ApiResponse loadInBackground() {
        // All the work is in the static execute, so the loader and callers outside a screen share
        // one request path.
        return execute(getContext(), method, uri, params, tokenized);
    }

    @Override
    public void deliverResult(ApiResponse data) {
        // Stored before the started check, so a result that arrives while the loader is stopped is
        // not lost; the next onStartLoading delivers it.
        response = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (response != null) {
            deliverResult(response);
        } else {
            // Nothing cached yet, so a background load is started.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels a pending load; while response is still null, the next start sends the
        // request again.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Any running load is stopped before the cache is dropped, so a restarted loader sends a
        // fresh request.
        super.onReset();
        onStopLoading();
        response = null;
    }

    /**
     * Sends the request and waits for the answer; a failed connection gives status 0 and "".
     */
    public static ApiResponse execute(Context context, HttpMethod method, Uri uri, Bundle params,
                                      boolean tokenized) {
        HttpURLConnection connection = null;
        try {
            // A null bundle counts as no params, so the loops below and writeMultipart can walk
            // the keys without checks.
            if (params == null) {
                params = new Bundle();
            }
            if (method == HttpMethod.GET) {
                // Example: GET with params {page: 2} on .../matches becomes .../matches?page=2;
                // each value goes through String.valueOf, so a null value is sent as the text
                // "null".
                Uri.Builder builder = uri.buildUpon();
                for (String key : params.keySet()) {
                    builder.appendQueryParameter(key, String.valueOf(params.get(key)));
                }
                uri = builder.build();
            }
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // The file verbs go out as plain POST or PUT; every other verb uses its enum name as
            // the HTTP method, so GET, POST, PUT and DELETE must keep those spellings.
            boolean file = method == HttpMethod.POST_FILE || method == HttpMethod.PUT_FILE;
            connection.setRequestMethod(method == HttpMethod.POST_FILE ? "POST"
                    : method == HttpMethod.PUT_FILE ? "PUT" : method.name());
            // the device clock, which the server checks (error 11013)
            connection.setRequestProperty("Date", org.apache.http.impl.cookie.DateUtils.formatDate(new java.util.Date(System.currentTimeMillis())));
            if (AppConfig.userAgent != null) {
                connection.setRequestProperty("User-Agent", AppConfig.userAgent);
            }
            // A token that was never stored is sent as an empty header value, not left out.
            if (tokenized) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                connection.setRequestProperty("X-Access-Token", settings.getString("ACCESS_TOKEN", ""));
                connection.setRequestProperty("X-Token-Secret", settings.getString("TOKEN_SECRET", ""));
            }
            if (method != HttpMethod.GET) {
                // Output must be enabled before getOutputStream is called.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", file
                        ? "multipart/form-data; boundary=" + BOUNDARY
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                if (file) {
                    writeMultipart(out, params);
                } else {
                    // Example: {name: "Ana B", age: 30} gives name=Ana+B&age=30, with keys and
                    // values URL-encoded as UTF-8; the key order follows Bundle.keySet, which is
                    // not fixed.
                    StringBuilder form = new StringBuilder();
                    for (String key : params.keySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                    }
                    out.write(form.toString().getBytes("UTF-8"));
                }
                out.close();
            }
            // For 4xx and 5xx, getInputStream would throw, so the error stream is read instead; it
            // can be null when the answer has no body, which gives "".
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new ApiResponse(status, in == null ? "" : read(in));
        } catch (IOException e) {
            Log.e(TAG, method + " " + uri, e);
            // Status 0 tells a call that never got an answer apart from any real HTTP status.
            return new ApiResponse(0, "");
        } finally {
            // Runs on success and on failure alike, so the connection is released either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Each param becomes one part: the boundary line, a Content-Disposition with its name, a blank
     * line, the content and a CRLF. A File value also gets a filename and a Content-Type guessed
     * from its name, e.g. photo.jpg gives image/jpeg, and application/octet-stream when no type is
     * found.
     */
    private static void writeMultipart(OutputStream out, Bundle params) throws IOException {
        for (String key : params.keySet()) {
            Object value = params.get(key);
            StringBuilder head = new StringBuilder("--").append(BOUNDARY).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(key).append('"');
            if (value instanceof File) {
                File f = (File) value;
                String type = URLConnection.guessContentTypeFromName(f.getName());
                head.append("; filename=\"").append(f.getName()).append("\"\r\nContent-Type: ")
                        .append(type == null ? "application/octet-stream" : type);
            }
            out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
            if (value instanceof File) {
                copy(new FileInputStream((File) value), out);
            } else {
                // Values that are not files are sent as their String.valueOf text in UTF-8.
                out.write(String.valueOf(value).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    /**
     * Buffers the whole body in memory before decoding it as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(in, body);
        return body.toString("UTF-8");
    }

    /** Copies the stream to out, then closes the stream. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Only the input is closed; out stays open for further writes and is closed by its owner.
        in.close();
    }
}
