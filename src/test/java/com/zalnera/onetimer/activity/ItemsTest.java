/*
 * Drives the item screens under Robolectric against a local test server: ItemEditActivity and
 * ItemAddActivity to create items, NowDoingActivity to list and time them, and TimingActivity for
 * the running clock and voice memos. Each test seeds the database through DBSqliteManager and
 * builds screens with Robolectric. It advances the main looper with idleFor so swipe rows move,
 * then reads the results from table rows, from the intents screens started and from visible views.
 * Screens built through show are drawn by idleFor and destroyed by reset. reset also stops the
 * server and clears the static row ids, the current timing item and the database handle, so one
 * test's state does not carry into the next.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.DatafieldBean;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.TimingItem;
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
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server;

/**
 * J2 and J3: creating an item, the home screen that lists it, timing it (the 30 s minimum, the
 * target cap, the level-up), and the full-screen timer's voice memo.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
    /**
     * Started fresh before every test by TestSupport.startServer and stopped first thing in reset.
     */
    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void reset() {
        server.stop();
        // Constants.item_rowids is static, so without clearing it the row ids one test adds would
        // satisfy the next test's contains and isEmpty checks.
        Constants.item_rowids.clear();
        // The current timing item is a shared singleton, so a timing one test leaves open would
        // otherwise still be current in the next.
        TimingItem.getCurrentTimingItem().ClearCurrentTimgingItem();
        DBSqliteManager.updateCurrentSqlite();
        // Removes the paced microphone source the full-screen timer test installs, so later
        // AudioRecord reads go back to Robolectric's default.
        ShadowAudioRecord.clearSource();
        shown.clear();
        // Each controller is taken through pause, stop and destroy, so its screen does not outlive
        // the test.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The database of the application Robolectric made for this test; all seeding and every check
     * go through it.
     */
    private static DBSqliteManager db() {
        return DBSqliteManager.getCurrentSqlite(RuntimeEnvironment.getApplication());
    }

    /**
     * All rows of table, read with an empty selection from TestSupport.row(). Tests treat the list
     * as being in insertion order, so get(0) is the first row inserted and get(1) the second.
     */
    private static List<Map<String, Object>> rows(DatafieldBean table) {
        return db().getData(TestSupport.row(), table, null, null, null);
    }

    /** Runs the main looper's clock on by millis, drawing a frame each 16 ms (SwipeLayout slides as it is drawn). */
    private static void idleFor(long millis) {
        // The loop rounds up to whole 16 ms steps: idleFor(100) runs t = 0, 16, ..., 96, which is
        // seven frames or 112 ms of clock.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (Activity activity : shown) {
                View decor = activity.getWindow().getDecorView();
                // A decor view not yet laid out has width zero, and Bitmap.createBitmap rejects a
                // zero size, so such screens are skipped.
                if (decor.getWidth() > 0) {
                    decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
        }
    }

    /**
     * Static because the static idleFor reads it. reset empties it, while the per-instance
     * controllers list keeps the same screens for teardown.
     */
    private static final List<Activity> shown = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Gives an already set-up screen window focus and records it, both for drawing in idleFor and
     * for destruction in reset.
     */
    private <T extends Activity> T show(ActivityController<T> controller) {
        controllers.add(controller);
        shown.add(controller.windowFocusChanged(true).get());
        return controller.get();
    }

    /**
     * Pops started intents one at a time until one targets screen, so any intents started before
     * it are used up. A second call for the same screen finds nothing unless that screen was
     * started again. Returns null once the queue is empty.
     */
    private static Intent startedAfter(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Returns the swipe row of the item at position. Adapter positions run one ahead of item
     * positions, so item 0 sits at adapter position 1. The row must already be laid out, which is
     * why tests call idleFor first.
     */
    private static SwipeLayout row(NowDoingActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.srv_items);
        return list.getLayoutManager().findViewByPosition(position + 1).findViewById(R.id.sl_item);
    }

    @Test
    public void aNamedTemplateItemIsStoredAndListedOnTheHomeScreen() throws Exception {
        // MainActivity's second question hands the picked template (3 = sport) to the editor
        ItemEditActivity edit = Robolectric.buildActivity(ItemEditActivity.class, new Intent().putExtra("tag_id", "3")).setup().get();
        // The suggestion list fills asynchronously, so the test waits for more than two entries
        // before clicking the second one; that entry's name then fills the search field.
        ListView suggestions = edit.findViewById(R.id.listview);
        TestSupport.waitFor(() -> suggestions.getAdapter().getCount() > 2);
        suggestions.performItemClick(null, 1, suggestions.getAdapter().getItemId(1));
        assertEquals("跑步", ((EditText) edit.findViewById(R.id.editTextSearch)).getText().toString());
        // rightButton saves the item, and the editor finishes once the save is done, which waitFor
        // observes.
        edit.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor(edit::isFinishing);

        // The stored name, tag, parent template and target show what the editor saved, and the new
        // rowid must also be in Constants.item_rowids.
        Map<String, Object> item = rows(SQLiteData.ItemData()).get(0);
        assertEquals("跑步", item.get("name"));
        assertEquals("301", item.get("tag_id"));
        assertEquals("3", item.get("item_pid"));
        assertEquals("30", item.get("target_time"));
        assertTrue(Constants.item_rowids.contains(item.get("rowid").toString()));

        // The intent the editor started is reused here to build the home screen it opens.
        Intent home = startedAfter(edit, NowDoingActivity.class);
        assertNotNull(home);
        NowDoingActivity nowDoing = show(Robolectric.buildActivity(NowDoingActivity.class, home).setup());
        idleFor(100);
        assertTrue(TestSupport.shows(row(nowDoing, 0), "跑步"));
    }

    @Test
    public void aSensitiveNameIsRefusedAndNotStored() throws Exception {
        // Built without a tag_id extra, so no template is set.
        ItemEditActivity edit = Robolectric.buildActivity(ItemEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.editTextSearch)).setText("赌博打卡");
        edit.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor(() -> TestSupport.shows(edit.getWindow().getDecorView(), "您的事项名含有敏感词！"));
        assertFalse(edit.isFinishing());
        assertTrue(rows(SQLiteData.ItemData()).isEmpty());
    }

    @Test
    public void aSwipeOpensTheFullScreenTimerButUnder30sNothingIsStored() throws Exception {
        // One item with a 30 minute target and sort 1, so it becomes the first row.
        db().insert(TestSupport.row("name", "阅读", "target_time", 30, "sort", 1), SQLiteData.ItemData());
        // a returning user, who has seen the slide hint
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putBoolean("showed_left_slide_iv", true).apply();
        NowDoingActivity home = show(Robolectric.buildActivity(NowDoingActivity.class).setup());
        idleFor(100);
        // Opening the swipe row starts a timing; after 3.5 s of drawn frames, TimingActivity has
        // been started with the item as its data extra.
        row(home, 0).open();
        idleFor(3500);
        Intent timing = startedAfter(home, TimingActivity.class);
        assertNotNull(timing);
        assertEquals("阅读", ((Item) timing.getParcelableExtra("data")).name);

        // Closing the row stops the timing well under the 30 s minimum, so the home screen warns
        // with warning_note_stop2 and stores neither a note nor the item's rowid.
        row(home, 0).close();
        idleFor(1000);
        assertTrue(TestSupport.shows(home.getWindow().getDecorView(), home.getString(R.string.warning_note_stop2)));
        assertTrue(rows(SQLiteData.NoteData()).isEmpty());
        assertTrue(Constants.item_rowids.isEmpty());
    }

    @Test
    public void aTimingLeftPastItsTargetIsStoredCappedWithItsVoiceMemoAndReachesTheFirstLevel() throws Exception {
        // With a 1 minute target, the running timing is capped at its start plus 60 s.
        db().insert(TestSupport.row("name", "阅读", "target_time", 1, "sort", 1), SQLiteData.ItemData());
        // The controller is set up before the notes below are inserted and is only given focus,
        // through show, afterwards.
        ActivityController<NowDoingActivity> controller = Robolectric.buildActivity(NowDoingActivity.class).setup();
        // an hour already spent on the item, and a timing of its 1 min target left running 65 s ago
        long now = System.currentTimeMillis() / 1000;
        // The finished note spans 3600 s and is the first note row. The unfinished one, with
        // end_time 0, is the second, with rowid 2.
        db().insert(TestSupport.row("item_rowid", 1, "start_time", now - 7200, "end_time", now - 3600), SQLiteData.NoteData());
        db().insert(TestSupport.row("item_rowid", 1, "start_time", now - 65, "end_time", 0), SQLiteData.NoteData());
        NowDoingActivity home = show(controller);
        idleFor(100);
        // the unfinished timing shows in the popup; back closes it, a swipe resumes it, and the
        // records screen's stop (NoteStopRunnable) ends it
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(1000);
        row(home, 0).open();
        idleFor(300);
        // a voice memo recorded meanwhile in the full-screen timer
        File pcm = new File(OneTimerApplication.audioPath, "memo.pcm");
        pcm.getParentFile().mkdirs();
        Files.write(pcm.toPath(), new byte[32000]);
        db().insert(TestSupport.row("item_rowid", 1, "note_rowid", 0, "name", "memo", "duration", 3), SQLiteData.RecordData());
        // The stop broadcast names the item by its rowid as a string extra.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("action_stop_note_timing").putExtra("rowid", "1"));
        // Waits for the second note's waveform, the server's part of the stop, before reading the
        // other columns.
        TestSupport.waitFor(() -> rows(SQLiteData.NoteData()).get(1).get("waveform") != null);

        Map<String, Object> note = rows(SQLiteData.NoteData()).get(1);
        // Capped at the target: the timing began at now - 65 and the 1 minute target is 60 s, so
        // end_time is now - 5 rather than now.
        assertEquals(String.valueOf(now - 65 + 60), note.get("end_time"));
        assertEquals("1", note.get("achievement"));
        // the memo is bound to the note and converted to its MP3, whose waveform the server made
        assertEquals("2", rows(SQLiteData.RecordData()).get(0).get("note_rowid"));
        assertEquals("3", note.get("duration"));
        assertTrue(new File(note.get("audio").toString()).length() > 0);
        // A cups value of 1 and a started AchievementActivity mark the first level.
        assertEquals("1", rows(SQLiteData.ItemData()).get(0).get("cups"));
        assertTrue(Constants.item_rowids.contains("1"));
        assertNotNull(startedAfter(home, AchievementActivity.class));
    }

    @Test
    public void aRestoredTimingLeftPastItsTargetEndsCappedAtTheTarget() {
        db().insert(TestSupport.row("name", "阅读", "target_time", 30, "sort", 1), SQLiteData.ItemData());
        // Two hours before now, far past the 30 minute target.
        long start = System.currentTimeMillis() / 1000 - 7200;
        db().insert(TestSupport.row("item_rowid", 1, "start_time", start, "end_time", 0), SQLiteData.NoteData());
        show(Robolectric.buildActivity(NowDoingActivity.class).setup());
        idleFor(100);
        // the restore popup's end timing
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_two).performClick();
        // 30 minutes are 1800 s, so the note ends at start + 1800, not at the current time.
        assertEquals(String.valueOf(start + 1800), rows(SQLiteData.NoteData()).get(0).get("end_time"));
    }

    @Test
    public void aTrackTimedFromItsRecordsScreenKeepsTheDevicesFixesAsItsTrace() {
        // pt_type 2 together with pt_on 1 makes this item record a track.
        db().insert(TestSupport.row("name", "骑行", "target_time", 30, "sort", 1, "pt_type", 2, "pt_on", 1), SQLiteData.ItemData());
        // the record of a timing left running, which the home screen restores
        db().insert(TestSupport.row("item_rowid", 1, "start_time", System.currentTimeMillis() / 1000 - 65, "end_time", 0), SQLiteData.NoteData());
        NowDoingActivity home = show(Robolectric.buildActivity(NowDoingActivity.class).setup());
        idleFor(100);
        // the records screen's start (ItemNoteActivity.startTimingItem), the service's fix, the records screen's stop
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("action_start_note_timing").putExtra("rowid", "1"));
        // One 16 ms step lets the start be handled before the started service is checked.
        idleFor(16);
        assertEquals(LocationService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        // The fix arrives directly as an action_location_updates broadcast, so the service itself
        // never runs in this test.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("action_location_updates").putExtra("lat", 31.24).putExtra("lng", 121.49));
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("action_stop_note_timing").putExtra("rowid", "1"));
        idleFor(16);
        // The trace stores the fix as JSON, with lng before lat.
        assertEquals("[{\"lng\":121.49,\"lat\":31.24}]", rows(SQLiteData.TraceData()).get(0).get("data"));
    }

    @Test
    public void aTemplatePickedFromTheListOpensTheEditorWithItsTag() {
        // Clicking position 2 of the template list starts the editor with tag_id 3.
        ItemAddActivity add = Robolectric.buildActivity(ItemAddActivity.class).setup().get();
        ListView templates = add.findViewById(R.id.listview);
        templates.performItemClick(null, 2, templates.getAdapter().getItemId(2));
        Intent edit = startedAfter(add, ItemEditActivity.class);
        assertEquals("3", edit.getStringExtra("tag_id"));
    }

    @Test
    public void theHomeScreenRegistersTheClientAndOffersANewerVersion() throws Exception {
        // This version is set for this test only and is the one the home screen should offer;
        // finally clears it so later tests see none.
        System.setProperty("onetimer.version", "9.0");
        try {
            NowDoingActivity home = show(Robolectric.buildActivity(NowDoingActivity.class).setup());
            // Registration has finished once device_info holds a non-empty client_id.
            TestSupport.waitFor(() -> !home.getSharedPreferences("device_info", 0).getString("client_id", "").isEmpty());
            // peek waits without consuming the intent, so startedAfter can still find the update
            // screen.
            TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            Intent update = startedAfter(home, InteractiveActivity.class);
            assertEquals(6, update.getIntExtra("act", 0));
        } finally {
            System.clearProperty("onetimer.version");
        }
    }

    @Test
    public void theItemMenuOpensTheRecordsTheSettingsAndForAGuestTheSignIn() {
        db().insert(TestSupport.row("name", "阅读", "target_time", 30, "sort", 1), SQLiteData.ItemData());
        NowDoingActivity home = show(Robolectric.buildActivity(NowDoingActivity.class).setup());
        idleFor(100);
        // screens and options are paired by index: each menu option should start the screen at the
        // same index.
        Class<?>[] screens = {ItemNoteActivity.class, ItemSettingActivity.class, LoginChoseActivity.class};
        int[] options = {R.id.tv_one7, R.id.tv_one9, R.id.tv_one11};
        for (int i = 0; i < options.length; i++) {
            // The menu is reopened on each pass, so the latest popup window is always the one just
            // opened.
            row(home, 0).findViewById(R.id.rl_item).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(options[i]).performClick();
            Intent next = startedAfter(home, screens[i]);
            // The screen's simple name labels the assertion if it fails.
            assertNotNull(screens[i].getSimpleName(), next);
        }
    }

    @Test
    public void theFullScreenTimerShowsTheRunningTimeAndRecordsAVoiceMemo() throws Exception {
        // Recording needs the microphone and storage permissions granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a microphone that delivers its silence at the pace of a real one
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Sleeps 1000 ms per 32000 bytes, so a 3200-byte read takes 100 ms and the
                    // recording's length follows wall time.
                    Thread.sleep(sizeInBytes * 1000L / 32000);
                } catch (InterruptedException ex) {
                    // Sets the interrupt flag again so the recording thread can still see it.
                    Thread.currentThread().interrupt();
                }
                // Reports the whole buffer as read and leaves its bytes as they were.
                return sizeInBytes;
            }
        });
        db().insert(TestSupport.row("name", "阅读", "target_time", 30, "sort", 1), SQLiteData.ItemData());
        // The item passed to TimingActivity matches the row just inserted, rowid 1.
        Item item = new Item();
        item.rowid = "1";
        item.name = "阅读";
        item.target_time = "30";
        TimingActivity timing = show(Robolectric.buildActivity(TimingActivity.class, new Intent()
                .putExtra("data", item).putExtra("start_time", System.currentTimeMillis() / 1000 - 75)).setup());
        // the running time since the start it was given
        TextView elapsed = timing.findViewById(R.id.entry_full_screen_hint_view);
        // Waits for an mm:ss text. For example, 01:15 gives 60 + 15 = 75, the least the 75 s head
        // start allows.
        TestSupport.waitFor(() -> elapsed.getText().toString().matches("\\d\\d:\\d\\d"));
        String[] clock = elapsed.getText().toString().split(":");
        assertTrue(Integer.parseInt(clock[0]) * 60 + Integer.parseInt(clock[1]) >= 75);

        View record = timing.findViewById(R.id.entry_full_screen_record_button);
        record.performClick();
        File audio = new File(OneTimerApplication.audioPath);
        // Recording has begun once the audio folder holds a non-empty file.
        TestSupport.waitFor(() -> audio.listFiles().length > 0 && audio.listFiles()[0].length() > 0);
        // Runs 4 s of drawn frames between start and stop, so the stored duration is 4.
        idleFor(4000);
        record.performClick();

        Map<String, Object> memo = rows(SQLiteData.RecordData()).get(0);
        assertEquals("1", memo.get("item_rowid"));
        assertEquals("4", memo.get("duration"));
        // The PCM file takes its name from the record's name column and lives inside audioPath.
        assertTrue(new File(OneTimerApplication.audioPath + memo.get("name") + ".pcm").length() > 0);
        assertEquals(View.VISIBLE, timing.findViewById(R.id.entry_full_screen_re_record_view).getVisibility());
    }
}
