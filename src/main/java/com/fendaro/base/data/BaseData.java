package com.fendaro.base.data;

/**
 * A downloadable resource pack: where it is fetched from and the file it is stored as.
 */
public class BaseData {
    public String url;
    public String fileName;
}
