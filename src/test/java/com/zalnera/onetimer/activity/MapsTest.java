/*
 * Tests the place features of an item's records screen under Robolectric, with a local server
 * holding user 41, item 300 and note 900. records seeds one item and one record locally and opens
 * ItemNoteActivity. tapPlace taps that record's place and builds whatever screen it starts:
 * MapClockInActivity to pick a place, NoteMapAddressActivity to show one, or NoteTraceActivity for
 * a trace. Results are read from the server's store, the local tables and the screens' fields and
 * views. Every screen built is added to screens and destroyed after the test, before the server
 * stops and the user is logged out.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.daimajia.swipe.SwipeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.TimingItem;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server;
import server.Store;

/** Places (J9): a record's place picked and shown, searches, and a record's trace. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private Server server;
    /**
     * The server-side record a picked place is uploaded to; the tests check its ptData.
     */
    private Store.Note note;
    /** Every screen built, destroyed after the test so that none hears the next test's broadcasts. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        // Robolectric keeps LocalBroadcastManager's instance from test to test, and with it the
        // receivers of screens other tests left open: this test's broadcasts reach its own screens.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Universal Image Loader refuses to load images before init, so it is initialised before
        // any screen is built.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // User 41 is signed in through TestSupport, and the local user is given the same nickname.
        Store.User user = TestSupport.user(server, 41);
        user.nickname = "小林";
        TestSupport.signIn(server, user);
        User.getCurrentUser().nickname = user.nickname;
        // Item 300, owned by user 41, and note 900 of that item are the server copies of what
        // records seeds locally.
        Store.Item item = new Store.Item();
        item.id = 300;
        item.owner = 41;
        server.store().items.put(300, item);
        note = new Store.Note();
        note.nid = 900;
        note.uid = 41;
        note.itemId = 300;
        server.store().notes.put(900, note);
    }

    @After
    public void stop() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
        User.getCurrentUser().logout();
        TimingItem.getCurrentTimingItem().ClearCurrentTimgingItem();
    }

    /**
     * The records screen of an item with one record: with ptData as its place, uploaded (nid
     * 900) when trace is null, else not yet, with that trace recorded.
     */
    private ItemNoteActivity records(String ptData, String trace) {
        // The item row carries server id 300; its local rowid is read back with lastId and passed
        // in the Item extra.
        DBSqliteManager.getCurrentSqlite(context).insert(TestSupport.row("item_id", "300", "name", "跑步"), SQLiteData.ItemData());
        Item item = new Item();
        item.item_id = "300";
        item.rowid = DBSqliteManager.getCurrentSqlite(context).lastId(SQLiteData.ItemData());
        // A non-null nid marks the record as uploaded. When a trace is given, the record gets no
        // nid, so the trace's upload is still due. start_time and end_time are 3600 s apart.
        DBSqliteManager.getCurrentSqlite(context).insert(TestSupport.row("item_id", "300", "item_rowid", item.rowid, "nid", trace == null ? "900" : null,
                "start_time", 1700000000, "end_time", 1700003600, "pt_data", ptData), SQLiteData.NoteData());
        if (trace != null) {
            // The trace row points at the note just inserted and has trace_id 0, since the server
            // has not yet given it an id.
            DBSqliteManager.getCurrentSqlite(context).insert(TestSupport.row("note_rowid", DBSqliteManager.getCurrentSqlite(context).lastId(SQLiteData.NoteData()),
                    "trace_id", 0, "data", trace, "create_time", 1700003600), SQLiteData.TraceData());
        }
        return build(ItemNoteActivity.class, new Intent(context, ItemNoteActivity.class).putExtra("data", item));
    }

    /** A tap on the place of the record, which opens screen. */
    private <T extends Activity> T tapPlace(ItemNoteActivity records, Class<T> screen) {
        // getView builds the first record's row with a throwaway ListView as parent, so the place
        // view can be clicked without the list being laid out.
        records.noteAdapter.getView(0, null, new ListView(records)).findViewById(R.id.note_row_place).performClick();
        Intent intent = shadowOf(records).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The started intent is reused to build the screen, which build then tracks for teardown.
        return build(screen, intent);
    }

    private <T extends Activity> T build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static void search(MapClockInActivity clockIn, String keyword) {
        // Tapping the title shows the search field, and Enter then runs the search for keyword.
        clockIn.findViewById(R.id.title_layout).performClick();
        clockIn.searchEdit.setText(keyword);
        clockIn.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String title(MapClockInActivity clockIn, int position) {
        // Builds the row at position with no view to recycle and reads its title.
        View row = clockIn.adapter.getView(position, null, clockIn.listView);
        return ((TextView) row.findViewById(R.id.poi_title_text_view)).getText().toString();
    }

    @Test
    public void aPlacePickedForARecordIsStoredAndShownOnItsMap() throws Exception {
        ItemNoteActivity records = records(null, null);
        MapClockInActivity clockIn = tapPlace(records, MapClockInActivity.class);
        // The places around the map's centre, then around the device once it has a fix.
        TestSupport.waitFor(() -> clockIn.adapter.getCount() > 0 && title(clockIn, 0).equals("天安门广场"));
        // A GPS fix set through the LocationManager shadow; the list then changes to places around
        // it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2075);
        fix.setLongitude(121.4415);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.waitFor(() -> clockIn.adapter.getCount() > 0 && title(clockIn, 0).equals("上海图书馆"));

        search(clockIn, "外滩");
        TestSupport.waitFor(() -> clockIn.adapter.getCount() == 1 && title(clockIn, 0).equals("外滩"));
        // right_text_view confirms the picked place, which is uploaded into note 900's ptData
        // before the screen finishes.
        clockIn.findViewById(R.id.right_text_view).performClick();
        TestSupport.waitFor(() -> note.ptData.contains("外滩"));
        assertTrue(clockIn.isFinishing());

        // With a place now stored, the same tap opens the map of that place instead of the picker.
        NoteMapAddressActivity map = tapPlace(records, NoteMapAddressActivity.class);
        assertTrue(((TextView) map.findViewById(R.id.address_name)).getText().toString().startsWith("外滩"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.clock_in_view).getVisibility());
        // The map should show exactly one marker, at latitude 31.24.
        TestSupport.waitFor(() -> ((MapView) map.findViewById(R.id.map_view)).getMap().getMapScreenMarkers().size() == 1);
        assertEquals(31.24, ((MapView) map.findViewById(R.id.map_view)).getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void withoutLocationPermissionThePlaceScreenStillTakesItsButtons() throws Exception {
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapClockInActivity clockIn = tapPlace(records(null, null), MapClockInActivity.class);
        // the user refuses the location request, so the map is never set up
        clockIn.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The location button, the title and cancel must each work without a map. After cancel,
        // the title is back and the search field is hidden.
        clockIn.findViewById(R.id.my_location_button).performClick();
        clockIn.findViewById(R.id.title_layout).performClick();
        clockIn.findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, clockIn.findViewById(R.id.title_layout).getVisibility());
        assertEquals(View.GONE, clockIn.findViewById(R.id.search_layout).getVisibility());
        assertFalse(clockIn.isFinishing());
    }

    @Test
    public void anAbroadSearchListsTheServersPlacesAndSaysWhenNoneMatch() throws Exception {
        MapClockInActivity clockIn = tapPlace(records(null, null), MapClockInActivity.class);
        search(clockIn, "Paris");
        // A search shows the tab layout.
        assertEquals(View.VISIBLE, clockIn.tabLayout.getVisibility());
        // The abroad tab searches the typed keyword again, through poi_abroad_search.
        ((ViewGroup) clockIn.tabLayout.getChildAt(0)).getChildAt(1).performClick();
        TestSupport.waitFor(() -> clockIn.adapter.getCount() == 1 && title(clockIn, 0).equals("埃菲尔铁塔"));
        assertEquals(View.GONE, clockIn.emptyView.getVisibility());

        // A keyword with no match empties the list and shows emptyView.
        search(clockIn, "火星");
        TestSupport.waitFor(() -> clockIn.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, clockIn.adapter.getCount());
    }

    @Test
    public void aTracksTraceIsUploadedAndDrawnWithItsDistance() throws Exception {
        // The record's place is a track with distance 0, and its unsent trace holds two points.
        ItemNoteActivity records = records("{\"type\":2,\"distance\":0}", "[{\"lat\":31.24,\"lng\":121.49},{\"lat\":31.2071,\"lng\":121.441}]");
        // Uploading the trace makes some server note's ptData carry a distance of 59.
        TestSupport.waitFor(() -> server.store().notes.values().stream().anyMatch(n -> n.ptData.contains("\"distance\":59")));
        // the local trace keeps the id the server gave it (its first, 1), so it is not uploaded again
        TestSupport.waitFor(() -> "1".equals(DBSqliteManager.getCurrentSqlite(context).getData(TestSupport.row(), SQLiteData.TraceData(), null, null, null).get(0).get("trace_id")));
        // the next visit to the records screen brings the distance the server added up
        ItemNoteActivity later = build(ItemNoteActivity.class, records.getIntent());
        TestSupport.waitFor(() -> later.noteList.get(0).pt_data.contains("\"distance\":59"));
        NoteTraceActivity trace = tapPlace(later, NoteTraceActivity.class);
        assertEquals("投入1小时，完成了约6.0公里", ((TextView) trace.findViewById(R.id.trace_summary_text)).getText().toString());
        // Both trace points are loaded in order, and the second one's longitude is 121.441.
        TestSupport.waitFor(() -> trace.latLngList.size() == 2);
        assertEquals(121.441, trace.latLngList.get(1).longitude, 1e-9);
    }

    @Test
    public void aTrackTimedOnTheHomeScreenKeepsTheDevicesFixesAsItsTrace() throws Exception {
        // Logged out, so the home screen runs with no signed-in user.
        User.getCurrentUser().logout();
        // a track (pt type 2, recording on) whose timing was left running 65 s ago
        DBSqliteManager.getCurrentSqlite(context).insert(TestSupport.row("name", "骑行", "target_time", 30, "sort", 1, "pt_type", 2, "pt_on", 1), SQLiteData.ItemData());
        long now = System.currentTimeMillis() / 1000;
        DBSqliteManager.getCurrentSqlite(context).insert(TestSupport.row("item_rowid", 1, "start_time", now - 65, "end_time", 0), SQLiteData.NoteData());
        // Focus is given after setup and the looper is idled, so the restore popup is up before
        // back closes it.
        ActivityController<NowDoingActivity> controller = Robolectric.buildActivity(NowDoingActivity.class).setup().windowFocusChanged(true);
        screens.add(controller);
        NowDoingActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        RecyclerView list = home.findViewById(R.id.srv_items);
        ((SwipeLayout) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.sl_item)).open(false, true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built from that intent and taken
        // through create and startCommand so it receives the simulated fixes.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        // Two fixes, each simulated and then processed by idling the looper, so they reach the
        // trace in that order.
        for (double[] at : new double[][]{{31.2400, 121.4900}, {31.2300, 121.4800}}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(at[0]);
            fix.setLongitude(at[1]);
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopping the timing writes the collected fixes as the trace and stops LocationService.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("action_stop_note_timing").putExtra("rowid", "1"));
        shadowOf(Looper.getMainLooper()).idle();

        List<Map<String, Object>> traces = DBSqliteManager.getCurrentSqlite(context).getData(TestSupport.row(), SQLiteData.TraceData(), null, null, null);
        assertEquals("[{\"lng\":121.49,\"lat\":31.24},{\"lng\":121.48,\"lat\":31.23}]", traces.get(0).get("data"));
        assertEquals(LocationService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }
}
