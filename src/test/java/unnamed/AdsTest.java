/*
 * Robolectric tests for the ad code: each test builds an activity or ad object, advances the main
 * looper past the simulated load delay, then checks views, preferences or static state. Before
 * each test, three static singletons are cleared by reflection, so test order cannot change what
 * AdConfig, the banner holder or the rewarded pool hold. The tests cover a house ad followed by a
 * delayed banner, the interstitial's timestamp and release, the rewarded presenter's two ways to
 * finish, versioned config updates and anchor connection rules.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendaro.adlib.AdConfig;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;
import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Banner with the house ad first, the interstitial's bookkeeping, the rewarded video gate, the
 * house-ad config and the constraint anchors.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Used both as the ad4 value and to name the cached icon file, so the two always agree.
     */
    private static final String ICON_URL = "http://127.0.0.1:9/icon.png";

    @Before
    public void resetSingletons() throws Exception {
        // Nulling the static fields drops what an earlier test stored; without it, the version 3
        // house ad from the collage test would make the version 2 update in
        // adConfigKeepsNewestHouseAd count as older, and ad9 would read 0 instead of 5.
        field(AdConfig.class, "inst").set(null, null);
        field(BannerHolder.class, "instance").set(null, null);
        field(RewardedAdPool.class, "instance").set(null, null);
    }

    @Test
    @Config(qualifiers = "land")
    public void collageScreenShowsHouseAdThenBanner() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AdConfig.getInstance().update(houseAd("3", "Puzzle Pro"));
        // the icon as DownloadService leaves it
        File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        // The file is empty; what matters is that it exists under the name derived from ICON_URL,
        // in the external cache when there is one and the internal cache otherwise.
        new FileOutputStream(new File(dir, FileUtils.toFileName(ICON_URL))).close();

        String[] paths = {GridCollageTest.photo(Color.RED, "r"), GridCollageTest.photo(Color.BLUE, "b")};
        Intent intent = new Intent(app, CollageActivity.class).putExtra(CollageActivity.EXTRA_PHOTOS, paths);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        GridCollageTest.awaitCollage(activity);
        // the layout asked for the banner once
        assertFalse(activity.pendingRefresh);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_layout).getVisibility());
        ViewGroup adSpace = (ViewGroup) activity.findViewById(R.id.logo_lo);
        TextView title = (TextView) adSpace.findViewById(R.id.admob_native_title);
        assertEquals("Puzzle Pro", title.getText().toString());

        // Advancing by the banner's load delay lets the MoPubView finish loading; a single child
        // afterwards means the banner replaced the house ad rather than sitting beside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MoPubView.LOAD_DELAY_MS));
        assertEquals(1, adSpace.getChildCount());
        assertTrue(adSpace.getChildAt(0) instanceof MoPubView);
    }

    @Test
    public void bannerAdLoadsAndShowsInItsPlaceholder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout placeholder = new android.widget.FrameLayout(activity);
        BannerAd ad = new BannerAd("banner-unit", null);
        ad.load(activity, placeholder);
        // Only after the simulated delay does the banner leave its loading state and become the
        // placeholder's first child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MoPubView.LOAD_DELAY_MS));
        assertFalse(ad.loading);
        assertTrue(placeholder.getChildAt(0) instanceof MoPubView);
    }

    @Test
    public void interstitialShownAndDismissedStoresTimeAndDropsAd() throws Exception {
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class).setup().get();
        // Read by reflection to see when the activity holds an interstitial and when it lets it
        // go.
        Field interstitial = field(CollageActivity.class, "interstitial");
        activity.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MoPubView.LOAD_DELAY_MS));
        assertNotNull(interstitial.get(activity));

        // Taken just before the show, so a stored lastInterAdTime at or after it proves the show
        // wrote the current time.
        long before = System.currentTimeMillis();
        assertTrue(activity.showInterstitial());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("lastInterAdTime", 0) >= before);

        // Dismissing the dialog and draining the looper runs the dismiss handling, after which the
        // activity holds no interstitial.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(interstitial.get(activity));

        // within the minute after a show, a newly loaded one waits
        activity.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MoPubView.LOAD_DELAY_MS));
        assertFalse(activity.showInterstitial());
    }

    @Test
    public void rewardedPresenterFinishesOnRewardAndOnTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] finished = {0};
        RewardedAdPresenter.FinishListener listener = new RewardedAdPresenter.FinishListener() {
            @Override
            public void onFinished() {
                finished[0]++;
            }
        };
        RewardedAdPresenter presenter = new RewardedAdPresenter(activity, listener, "Share");
        presenter.onResume();
        presenter.load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MobileAds.loadDelayMillis));
        assertEquals(1, finished[0]);

        // loadDelayMillis is a static shared by every test, so it is saved here and restored in
        // finally.
        long delay = MobileAds.loadDelayMillis;
        MobileAds.loadDelayMillis = 60000;
        try {
            RewardedAdPresenter slow = new RewardedAdPresenter(activity, listener, "Share");
            slow.onResume();
            slow.load();
            // With a 60 s load delay the ad cannot arrive, so the finish seen between 9.9 s and
            // 10.1 s comes from the presenter's own timeout, close to 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
            assertEquals(1, finished[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(2, finished[0]);
        } finally {
            MobileAds.loadDelayMillis = delay;
        }
    }

    @Test
    public void adConfigKeepsNewestHouseAd() {
        // ad9 holds a number and ad10 text, so getInt returns 5 for the first and falls back to
        // the default 7 for the unparsable second.
        Map<String, String> config = houseAd("2", "Puzzle Pro");
        config.put("ad9", "5");
        config.put("ad10", "five");
        AdConfig.getInstance().update(config);
        assertEquals("Puzzle Pro", AdConfig.getInstance().getString("ad2"));
        assertEquals(5, AdConfig.getInstance().getInt("ad9", 0));
        assertEquals(7, AdConfig.getInstance().getInt("ad10", 7));

        // an older or equal version is ignored
        AdConfig.getInstance().update(houseAd("2", "Other"));
        assertEquals("Puzzle Pro", AdConfig.getInstance().getString("ad2"));
        // a newer one replaces every field
        AdConfig.getInstance().update(houseAd("4", "Chess"));
        assertEquals("Chess", AdConfig.getInstance().getString("ad2"));
        // ad9 is absent from version 4, so reading the default 0 shows the old map was dropped,
        // not merged.
        assertEquals(0, AdConfig.getInstance().getInt("ad9", 0));
    }

    @Test
    public void anchorsConnectOnlyCompatibleSides() {
        Widget a = new Widget("a");
        Widget b = new Widget("b");
        ConstraintAnchor left = new ConstraintAnchor(a, ConstraintAnchor.Side.LEFT);
        ConstraintAnchor right = new ConstraintAnchor(b, ConstraintAnchor.Side.RIGHT);
        assertTrue(left.connect(right, 8, ConstraintAnchor.Strength.STRONG, 1));
        assertSame(right, left.getTarget());
        assertEquals(8, left.getMargin());

        // A left anchor refuses a top anchor: connect returns false and the earlier connection to
        // right stays.
        assertFalse(left.connect(new ConstraintAnchor(b, ConstraintAnchor.Side.TOP), 4, ConstraintAnchor.Strength.STRONG, 1));
        assertSame(right, left.getTarget());
        assertFalse(new ConstraintAnchor(a, ConstraintAnchor.Side.BASELINE).isValidConnection(new ConstraintAnchor(b, ConstraintAnchor.Side.BASELINE)));
        // a guideline's center line takes a side
        assertTrue(left.connect(new ConstraintAnchor(new Guideline("g"), ConstraintAnchor.Side.CENTER_X), 0, ConstraintAnchor.Strength.WEAK, 0));

        left.reset();
        assertFalse(left.isConnected());
    }

    /**
     * ad1 is the version that update compares, ad2 the title shown in the ad space, and ad4 the
     * icon URL whose cache name the collage test creates.
     */
    private static Map<String, String> houseAd(String version, String title) {
        Map<String, String> config = new HashMap<>();
        config.put("ad1", version);
        config.put("ad2", title);
        config.put("ad3", "A puzzle a day");
        config.put("ad4", ICON_URL);
        config.put("ad6", "market://details?id=com.example.puzzle");
        return config;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
