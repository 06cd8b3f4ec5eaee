package unnamed;

import com.fendaro.image.data.FilterSetData;
import com.fendaro.image.data.IFilterInfo;

import java.io.File;
import java.util.List;

/**
 * Where downloaded filter groups live: a group's pack is downloaded to its key,
 * files/filters/&lt;name&gt;_&lt;id&gt;.zip, and unpacked beside it into the folder named after its
 * fileName.
 */
public class FilterUtils {

    public static String createKey(String name, int id) {
        return FileUtils.getBaseDir() + File.separator + "filters" + File.separator + name + "_" + id + ".zip";
    }

    /**
     * The unpacked folder of a group, or null for a group without a pack.
     */
    public static File getFolder(FilterSetData data) {
        if (data.fileName == null) {
            return null;
        }
        return new File(new File(createKey(data.name, data.id)).getParentFile(), FileUtils.stripExtension(data.fileName));
    }

    /**
     * True when the group's folder holds at least one lookup image.
     */
    public static boolean isValid(FilterSetData data) {
        File folder = getFolder(data);
        String[] names = folder == null ? null : folder.list();
        if (names != null) {
            for (String n : names) {
                String lower = n.toLowerCase();
                if (lower.endsWith(".png") || lower.endsWith(".jpg")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isDownloaded(FilterSetData data) {
        return isValid(data);
    }

    /**
     * The group's current filter, else its first one; a downloaded group listed by the server gets
     * its folder as path first.
     */
    public static IFilterInfo resolveFilter(FilterSetData data) {
        if (data.path == null && isValid(data)) {
            data.path = getFolder(data).getAbsolutePath();
        }
        if (data.getCurrentFilter() != null) {
            return data.getCurrentFilter();
        }
        List<IFilterInfo> filters = data.getFilters();
        return filters == null || filters.isEmpty() ? null : filters.get(0);
    }
}
