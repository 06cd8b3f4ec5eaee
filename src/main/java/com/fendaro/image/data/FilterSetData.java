package com.fendaro.image.data;

import com.fendaro.base.data.BaseData;

import java.io.File;

/**
 * A group of filters with its current filter.
 */
public class FilterSetData extends BaseData {
    /**
     * Folder of the unpacked group; null for a group that carries no files.
     */
    public String path;

    public File getFile() {
        return path == null ? null : new File(path);
    }
}
