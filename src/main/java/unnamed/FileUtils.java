package unnamed;

import android.content.Context;

import com.fendaro.base.common.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the download and cache code.
 */
public class FileUtils {
    /**
     * A stable file name for a URL: the hash of the whole URL and the URL's own extension.
     */
    public static String toFileName(String url) {
        String name = Integer.toHexString(url.hashCode());
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        if (dot > slash && url.length() - dot <= 5) {
            name += url.substring(dot);
        }
        return name;
    }

    /**
     * The app's private files folder; null before the app context is set.
     */
    public static String getBaseDir() {
        Context context = ContextHolder.getContext();
        return context == null ? null : context.getFilesDir().getAbsolutePath();
    }

    /**
     * "pack.zip" gives "pack"; a name without a dot is returned as it is.
     */
    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Writes text to the file, replacing it; a null file writes nothing.
     */
    public static boolean writeFile(String text, File file, String charset) {
        if (file == null || text == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The whole file as text, or null when it cannot be read.
     */
    public static String readFile(File file, String charset) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readString(File file, String charset) {
        return readFile(file, charset);
    }
}
