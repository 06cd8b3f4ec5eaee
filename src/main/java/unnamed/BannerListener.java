package unnamed;

/**
 * Told when the user taps the network banner.
 */
public interface BannerListener {
    void onAdClicked();
}
