package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the user chose in the app, kept in the default preferences as a tag such as "de"
 * or "pt_BR"; none saved means the app follows the system language.
 */
public class LocaleUtils {
    public static final String KEY_LANGUAGE = "language";

    public static String getSavedLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE, null);
    }

    public static void saveLanguage(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * Returns null for no language, so that the system's locale stays.
     */
    public static Locale createLocale(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        String[] parts = language.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
