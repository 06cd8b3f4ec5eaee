/*
 * Thin static wrappers that forward click, custom-event and screen-view reports to
 * AnalyticsHelper, using the application context from MyApplication.
 */
package unnamed;

import com.fendaro.base.MyApplication;

public class Analytics {

    /**
     * Clicks go out under the fixed category "Click", with the screen as the action, the label as
     * given, and a value of 1.
     */
    public static void trackClick(String screenName, String label) {
        AnalyticsHelper.sendEvent(MyApplication.getApp(), "Click", screenName, label, 1L);
    }

    public static void trackEvent(String category, String action, String label) {
    	AnalyticsHelper.sendEvent(MyApplication.getApp(), category, action, label, 1L);
    }

    public static void trackScreen(String screenName) {
    	AnalyticsHelper.sendScreen(MyApplication.getApp(), screenName);
    }

}
