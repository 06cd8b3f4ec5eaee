package unnamed;

/**
 * The listener a screen hands to BannerAdFactory; it is the BannerListener that BannerManager
 * reports to.
 */
public interface BannerCallback extends BannerListener {
}
