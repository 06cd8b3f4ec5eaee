package unnamed;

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
}
