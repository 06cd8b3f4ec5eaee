/*
 * Keeps the app's persisted settings in the default SharedPreferences: about fifty boolean flags,
 * a size setting and four integer settings, each stored under its own fixed string key. Every
 * accessor first calls ensurePrefs, which caches one SharedPreferences instance in a static field,
 * then reads or writes a single key. markModeFlagsIfReady checks one of two groups of six flags,
 * picked by AppConfig.mode, and records a per-mode flag once the whole group is true. getModeFlag
 * and isProDevice read that per-mode flag back, so they only return true after
 * markModeFlagsIfReady has run with all six flags of the current mode set. isLargeScreen stands
 * apart and reads only the display size.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.fendaro.base.MyApplication;

public class PrefsStore {
  /**
   * Null until the first accessor runs. After that it holds the default preferences for every
   * later call, whatever Context those calls pass.
   */
  private static SharedPreferences prefs;

  /**
   * Does not touch the preferences. It compares the raw pixel size of the current display against
   * one threshold.
   */
  public static boolean isLargeScreen(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    // Either side may pass, so the answer is the same in portrait and landscape. For example,
    // 1080x1920 gives true because 1920 >= 1184, 1184x720 gives true on the width, and 480x800
    // gives false.
    return height >= 1184 || width >= 1184;
  }

  /**
   * Only the Context of the first call matters. The default preferences file is per package, so
   * any Context from the same app would yield the same file anyway.
   */
  private static void ensurePrefs(Context context) {
    if (prefs == null)
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * When the key has never been written, this returns false. That makes "never set" and "set to
   * false" look the same to callers; hasSavedFlag-style contains checks are the only way to tell
   * them apart.
   */
  public static boolean getFlag1(Context context) {
    ensurePrefs(context);
    // The key string is the only link to the stored value. Changing it leaves the old value
    // orphaned on disk, and reads fall back to the default.
    return prefs.getBoolean("StQUBysafaX7", false);
  }

  public static void setFlag1(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("StQUBysafaX7", value);
    // apply updates the in-memory map at once and writes to disk in the background. A getter
    // called right after sees the new value in this process, but the write can be lost if the
    // process dies first.
    editor.apply();
  }

  /**
   * Returns the stored int. If nothing has been stored, it returns the current
   * MyApplication.getSizeBucket(), and that default is not saved.
   */
  public static int getOutputSize(Context context) {
    ensurePrefs(context);
    // Java evaluates getSizeBucket() on every call, even when a stored value exists and the
    // default is thrown away.
    return prefs.getInt("yno3ssxbbg", MyApplication.getSizeBucket());
  }

  /**
   * Once this has been called, getOutputSize no longer follows getSizeBucket(), even if that value
   * changes later.
   */
  public static void setOutputSize(Context context, int value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    // This key differs from getFlag2's key, which is read as a boolean. If both names ever pointed
    // at one key, reading it as the other type would throw ClassCastException.
    editor.putInt("yno3ssxbbg", value);
    editor.apply();
  }

  /**
   * contains is true for a value of any type under this key, including false. So this reports
   * whether the key exists, not what it holds.
   */
  public static boolean hasSavedFlag(Context context) {
    ensurePrefs(context);
    // No accessor in this class writes this key, so its presence depends on writes made elsewhere.
    return prefs.contains("rclJpH");
  }

  /**
   * AppConfig.mode is read on every call, so it must match the mode used by markModeFlagsIfReady.
   * If mode changes between marking and reading, this reads the other mode's key and likely gets
   * false.
   */
  public static boolean getModeFlag(Context context) {
    ensurePrefs(context);
    // Only mode 1 takes the first key. Every other mode value, such as 0, 2 or a negative number,
    // reads the second key.
    if (AppConfig.mode == 1) {
      return prefs.getBoolean("aBDTu9yIZ", false);
    } else {
      return prefs.getBoolean("J5o1EIU", false);
    }
  }

  /**
   * A pro device passed the HD size test (GridHost) on all six ratios in the current mode.
   */
  public static boolean isProDevice(Context context) {
    // Has no state of its own. Its answer changes only when markModeFlagsIfReady writes the mode
    // key, or when AppConfig.mode switches which key getModeFlag reads.
    return getModeFlag(context);
  }

  /**
   * Idempotent and one-way: it writes true when the current mode's six flags are all set and does
   * nothing otherwise. No path in this class ever writes false to either mode key, so a later
   * setFlagN(false) does not undo a recorded mode flag.
   */
  public static void markModeFlagsIfReady(Context context) {
  if (AppConfig.mode == 1) {
    // The && chain stops at the first false getter. For example, with flags 41, 29 and 33 true and
    // flag 37 false, flags 45 and 49 are never read and nothing is written.
    if (getFlag41(context) && getFlag29(context) && getFlag33(context) &&
        getFlag37(context) && getFlag45(context) && getFlag49(context)) {
      // The getters above already called ensurePrefs. It is repeated here so that prefs is
      // initialised before edit() even if the condition changes.
      ensurePrefs(context);
      Editor editor = prefs.edit();
      // This key is distinct from getFlag25's key, so flag 25 and the mode-1 result are stored
      // separately.
      editor.putBoolean("aBDTu9yIZ", true);
      editor.apply();
    }
  } else {
    // Covers every mode other than 1 and uses a different set of six flags. A device can therefore
    // have one mode flag recorded and not the other.
    if (getFlag17(context) && getFlag5(context) && getFlag9(context) &&
        getFlag13(context) && getFlag21(context) && getFlag25(context)) {
      ensurePrefs(context);
      Editor editor = prefs.edit();
      // This key is distinct from getFlag14's key, so setting flag 14 has no effect on the
      // recorded result.
      editor.putBoolean("J5o1EIU", true);
      editor.apply();
      }
    }
  }

  /**
   * All flag getters from here on follow the pattern of getFlag1: absent keys read as false. Their
   * setters store the value with apply.
   */
  public static boolean getFlag2(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("yno3xbbg", false);
  }

  public static void setFlag2(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("yno3xbbg", value);
    editor.apply();
  }

  public static boolean getFlag3(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("umJ5FffW", false);
  }

  public static void setFlag3(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("umJ5FffW", value);
    editor.apply();
  }

  public static boolean getFlag4(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("G9duODjj", false);
  }

  public static void setFlag4(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("G9duODjj", value);
    editor.apply();
  }

  /**
   * Flag 5 is one of the six flags markModeFlagsIfReady requires when AppConfig.mode is not 1.
   */
  public static boolean getFlag5(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("ZTlMw5mX", false);
  }

  /**
   * Setting this true alone records nothing. markModeFlagsIfReady must be called afterwards for
   * the mode key to be written.
   */
  public static void setFlag5(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("ZTlMw5mX", value);
    editor.apply();
  }

  public static boolean getFlag6(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("StQUByX7", false);
  }

  public static void setFlag6(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("StQUByX7", value);
    editor.apply();
  }

  public static boolean getFlag7(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("dEEGuzsO", false);
  }

  public static void setFlag7(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("dEEGuzsO", value);
    editor.apply();
  }

  public static boolean getFlag8(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("W8qNOyai", false);
  }

  public static void setFlag8(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("W8qNOyai", value);
    editor.apply();
  }

  public static boolean getFlag9(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("OH7Fsl65", false);
  }

  public static void setFlag9(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("OH7Fsl65", value);
    editor.apply();
  }

  public static boolean getFlag10(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("9r6ohtx2", false);
  }

  public static void setFlag10(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("9r6ohtx2", value);
    editor.apply();
  }

  public static boolean getFlag11(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("iN4sUekb", false);
  }

  public static void setFlag11(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("iN4sUekb", value);
    editor.apply();
  }

  public static boolean getFlag12(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("tNMNobw3", false);
  }

  public static void setFlag12(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("tNMNobw3", value);
    editor.apply();
  }

  /**
   * Flag 13 also belongs to the non-mode-1 group checked by markModeFlagsIfReady.
   */
  public static boolean getFlag13(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("Se2r3gRU", false);
  }

  public static void setFlag13(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("Se2r3gRU", value);
    editor.apply();
  }

  /**
   * Not part of either group that markModeFlagsIfReady checks, despite a key close to the
   * non-mode-1 result key.
   */
  public static boolean getFlag14(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("J5o1EIqU", false);
  }

  public static void setFlag14(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("J5o1EIqU", value);
    editor.apply();
  }

  public static boolean getFlag15(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("d4bqz5KB", false);
  }

  public static void setFlag15(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("d4bqz5KB", value);
    editor.apply();
  }

  public static boolean getFlag16(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("rclJp9UH", false);
  }

  public static void setFlag16(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("rclJp9UH", value);
    editor.apply();
  }

  /**
   * Flag 17 is the first getter that markModeFlagsIfReady evaluates when mode is not 1. If it is
   * false, no other flag in that group is read.
   */
  public static boolean getFlag17(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("T3co9zz6", false);
  }

  public static void setFlag17(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("T3co9zz6", value);
    editor.apply();
  }

  public static boolean getFlag18(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("uS0K59iW", false);
  }

  public static void setFlag18(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("uS0K59iW", value);
    editor.apply();
  }

  public static boolean getFlag19(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("V6aAV1rS", false);
  }

  public static void setFlag19(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("V6aAV1rS", value);
    editor.apply();
  }

  public static boolean getFlag20(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("mVcetHBx", false);
  }

  public static void setFlag20(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("mVcetHBx", value);
    editor.apply();
  }

  public static boolean getFlag21(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("dZ74dof5", false);
  }

  public static void setFlag21(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("dZ74dof5", value);
    editor.apply();
  }

  public static boolean getFlag22(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("BhIZiU2K", false);
  }

  public static void setFlag22(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("BhIZiU2K", value);
    editor.apply();
  }

  public static boolean getFlag23(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("jiHk2S46", false);
  }

  public static void setFlag23(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("jiHk2S46", value);
    editor.apply();
  }

  public static boolean getFlag24(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("WDc0F48u", false);
  }

  public static void setFlag24(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("WDc0F48u", value);
    editor.apply();
  }

  /**
   * Flag 25 is the last flag of the non-mode-1 group. It is only read when flags 17, 5, 9, 13 and
   * 21 are all true.
   */
  public static boolean getFlag25(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("BDTu9yIZ", false);
  }

  /**
   * Writing false here after the mode key was recorded does not clear that key.
   */
  public static void setFlag25(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("BDTu9yIZ", value);
    editor.apply();
  }

  public static boolean getFlag26(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("u2VLFXWz", false);
  }

  public static void setFlag26(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("u2VLFXWz", value);
    editor.apply();
  }

  public static boolean getFlag27(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("rclkEnaz", false);
  }

  public static void setFlag27(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("rclkEnaz", value);
    editor.apply();
  }

  public static boolean getFlag28(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("13i3i7NM", false);
  }

  public static void setFlag28(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("13i3i7NM", value);
    editor.apply();
  }

  /**
   * Flag 29 is checked second in the mode-1 group, after flag 41.
   */
  public static boolean getFlag29(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("6aNj3qcs", false);
  }

  public static void setFlag29(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("6aNj3qcs", value);
    editor.apply();
  }

  public static boolean getFlag30(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("wYNPYiqr", false);
  }

  public static void setFlag30(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("wYNPYiqr", value);
    editor.apply();
  }

  public static boolean getFlag31(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("O8Jy2DdK", false);
  }

  public static void setFlag31(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("O8Jy2DdK", value);
    editor.apply();
  }

  public static boolean getFlag32(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("qGik5toO", false);
  }

  public static void setFlag32(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("qGik5toO", value);
    editor.apply();
  }

  /**
   * Flag 33 is checked third in the mode-1 group.
   */
  public static boolean getFlag33(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("AkWLDyeb", false);
  }

  public static void setFlag33(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("AkWLDyeb", value);
    editor.apply();
  }

  public static boolean getFlag34(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("NOrnq1tV", false);
  }

  public static void setFlag34(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("NOrnq1tV", value);
    editor.apply();
  }

  public static boolean getFlag35(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("QuXfFfuk", false);
  }

  public static void setFlag35(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("QuXfFfuk", value);
    editor.apply();
  }

  public static boolean getFlag36(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("GOCXL01W", false);
  }

  public static void setFlag36(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("GOCXL01W", value);
    editor.apply();
  }

  /**
   * Flag 37 is checked fourth in the mode-1 group.
   */
  public static boolean getFlag37(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("LZlnDL9U", false);
  }

  public static void setFlag37(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("LZlnDL9U", value);
    editor.apply();
  }

  public static boolean getFlag38(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("FmKaH0YF", false);
  }

  public static void setFlag38(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("FmKaH0YF", value);
    editor.apply();
  }

  public static boolean getFlag39(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("4kb2Elcj", false);
  }

  public static void setFlag39(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("4kb2Elcj", value);
    editor.apply();
  }

  public static boolean getFlag40(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("ehnzkCGM", false);
  }

  public static void setFlag40(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("ehnzkCGM", value);
    editor.apply();
  }

  /**
   * Flag 41 is evaluated first in the mode-1 group, so a false here skips reading flags 29, 33,
   * 37, 45 and 49.
   */
  public static boolean getFlag41(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("5qSh2krn", false);
  }

  public static void setFlag41(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("5qSh2krn", value);
    editor.apply();
  }

  public static boolean getFlag42(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("bgUpddc6", false);
  }

  public static void setFlag42(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("bgUpddc6", value);
    editor.apply();
  }

  public static boolean getFlag43(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("XVVIk01t", false);
  }

  public static void setFlag43(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("XVVIk01t", value);
    editor.apply();
  }

  public static boolean getFlag44(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("3q9tvyQY", false);
  }

  public static void setFlag44(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("3q9tvyQY", value);
    editor.apply();
  }

  /**
   * Flag 45 is the fifth flag of the mode-1 group.
   */
  public static boolean getFlag45(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("9nBQltlT", false);
  }

  public static void setFlag45(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("9nBQltlT", value);
    editor.apply();
  }

  public static boolean getFlag46(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("aIOy7bo9", false);
  }

  public static void setFlag46(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("aIOy7bo9", value);
    editor.apply();
  }

  public static boolean getFlag47(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("KOromiBG", false);
  }

  public static void setFlag47(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("KOromiBG", value);
    editor.apply();
  }

  public static boolean getFlag48(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("AMHxbBh6", false);
  }

  public static void setFlag48(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("AMHxbBh6", value);
    editor.apply();
  }

  /**
   * Flag 49 is the last flag read for mode 1. It is only consulted when the other five in that
   * group are true.
   */
  public static boolean getFlag49(Context context) {
    ensurePrefs(context);
    return prefs.getBoolean("YaiJEyy9", false);
  }

  public static void setFlag49(Context context, boolean value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putBoolean("YaiJEyy9", value);
    editor.apply();
  }

  /**
   * Returns 1166400 when nothing is stored. Like getOutputSize, the default is returned but never
   * written back.
   */
  public static int getIntSetting2(Context context) {
    ensurePrefs(context);
    // Settings 2 and 4 share this default, but they use different keys, so a stored value in one
    // does not affect the other.
    return prefs.getInt("iVeSgbSF", 1166400);
  }

  /**
   * Accepts any int without range checks, including zero and negative values. Callers that rely on
   * the default's magnitude must validate the value themselves.
   */
  public static void setIntSetting2(Context context, int value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putInt("iVeSgbSF", value);
    editor.apply();
  }

  /**
   * Returns 7456540 when the key is absent. The same default is used by getIntSetting5 under a
   * separate key.
   */
  public static int getIntSetting3(Context context) {
    ensurePrefs(context);
    return prefs.getInt("K4W4ZEV4", 7456540);
  }

  public static void setIntSetting3(Context context, int value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putInt("K4W4ZEV4", value);
    editor.apply();
  }

  /**
   * Same default as getIntSetting2. Each has an independent key, so setting one leaves the other
   * at its stored or default value.
   */
  public static int getIntSetting4(Context context) {
    ensurePrefs(context);
    return prefs.getInt("Ccwynw93", 1166400);
  }

  /**
   * Stores the value with apply, so a read right after in the same process sees it before the disk
   * write completes.
   */
  public static void setIntSetting4(Context context, int value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putInt("Ccwynw93", value);
    editor.apply();
  }

  /**
   * Falls back to 7456540 when unset, the same default as getIntSetting3.
   */
  public static int getIntSetting5(Context context) {
    ensurePrefs(context);
    return prefs.getInt("7pKx8sSj", 7456540);
  }

  /**
   * Like every setter here, this overwrites the previous value unconditionally. There is no
   * remove, so the default cannot be restored through this class once a value is written.
   */
  public static void setIntSetting5(Context context, int value) {
    ensurePrefs(context);
    Editor editor = prefs.edit();
    editor.putInt("7pKx8sSj", value);
    // apply returns without reporting disk errors, so this method cannot tell the caller whether
    // the write persisted.
    editor.apply();
  }
}
