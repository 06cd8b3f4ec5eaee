/*
 * Runs one HTTP request on the thread that calls run, and reports either the parsed result or a
 * status code and exception to a Callback. Given params and values, the task POSTs them as a
 * URL-encoded UTF-8 body; without them it uses GET. Subclasses supply parseResponse and may add
 * headers, a custom body, and hooks called at start, after connecting and on a non-200 status. The
 * cancelled and finished flags are shared with cancel, which may be called from another thread;
 * execute checks cancelled before each callback, and cancel drops an open connection from a
 * separate thread.
 */
package unnamed;

import android.os.Process;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpTask<T> implements Runnable {

    public enum HttpMethod {
        GET, POST, DELETE;

        /**
         * The explicit ENGLISH locale keeps the upper-cased names stable under locales with other
         * casing rules.
         */
        public String toString() {
            return super.toString().toUpperCase(Locale.ENGLISH);
        }
    }

    public interface Callback<T> {

        void onSuccess(T result);

        /**
         * code is the HTTP status, or -1 when no status was read.
         */
        void onFailure(int code, Exception e);
    }

    protected String url;
    /**
     * Set just before connect, so until then cancel can only set the flag.
     */
    protected WeakReference<HttpURLConnection> connectionRef;
    protected AtomicBoolean cancelled;
    protected AtomicBoolean finished;
    private Callback<T> callback;
    private RequestBody requestBody;
    /**
     * Milliseconds; both timeouts default to 60 seconds, and a chunkSize of -1 leaves chunked
     * streaming off.
     */
    private int connectTimeout = 60 * 1000, readTimeout = 60 * 1000, chunkSize = -1;
    private String bodyText;
    private HttpMethod method;

    public HttpTask(String url, String[] params, String[] values, Callback<T> callback) {
        this.url = url;
        this.callback = callback;
        bodyText = buildQuery(params, values);
        // Example: params {"a"} and values {"b c"} give body "a=b+c" and a POST; null arrays give
        // a GET.
        method = (bodyText != null) ? HttpMethod.POST : HttpMethod.GET;
        cancelled = new AtomicBoolean(false);
        finished = new AtomicBoolean(false);
    }

    public HttpTask(String url, Callback<T> callback) {
        this(url, null, null, callback);
    }

    protected boolean hasCustomBody() {
        return false;
    }

    protected void writeBody(OutputStream os) {

    }

    protected com.fendaro.base.common.Pair<String, String>[] getHeaders() {
        return null;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        // A task cancelled before it starts does nothing and is never marked finished; with no
        // callback, the request is skipped but the task is still marked finished.
        if (!cancelled.get()) {
            if (callback != null) {
                execute();
            }
            finished.set(true);
        }
    }

    /**
     * Does nothing for a task already cancelled or finished. Setting the flag first makes execute
     * stop at its next check and suppresses both callbacks.
     */
    public void cancel() {
        if (cancelled.get() || finished.get()) {
            return;
        }
        cancelled.set(true);
        if (connectionRef != null && connectionRef.get() != null) {
            // disconnect off the calling thread
            new Thread() {
                @Override
                public void run() {
                    // The reference is read again because it may have been cleared since the check
                    // in cancel.
                    if (connectionRef != null) {
                        HttpURLConnection connection = connectionRef.get();
                        if (connection != null) {
                            try {
                                connection.disconnect();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }.start();
        }
    }

    protected void onErrorResponse(int code, HttpURLConnection connection) {

    }

    protected void onStart() {

    }

    protected void onConnected() {

    }

    public void setConnectTimeout(int connectTimeout) {
        // Values outside 10 to 180 seconds are ignored, and the current value is kept.
        if (connectTimeout >= 10 * 1000 && connectTimeout <= 180 * 1000) {
            this.connectTimeout = connectTimeout;
        }
    }

    public void setReadTimeout(int readTimeout) {
        // Accepts 10 to 600 seconds and ignores anything else.
        if (readTimeout >= 10 * 1000 && readTimeout <= 600 * 1000) {
            this.readTimeout = readTimeout;
        }
    }

    /**
     * In order: configure, connect, write the body, read the status, then parse on 200 or call
     * onErrorResponse otherwise. Any exception caught along the way is passed to onFailure with
     * the status read so far, or -1; a non-200 status with no exception gets a generic message.
     */
    private void execute() {
        onStart();
        HttpURLConnection connection = null;
        Exception exception = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method.toString());
            connection.setDoInput(true);
            if (chunkSize != -1) {
                connection.setChunkedStreamingMode(chunkSize);
            }
            // Output is enabled for POST and for a body of the task's own.
            if (HttpMethod.POST.equals(method) || requestBody != null || hasCustomBody()) {
                connection.setDoOutput(true);
            }
            applyHeaders(connection, getHeaders());
            if (requestBody != null) {
                applyHeaders(connection, requestBody.getHeaders());
            }
            // A cancel during setup returns before connecting, so connectionRef is never set and
            // no callback runs.
            if (cancelled.get()) {
                return;
            }
            // Published before connect, so a cancel during a slow connect can disconnect it.
            connectionRef = new WeakReference<>(connection);
            connection.connect();
        } catch (Exception e) {
            exception = e;
        }
        if (exception == null) {
            onConnected();
        }
        if (cancelled.get()) {
            return;
        }
        // bodyText comes before requestBody, which comes before the subclass's writeBody; only one
        // of them is written.
        if (connection != null && (bodyText != null || requestBody != null || hasCustomBody())) {
            OutputStream out = null;
            try {
                out = connection.getOutputStream();
                if (bodyText != null) {
                    out.write(bodyText.getBytes("utf-8"));
                } else if (requestBody != null) {
                    requestBody.writeBody(out);
                } else {
                    writeBody(out);
                }
            } catch (Exception e) {
                exception = e;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        // Stays -1 when there is no connection, an earlier step failed, or the status could not be
        // read.
        int code = -1;
        if (exception == null && connection != null) {
            try {
                code = connection.getResponseCode();
            } catch (Exception e) {
                exception = e;
            }
            // If getResponseCode threw, code is still -1 and goes to onErrorResponse as -1.
            if (code == HttpURLConnection.HTTP_OK) {
                if (cancelled.get()) {
                    return;
                }
                T result = null;
                try {
                    result = parseResponse(connection);
                } catch (Exception e) {
                    exception = e;
                }
                if (exception == null) {
                    if (!cancelled.get() && callback != null) {
                        callback.onSuccess(result);
                    }
                    // Returning here skips the failure report, so a success after cancel produces
                    // no callback at all.
                    return;
                }
            } else {
                onErrorResponse(code, connection);
            }
        }
        if (!cancelled.get() && callback != null) {
            // Example message for a 404 with no exception: "server response code:404".
            callback.onFailure(code, (exception != null) ? exception : new Exception("server response code:" + code));
        }
    }

    protected abstract T parseResponse(HttpURLConnection connection) throws IOException;

    /**
     * A null array adds nothing. setRequestProperty replaces an earlier value for the same key, so
     * requestBody headers, applied second, win on a clash.
     */
    private static void applyHeaders(URLConnection connection, com.fendaro.base.common.Pair<String, String>[] headers) {
        if (headers != null) {
            for (com.fendaro.base.common.Pair<String, String> header : headers) {
                connection.setRequestProperty(header.first, header.second);
            }
        }
    }

    /**
     * Pairs params with values by index and stops at the shorter array; for example, {"q","n"}
     * with {"a&b"} gives "q=a%26b". A null array gives null (GET), but two empty arrays give an
     * empty string, so the task still POSTs.
     */
    protected static String buildQuery(String[] params, String[] values) {
        if (params != null && values != null) {
            StringBuilder builder = new StringBuilder();
            try {
                for (int i = 0, len = Math.min(params.length, values.length); i < len; i++) {
                    // separator between pairs
                    if (i > 0) {
                        builder.append('&');
                    }
                    builder.append(URLEncoder.encode(params[i], "utf-8"))
                            .append('=')
                            .append(URLEncoder.encode(values[i], "utf-8"));
                }
                return builder.toString();
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
