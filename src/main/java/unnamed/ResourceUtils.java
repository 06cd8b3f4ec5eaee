/*
 * Helpers for bundled and downloaded resources. downloadAndUnzip adds a DownloadDialogFragment
 * that downloads a URL and reports the extracted directory through a LoadCallback, unzip extracts
 * an archive and then deletes it, and readAsset reads an asset into a string. resolveEntry keeps
 * each extracted path inside the output directory by comparing canonical paths.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.fendaro.base.common.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceUtils {

    /**
     * Read once, when the class is loaded.
     */
    public static final String baseDir = FileUtils.getBaseDir();

    /**
     * Extracts into a sibling directory named after name without its extension. On success it
     * reports the extracted directory. The callback must be non-null.
     */
    public static void downloadAndUnzip(final String url, final String path, String name, FragmentManager manager, final LoadCallback<String> callback) {
        File f = new File(path);
        // Example: path /data/x/pack.zip with name pack.zip targets /data/x/pack. A null outPath
        // is reported as code 104, and dismissing the dialog calls onCancel.
        DownloadDialogFragment fragment = DownloadDialogFragment.newInstance(url, f.getParent() + File.separator + FileUtils.stripExtension(name),
                path, true, new DownloadDialogFragment.DownloadListener() {
                    @Override
                    public void onDownloadComplete(String outPath) {
                        if (outPath != null) {
                            callback.onSuccess(outPath);
                        } else {
                            callback.onFailure(104, new Exception("decompress exception"));
                        }
                    }

                    @Override
                    public void onDismissed() {
                        callback.onCancel();
                    }
                });
        // commitAllowingStateLoss lets this run even after the host has saved its state, though
        // the fragment may then be lost on restore.
        manager.beginTransaction().add(fragment, "downlaod_resources").commitAllowingStateLoss();
    }

    /**
     * Returns true only when every entry was written. Any failure returns false and leaves files
     * already extracted in place. The archive is deleted in both cases.
     */
    public static boolean unzip(String inputPath, String outputPath) {
        ZipFile zipFile = null;
        try {
            File tmpFile = new File(outputPath);
            tmpFile.mkdirs();
            zipFile = new ZipFile(inputPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    // Directory entries pass through resolveEntry too, so an entry that escapes
                    // the output directory aborts the whole extraction.
                    resolveEntry(new File(outputPath), entryName).mkdirs();
                } else {
                    tmpFile = resolveEntry(new File(outputPath), entryName);
                    // An archive need not list the folders of its files as entries of their own.
                    tmpFile.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(tmpFile);
                         InputStream is = zipFile.getInputStream(entry)) {
                        byte[] buffer = new byte[1024];
                        int readLen;
                        while ((readLen = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, readLen);
                            fos.flush();
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            FileUtils.delete(new File(inputPath));
        } finally {
            // the archive is removed once it has been processed
            if (zipFile != null) {
                try {
                    zipFile.close();
                    FileUtils.delete(new File(inputPath));
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Example: dir /out and entry ../a resolve to /a, which neither equals /out nor starts with
     * /out/, so it throws; entry sub/a resolves to /out/sub/a and passes. The separator added to
     * the prefix keeps a sibling such as /out2 from matching /out.
     */
    private static File resolveEntry(File dir, String entryName) throws IOException {
        File target = new File(dir, entryName);
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!targetPath.equals(dirPath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Returns null for an empty path or an asset that can't be opened; otherwise the asset's full
     * text.
     */
    public static String readAsset(String path) {
        String json = null;
        if (!TextUtils.isEmpty(path)) {
            Context context = ContextHolder.getContext();
            AssetManager am = context.getAssets();
            InputStream in = null;
            try {
                in = am.open(path);
            } catch (IOException e) {
                return null;
            }
            json = readStream(in);
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return json;
    }


    public static String readStream(InputStream in) {
        // The \A delimiter matches only at the start of input, so one next() returns the whole
        // stream; an empty stream gives an empty string rather than null.
        java.util.Scanner s = new java.util.Scanner(in).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

}
