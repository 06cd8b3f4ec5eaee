/*
 * Holds one photo's placement on a template: flip factors, rotation, translation, scale and
 * mirror, plus names, filter and adjust settings, one keyed sticker list and edge flags.
 * getDisplayName prefers overrideName, then a non-empty customName, then the getLabel chain.
 * setCustomName, setTitle and setAlias also update overrideName, so the latest non-null name shown
 * wins. Clearing a name drops the override only when the override was that name. The reset methods
 * each restore a different subset of fields.
 */
package unnamed;

import android.text.TextUtils;

import com.fendaro.base.common.Pair;
import com.fendaro.image.data.FilterSetData;

import java.util.List;

/**
 * 模板之上的一张照片
 */
public class PhotoItem {
    public int order;
    public String key;
    public String sourceName;

    /**
     * transient keeps filterSet, stickerMap and shape out of Java serialization.
     */
    public transient FilterSetData filterSet;
    public FilterOptionsHolder.AdjustParams adjustParams;
    public int opacity = 100;

    private String defaultName;
    private String title;
    private String customName;
    private String alias;

    public int rotationDegrees;
    public int pageRotation;
    private transient Pair<String, List<Doodle>> stickerMap;
    private String overrideName; // 覆盖的名字

    public int scaleX;
    public int scaleY;
    public float translateX;
    public float translateY;
    public float scale;
    public int mirror;
    public boolean fitToView = false;

    public boolean showBorder;

    public transient ShapeInfo shape;

    public boolean edgeLeft, edgeRight, edgeTop, edgeBottom;

    public int layerRotation;
    public boolean visible;

    public int zIndex;
    public boolean locked;

    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * 默认的构造函数
     */
    public PhotoItem() {

    }

    /**
     * Sets an identity transform with flip factors of 1 and allocates default adjust params; the
     * no-argument constructor leaves scaleX and scaleY at 0 and adjustParams null.
     */
    public PhotoItem(String key) {

        this.key = key;
        customName = null;
        alias = null;
        sourceName = null;
        overrideName = null;
        stickerMap = null;

        rotationDegrees = 0;
        scaleX = 1;
        scaleY = 1;
        translateX = 0;
        translateY = 0;
        scale = 1;
        mirror = 0;

        this.showBorder = true;

        this.adjustParams = new FilterOptionsHolder.AdjustParams();
    }

    /**
     * Strings and primitives are copied and adjustParams is rebuilt from its four values, so
     * adjusting the copy leaves the original alone; filterSet, shape and stickerMap are shared
     * references, and order stays 0.
     */
    public PhotoItem copy() {
        PhotoItem result = new PhotoItem();
        result.defaultName = defaultName;
        result.key = key;
        result.customName = customName;
        result.title = title;
        result.alias = alias;
        result.sourceName = sourceName;
        result.rotationDegrees = rotationDegrees;
        result.opacity = opacity;
        result.pageRotation = pageRotation;
        result.scaleX = scaleX;
        result.scaleY = scaleY;
        result.translateX = translateX;
        result.translateY = translateY;
        result.scale = scale;
        result.showBorder = showBorder;
        result.shape = shape;
        result.mirror = mirror;
        result.locked = locked;
        result.fitToView = fitToView;
        result.adjustParams = new FilterOptionsHolder.AdjustParams(adjustParams.brightness, adjustParams.contrast,
                adjustParams.saturation, adjustParams.hue);
        result.filterSet = filterSet;
        result.visible = visible;
        result.zIndex = zIndex;
        result.layerRotation = layerRotation;

        result.edgeLeft = edgeLeft;
        result.edgeTop = edgeTop;
        result.edgeRight = edgeRight;
        result.edgeBottom = edgeBottom;

        result.stickerMap = stickerMap;

        result.overrideName = overrideName;

        return result;
    }

    public void resetTransform() {
        this.rotationDegrees = 0;
        this.scaleX = 1;
        this.scaleY = 1;
        this.translateX = 0;
        this.translateY = 0;
        this.scale = 1;
        this.mirror = 0;
        this.fitToView = false;
    }

    /**
     * Unlike resetTransform, keeps scaleX and scaleY, so a flip survives.
     */
    public void resetOffsets() {
        this.rotationDegrees = 0;
        this.translateX = 0;
        this.translateY = 0;
        this.scale = 1;
        this.mirror = 0;
        this.fitToView = false;
    }

    /**
     * Restores transform, names, filter and opacity, but leaves fitToView, stickers, shape and the
     * edge flags as they were.
     */
    public void reset() {
        rotationDegrees = 0;
        scaleX = 1;
        scaleY = 1;
        translateX = 0;
        translateY = 0;
        scale = 1;
        mirror = 0;
        defaultName = null;
        customName = null;
        title = null;
        alias = null;
        overrideName = null;
        sourceName = null;
        filterSet = null;
        opacity = 100;
        adjustParams = new FilterOptionsHolder.AdjustParams();
    }

    /**
     * Keeps rotation, flip factors and fitToView.
     */
    public void resetPosition() {
        translateX = 0;
        translateY = 0;
        scale = 1;
        mirror = 0;
    }

    public String getDisplayName() {
        // Only null skips overrideName, so an empty override is still returned; with overrideName
        // null and customName "" the result comes from getLabel.
        return overrideName != null ? overrideName : !TextUtils.isEmpty(customName) ? customName : getLabel();
    }

    /**
     * 优先级：title, alias, defaultName, key
     * @return
     */
    public String getLabel() {
        return !TextUtils.isEmpty(title) ? title : !TextUtils.isEmpty(alias) ? alias :
                !TextUtils.isEmpty(defaultName) ? defaultName : !TextUtils.isEmpty(key) ? key : "";
    }

    public String getPrimaryName() {
        // Unlike getLabel, puts customName first and skips alias: customName "", title null,
        // defaultName "Cell" gives "Cell".
        return !TextUtils.isEmpty(customName) ? customName : !TextUtils.isEmpty(title) ? title :
                !TextUtils.isEmpty(defaultName) ? defaultName : !TextUtils.isEmpty(key) ? key : "";
    }

    /**
     * 清空命名信息
     */
    public void clearNames() {
        // overrideName and sourceName are untouched, so getDisplayName can still return the
        // override.
        this.customName = null;
        this.alias = null;
        this.defaultName = null;
        this.title = null;
    }

    public void resetData() {
        this.filterSet = null;
        this.opacity = 100;
        this.adjustParams = new FilterOptionsHolder.AdjustParams();
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(alias) || !TextUtils.isEmpty(customName) || !TextUtils.isEmpty(defaultName)
                || !TextUtils.isEmpty(title);
    }

    public boolean hasCustomName() {
        return !TextUtils.isEmpty(customName);
    }


    /**
     * Only one key is held; a null key or list clears it and a new key replaces the old list.
     */
    public void setStickers(String key, List<Doodle> stickers) {
        if (key == null || stickers == null) {
            this.stickerMap = null;
        } else
            this.stickerMap = new Pair<>(key, stickers);
    }

    /**
     * Returns null when nothing is stored or the stored key differs, including when key is null.
     */
    public List<Doodle> getStickers(String key) {
        if (this.stickerMap == null)
            return null;
        else if (!this.stickerMap.first.equals(key))
            return null;
        else
            return this.stickerMap.second;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        setOverrideName(customName, name);
        customName = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        setOverrideName(title, name);
        title = name;
    }

    public void setAlias(String alias) {
        setOverrideName(this.alias, alias);
        this.alias = alias;
    }

    /**
     * A non-null name, even "", always becomes the override. Example: setTitle("Tom") then
     * setTitle(null) clears the override, but setAlias(null) with alias "X" keeps "Tom".
     */
    private void setOverrideName(String old, String name) {
        if (name == null) {
            if (!TextUtils.isEmpty(overrideName) && overrideName.equals(old))
                overrideName = null;
        } else
            overrideName = name;
    }
}
