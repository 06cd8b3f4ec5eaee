package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import com.fendaro.collage.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fonts of the text sticker, keyed by their position in the font list: the 17 built-in ones
 * are the platform families in their styles. No fonts are downloaded, so the name lists of cached
 * fonts are empty.
 */
public class TypefaceCache {
    private static final String[] FAMILIES = {"sans-serif", "serif", "monospace", "sans-serif-condensed", "sans-serif-light", "sans-serif-medium"};
    private static final int[] STYLES = {Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC};
    private static final int COUNT = 17;
    public static int[] fontImageResIds = new int[COUNT];

    static {
        for (int i = 0; i < COUNT; i++) {
            fontImageResIds[i] = R.drawable.font_preview;
        }
    }

    private static TypefaceCache instance;
    private final HashMap<Integer, Typeface> typefaces = new HashMap<Integer, Typeface>();
    private final ArrayList<String> fontNames = new ArrayList<String>();
    private final ArrayList<String> displayNames = new ArrayList<String>();

    public static synchronized TypefaceCache getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceCache();
            instance.reload(context);
        }
        return instance;
    }

    public void reload(Context context) {
        typefaces.clear();
        typefaces.put(0, Typeface.DEFAULT);
        for (int i = 1; i < COUNT; i++) {
            typefaces.put(i, Typeface.create(FAMILIES[i % FAMILIES.length], STYLES[i / FAMILIES.length]));
        }
    }

    public HashMap<Integer, Typeface> getTypefaces() {
        return typefaces;
    }

    public ArrayList<String> getFontNames() {
        return fontNames;
    }

    public ArrayList<String> getDisplayNames() {
        return displayNames;
    }
}
