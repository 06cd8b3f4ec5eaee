package com.fendaro.image.data;

/**
 * What a built-in and a downloaded filter share: the place in the list, the name and the filter's
 * code.
 */
public abstract class BaseFilterInfo implements IFilterInfo {
    private final int id;
    private final String name;
    private final int code;

    BaseFilterInfo(int id, String name, int code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public int getKey() {
        return code;
    }

    @Override
    public int getFilterId() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
