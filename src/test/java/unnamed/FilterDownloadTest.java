/*
 * Tests the cloud filter-group list and its download against a FilterServer started for each test,
 * whose list URL is stored in the default shared preferences under filter_list_url. setUp clears
 * the DownloadedFilters singleton by reflection so each test reads the downloaded record anew, and
 * tearDown stops the server. Lists are shown either inside a collage's filter panel or alone in a
 * plain AppCompatActivity, and waitFor polls while idling the main looper because requests and
 * downloads run on other threads. Groups picked from a standalone list land in the chosen list
 * through its listener.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fendaro.base.hlistview.HListView;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.image.data.CloudFilterInfo;
import com.fendaro.image.data.FilterSetData;

import filterserver.FilterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The filter-group list against the replacement filter server on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterDownloadTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server.
     */
    private final FilterServer server = new FilterServer();
    /**
     * Filled only by the listener of lists built in openList; stays empty while downloads fail.
     */
    private final List<FilterSetData> chosen = new ArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // A null instance makes the next getInstance call build the downloaded record again from
        // its file.
        setStatic(DownloadedFilters.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        server.start(0);
        // commit writes synchronously, so the URL is stored before any list reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("filter_list_url", server.getListUrl()).commit();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void servedGroupIsListedDownloadedRecordedAndOffered() throws Exception {
        String[] paths = {GridCollageTest.photo(Color.RED, "r"), GridCollageTest.photo(Color.BLUE, "b")};
        Intent intent = new Intent(activity, CollageActivity.class).putExtra(CollageActivity.EXTRA_PHOTOS, paths);
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        GridCollageTest.awaitCollage(collage);

        FilterListView groups = openFilterPanel(collage);
        // the two served groups, then the store entry
        assertEquals("Warm", ((FilterSetData) groups.getItemAtPosition(0)).name);
        assertEquals("Cool", ((FilterSetData) groups.getItemAtPosition(1)).name);
        // The store entry follows the served groups, which is why the list waits are for at least
        // three entries.
        assertTrue(((FilterSetData) groups.getItemAtPosition(2)).isStoreEntry());

        // Tapping a group not yet downloaded starts its download; the bar fills with its filters
        // once the pack is unpacked.
        tap(groups, 0);
        final HListView bar = filterBar(collage);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getCount() == 2;
            }
        });
        // the bar offers the group's two lookup filters, unpacked from the pack
        CloudFilterInfo first = (CloudFilterInfo) bar.getItemAtPosition(0);
        assertTrue(new File(first.lutPath).isFile());
        // choosing the second one gives the photo that lookup filter
        bar.getItemView(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The photo's current filter must carry the same lookup file as the bar's second entry.
        assertEquals(((CloudFilterInfo) bar.getItemAtPosition(1)).lutPath, ((CloudFilterInfo) collage.photos[0].filterSet.getCurrentFilter()).lutPath);

        // A restart reads the downloaded list back from its file; with the server gone the group
        // is offered at once.
        setStatic(DownloadedFilters.class, "instance", null);
        assertEquals(101, DownloadedFilters.getInstance().getDownloadedList().get(0).id);
        server.stop();
        tap(openFilterPanel(collage), 0);
        // No wait here: with the server gone the group must be offered from local files right
        // after the tap.
        assertEquals(2, filterBar(collage).getCount());
    }

    @Test
    public void packWithFilesInFoldersUnzips() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "nested.zip");
        // try-with-resources closes the stream, which finishes the archive before it is unzipped.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits under a folder with no directory entry of its own, so unzip has to
            // create luts itself.
            out.putNextEntry(new ZipEntry("luts/a.png"));
            out.write(1);
        }
        File target = new File(dir, "nested");
        assertTrue(ResourceUtils.unzip(zip.getPath(), target.getPath()));
        assertTrue(new File(target, "luts/a.png").isFile());
    }

    @Test
    public void taskWithItsOwnBodySendsIt() {
        final Object[] outcome = new Object[1];
        // An anonymous task overrides the body hooks; the assertion right after run() expects a
        // callback to have fired by then.
        new HttpTask<Integer>(server.getListUrl(), new HttpTask.Callback<Integer>() {
            public void onSuccess(Integer code) {
                outcome[0] = code;
            }

            public void onFailure(int code, Exception e) {
                outcome[0] = e;
            }
        }) {
            protected boolean hasCustomBody() {
                return true;
            }

            protected void writeBody(OutputStream os) {
                new PrintStream(os).print("offset=0");
            }

            protected Integer parseResponse(HttpURLConnection connection) throws IOException {
                return connection.getResponseCode();
            }
        }.run();
        // An exception stored by onFailure, or null if no callback ran, fails this comparison with
        // the boxed response code.
        assertEquals(200, outcome[0]);
    }

    private static FilterListView openFilterPanel(CollageActivity collage) throws Exception {
        collage.openPhotoEditor(0, 0, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment panel = collage.getSupportFragmentManager().findFragmentByTag(FilterProcessFragment.TAG);
        // The panel root's first child holds the group list as its first child.
        final FilterListView groups = (FilterListView) ((ViewGroup) ((ViewGroup) panel.getView()).getChildAt(0)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getCount() >= 3;
            }
        });
        return groups;
    }

    private static HListView filterBar(CollageActivity collage) {
        Fragment panel = collage.getSupportFragmentManager().findFragmentByTag(FilterProcessFragment.TAG);
        // The same tagged view as in the filter test; its filter_list container holds the bar as
        // its first child.
        View bar = panel.getView().findViewWithTag("fXkTIf3BjY");
        return (HListView) ((ViewGroup) bar.findViewById(R.id.filter_list)).getChildAt(0);
    }

    @Test
    public void stoppedServerOrNoNetworkShowsFailure() throws Exception {
        // The first list fetches and records the served groups, so the second list, built after
        // the server stops, comes from that record.
        openList();
        server.stop();
        // the list now comes from the last one fetched; its download fails
        FilterListView list = openList();
        // The second group's download fails, shows the base_download_failed toast and picks
        // nothing.
        tap(list, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.base_download_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(chosen.isEmpty());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are set to disconnected, so the next tap shows a dialog instead of
        // starting a download.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        tap(list, 1);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(chosen.isEmpty());
    }

    private FilterListView openList() throws Exception {
        // Slider changes are ignored here; only chosen groups are recorded.
        final FilterListView list = new FilterListView(activity, new FilterListView.FilterActionListener() {
            @Override
            public void onFilterChosen(FilterSetData filterSetData) {
                chosen.add(filterSetData);
            }

            @Override
            public void onProgressChanged(int adjustValue) {
            }
        });
        // The list is made the activity's content, so it is attached to a window before its fetch
        // is awaited.
        activity.setContentView(list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() >= 3;
            }
        });
        return list;
    }

    private static void tap(FilterListView list, int position) {
        list.getItemView(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the request and download run on threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 seconds; the final assertion turns a timeout into a
        // failure.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver sets the static field.
        field.set(null, value);
    }
}
