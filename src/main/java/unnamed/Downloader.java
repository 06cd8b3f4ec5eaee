/*
 * Streams an HTTP response body to disk as the parse step of HttpTask and reports whole-percent
 * progress to its callback. Bytes go to path plus ".tmp", which is deleted on any read or write
 * failure, a cancel included. Only a finished temp file is renamed onto the final path.
 */
package unnamed;

import com.fendaro.base.common.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a URL into a file: the body goes to a temporary file beside it, which takes the file's
 * name once complete. The result is the file's path.
 */
public class Downloader extends HttpTask<String> {

    public interface DownloadCallback extends HttpTask.Callback<String> {
        void onProgress(int progress);
    }

    private final String path;
    private final Pair<String, String>[] headers;
    private final DownloadCallback callback;

    public Downloader(String url, String path, Pair<String, String>[] headers, DownloadCallback callback) {
        super(url, callback);
        this.path = path;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    protected Pair<String, String>[] getHeaders() {
        return headers;
    }

    @Override
    protected String parseResponse(HttpURLConnection connection) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(path + ".tmp");
        long total = connection.getContentLength();
        long done = 0;
        // Starts at -1 so that the first chunk always reports, even at 0 percent.
        int lastProgress = -1;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked once per chunk of up to 8192 bytes; throwing here reuses the cleanup
                // below.
                if (cancelled.get()) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, n);
                done += n;
                // With 2,000,000 bytes expected and 500,000 written this gives 25; an unknown
                // length of -1 keeps it at 0.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != lastProgress && callback != null) {
                    lastProgress = progress;
                    callback.onProgress(progress);
                }
            }
        } catch (IOException e) {
            temp.delete();
            throw e;
        }
        // The old file goes first so that the rename does not meet an existing target.
        if (file.exists()) {
            file.delete();
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot write " + path);
        }
        return path;
    }
}
