/*
 * Single shared request layer: getInstance lazily builds one object whose four daemon worker
 * threads do all the network I/O. request turns RequestParams into a GET query or a form-encoded
 * POST body, reads the whole UTF-8 reply, parses it with fastjson and posts the outcome to the
 * main looper. download streams a URL into a file, with optional resume and throttled progress
 * reports. onStart is called directly on the caller's thread, and every later callback is posted
 * to the main thread.
 */
package com.soltedex.dogblood.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The request layer of every API class: sends the parameters off the main thread, parses the JSON
 * reply into the response class and reports to the callback on the main thread.
 */
public class HttpCallbacks {

    /**
     * Called on the main thread: onStart before the request is sent, then onSuccess with the parsed
     * reply or onFailure when there is no reply or it cannot be parsed.
     */
    public interface Callback<T> {
        void onStart();

        /**
         * A DbException thrown here is caught and logged by request and never reaches onFailure.
         */
        void onSuccess(T result) throws DbException;

        void onFailure(NetState state);
    }

    private static final String TAG = "HttpCallbacks";
    /**
     * Milliseconds allowed to open the connection; READ_TIMEOUT limits each wait for data while
     * reading.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /** Least time between two progress reports of a download. */
    private static final long PROGRESS_INTERVAL = 200;

    /**
     * Created on the first getInstance call, which is synchronized so that concurrent first calls
     * still share one instance.
     */
    private static HttpCallbacks instance;

    /**
     * At most four requests or downloads run at once, and the rest wait in the executor's queue.
     * Daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized HttpCallbacks getInstance() {
        if (instance == null) {
            instance = new HttpCallbacks();
        }
        return instance;
    }

    public <T> void request(final String url, final Class<T> responseClass, final RequestParams params,
                            final Callback<T> callback) {
        // onStart runs synchronously on the caller's thread before the task is queued, unlike the
        // other callbacks.
        callback.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    // Non-2xx statuses also arrive here as IOException, so they are reported as
                    // CONNECTION rather than PARSE.
                    reply = send(url, params);
                } catch (IOException e) {
                    postFailure(callback, new NetState(NetState.Kind.CONNECTION, e.toString()));
                    return;
                }
                T parsed;
                try {
                    parsed = JSON.parseObject(reply, responseClass);
                } catch (RuntimeException e) {
                    postFailure(callback, new NetState(NetState.Kind.PARSE, e.toString()));
                    return;
                }
                // A null parse result is also reported as PARSE, so onSuccess never receives null.
                if (parsed == null) {
                    postFailure(callback, new NetState(NetState.Kind.PARSE, "empty reply from " + url));
                    return;
                }
                // Copied into a final local so that the anonymous Runnable can capture it.
                final T result = parsed;
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onSuccess(result);
                        } catch (DbException e) {
                            Log.e(TAG, "onSuccess failed for " + url, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Streams url into targetPath. With autoResume a partly downloaded file is continued from its
     * end when the server answers the range request (206); a full answer (200) overwrites it.
     */
    public void download(final String url, final String targetPath, final boolean autoResume,
                         final RequestCallBack<File> callback) {
        callback.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(targetPath);
                try {
                    fetchTo(url, file, autoResume, callback);
                } catch (IOException e) {
                    // The IOException is wrapped in an HttpException, the type
                    // RequestCallBack.onFailure takes.
                    final HttpException error = new HttpException(e.toString(), e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error, error.getMessage());
                        }
                    });
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after fetchTo returned normally, and after the final progress
                        // report, which was posted to the same looper earlier.
                        callback.onSuccess(new ResponseInfo<File>(file));
                    }
                });
            }
        });
    }

    private String send(String url, RequestParams params) throws IOException {
        // Any method other than POST goes out as the connection's default GET, carrying only the
        // query string.
        boolean isPost = params.getRequestWay() == HttpRequest.HttpMethod.POST;
        String query = encode(params.getQueryStringParams());
        if (query.length() > 0) {
            // Joins with '?' or '&' depending on whether url already has a query; "a?x=1" plus
            // "y=2" gives "a?x=1&y=2".
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = open(url);
        try {
            if (isPost) {
                byte[] body = encode(params.getBodyParams()).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends Content-Length up front instead of buffering the
                // whole body.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // Integer division keeps only the hundreds digit, so 204 gives 2 and passes, while 302
            // or 404 throw.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // The reply is decoded as UTF-8 whatever charset the server declares.
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void fetchTo(String url, File file, boolean autoResume, RequestCallBack<File> callback) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Resume offset: an existing 1500-byte file with autoResume asks for "bytes=1500-";
        // otherwise the download starts at 0.
        long done = autoResume && file.exists() ? file.length() : 0;
        HttpURLConnection conn = open(url);
        try {
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                // A 200 carries the whole file, so the count restarts and the file is overwritten
                // below.
                done = 0;
            } else if (status != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            long length = conn.getContentLength();
            // Content-Length counts only the bytes still to come, so done is added to it: 1500 on
            // disk plus 3500 sent gives 5000. An unknown length stays -1.
            long total = length < 0 ? -1 : done + length;
            InputStream in = conn.getInputStream();
            // Opens in append mode only when resuming after a 206; a 200 or a fresh start
            // truncates the file.
            OutputStream out = new FileOutputStream(file, done > 0);
            try {
                byte[] buffer = new byte[8192];
                // Starting at 0 makes the first chunk report at once, and later reports wait at
                // least PROGRESS_INTERVAL ms.
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = now;
                        postLoading(callback, total, done);
                    }
                }
                // One more report after the loop delivers the final count even if the throttle
                // skipped the last chunk.
                postLoading(callback, total, done);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /**
     * Builds name=value pairs joined by '&' and URL-encoded as UTF-8. A null or empty list gives
     * "", and a null value leaves "name=".
     */
    private static String encode(List<NameValuePair> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    /**
     * The third onLoading argument is false because this transfer is a download, not an upload.
     */
    private static void postLoading(final RequestCallBack<File> callback, final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }

    private static <T> void postFailure(final Callback<T> callback, final NetState state) {
        Log.w(TAG, state.toString());
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(state);
            }
        });
    }

    private static void post(Runnable task) {
        // A Handler on the main looper queues the task there, so callbacks may touch views, and
        // tasks posted this way run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
