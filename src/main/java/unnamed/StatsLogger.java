package unnamed;

/**
 * Breadcrumb log of editor actions under short codes, sent through Analytics.
 */
public class StatsLogger {

    public static void log(String code) {
        Analytics.trackEvent("Stats", code, "");
    }

    public static void logEvent(String code) {
        log(code);
    }
}
