package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.fendaro.collage.R;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The filter-group list against the replacement filter server on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterDownloadTest {
    private final FilterServer server = new FilterServer();
    private final List<FilterSetData> chosen = new ArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        setStatic(DownloadedFilters.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("filter_list_url", server.getListUrl()).commit();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void servedGroupIsListedDownloadedRecordedAndOffered() throws Exception {
        final FilterListView list = openList();
        // the two served groups, then the store entry
        assertEquals("Warm", ((FilterSetData) list.getItemAtPosition(0)).name);
        assertEquals("Cool", ((FilterSetData) list.getItemAtPosition(1)).name);
        assertTrue(((FilterSetData) list.getItemAtPosition(2)).isStoreEntry());

        tap(list, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !chosen.isEmpty();
            }
        });
        FilterSetData warm = chosen.get(0);
        assertEquals(2, warm.getFilters().size());
        CloudFilterInfo first = (CloudFilterInfo) warm.getCurrentFilter();
        assertTrue(new File(first.lutPath).isFile());

        // A restart reads the downloaded list back from its file; the group is offered at once.
        setStatic(DownloadedFilters.class, "instance", null);
        assertEquals(101, DownloadedFilters.getInstance().getDownloadedList().get(0).id);
        chosen.clear();
        server.stop();
        FilterListView again = openList();
        tap(again, 0);
        assertEquals(1, chosen.size());
        assertEquals(2, chosen.get(0).getFilters().size());
    }

    @Test
    public void stoppedServerOrNoNetworkShowsFailure() throws Exception {
        openList();
        server.stop();
        // the list now comes from the last one fetched; its download fails
        FilterListView list = openList();
        tap(list, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.base_download_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(chosen.isEmpty());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        tap(list, 1);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(chosen.isEmpty());
    }

    private FilterListView openList() throws Exception {
        final FilterListView list = new FilterListView(activity, new FilterListView.FilterActionListener() {
            @Override
            public void onFilterChosen(FilterSetData filterSetData) {
                chosen.add(filterSetData);
            }

            @Override
            public void onProgressChanged(int adjustValue) {
            }
        });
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
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
