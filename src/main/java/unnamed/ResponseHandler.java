/*
 * Wraps the caller's listener in a callback that re-posts both success and failure to a Handler on
 * the main looper, so the listener runs on the main thread even though start runs the request on a
 * new worker thread. parseResponse reads the connection's input stream and returns it as the
 * result handed to onSuccess.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A GET request whose body is read as text. Its listener is called on the main thread.
 */
public class ResponseHandler extends HttpTask<Object> {

    public interface Listener extends HttpTask.Callback<Object> {
    }

    public ResponseHandler(String url, final Listener listener) {
        super(url, new HttpTask.Callback<Object>() {
            // One Handler per request, bound to the main looper whatever thread builds the
            // request.
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onSuccess(final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final Exception e) {
                // Code and exception are final so the posted Runnable can still deliver them after
                // onFailure returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(code, e);
                    }
                });
            }
        });
    }

    /**
     * Runs the request on a new worker thread.
     */
    public void start() {
        new Thread(this).start();
    }

    @Override
    protected Object parseResponse(HttpURLConnection connection) throws IOException {
        // try-with-resources closes the stream even when reading throws; the IOException still
        // reaches the caller.
        try (InputStream in = connection.getInputStream()) {
            return ResourceUtils.readStream(in);
        }
    }
}
