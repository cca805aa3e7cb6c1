/*
 * Robolectric tests drive the record screens against a local test server started for each test,
 * checking the server's stored notes, the app's SQLite rows and the views. Setup starts the
 * server, resets the shared image loader, refreshes the session of user 41 and stores note 900 on
 * the server; the editor helper hands the app a record for that same note. Teardown stops the
 * server, logs out and clears the static TempNoteContent map so no state leaks into the next test.
 * Effects that reach the server are polled with TestSupport.waitFor instead of asserted at once,
 * while main-thread work is flushed by idling the main looper.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.ItemNote;
import com.zalnera.onetimer.model.NotePhoto;
import com.zalnera.onetimer.model.TempNoteContent;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Server;
import server.Store;

/** Records and photos (J7, J8): the record list, note editing, photos, tries and publishing. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private Server server;
    private Store.User user;
    /**
     * The server-side record 900 that every editor() record points to; tests assert on its
     * content, isOpen and photos after the app has uploaded.
     */
    private Store.Note note;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        // An earlier test's home screen may have set the loader up with its own (stretching) options.
        if (ImageLoader.getInstance().isInited()) {
            // Destroying first lets the init below take effect with the default configuration;
            // Universal Image Loader ignores init on an instance that is already initialised.
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        user = TestSupport.user(server, 41);
        user.nickname = "小林";
        // The session is refreshed after each change to user, here and in the later tests, so the
        // server works with the changed fields.
        TestSupport.refreshSession(server, user);
        // A record the server holds already (as note_upload leaves it), not yet published.
        note = new Store.Note();
        // The nid, uid and times match the ItemNote built in editor() (900, user 41, 1800 seconds
        // apart), so an edit on the device lands on this stored note.
        note.nid = 900;
        note.uid = 41;
        note.startTime = 1700000000;
        note.endTime = 1700001800;
        server.store().notes.put(900, note);
    }

    @After
    public void stop() {
        server.stop();
        User.getCurrentUser().logout();
        TempNoteContent.tempNoteContent.clear();
    }

    /**
     * Builds an ItemNote mirroring note 900, closed and non-interactive, and opens the editor on
     * it with type 1; postTime "0" marks a record not yet posted, whose done button leads on to
     * PublicNoteActivity, while a nonzero time such as "1700002000" marks a posted one saved
     * directly.
     */
    private ItemNoteEditActivity editor(String postTime) {
        ItemNote record = new ItemNote();
        record.nid = "900";
        record.start_time = "1700000000";
        record.end_time = "1700001800";
        record.post_time = postTime;
        record.is_open = "0";
        record.can_interact = "0";
        Intent intent = new Intent(context, ItemNoteEditActivity.class).putExtra("type", 1).putExtra("data", record);
        return Robolectric.buildActivity(ItemNoteEditActivity.class, intent).setup().get();
    }

    /**
     * Takes the intent the from screen started last, checks that it targets screen and launches
     * screen with that same intent so its extras carry over; it throws if no activity was started.
     */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** An item of the user, on the server and in SQLite, and its records screen. */
    private ItemNoteActivity records() {
        // Item 300 exists both on the server (owned by user 41) and as a local row; the row's
        // SQLite rowid, read back with lastId right after the insert, becomes item.rowid, which
        // the timing broadcasts and note rows use to refer to the item.
        Store.Item onServer = new Store.Item();
        onServer.id = 300;
        onServer.owner = 41;
        server.store().items.put(300, onServer);
        Item item = new Item();
        item.item_id = "300";
        item.name = "读书";
        item.target_time = "30";
        Map<String, Object> row = new HashMap<>();
        row.put("item_id", "300");
        row.put("name", "读书");
        DBSqliteManager.getCurrentSqlite(context).insert(row, SQLiteData.ItemData());
        item.rowid = DBSqliteManager.getCurrentSqlite(context).lastId(SQLiteData.ItemData());
        return Robolectric.buildActivity(ItemNoteActivity.class, new Intent(context, ItemNoteActivity.class).putExtra("data", item)).setup().get();
    }

    @Test
    public void aFinishedTimingIsListedAndUploaded() throws Exception {
        ItemNoteActivity records = records();
        // NowDoingActivity ends a timing: it closes the record's row, then says so.
        Map<String, Object> row = new HashMap<>();
        row.put("item_id", "300");
        row.put("item_rowid", records.item.rowid);
        row.put("start_time", 1700000000);
        row.put("end_time", 1700001800);
        row.put("content", "第一章");
        DBSqliteManager.getCurrentSqlite(context).insert(row, SQLiteData.NoteData());
        // The new note row's rowid; the upload is expected to arrive on the server as that note's
        // cid.
        String rowid = DBSqliteManager.getCurrentSqlite(context).lastId(SQLiteData.NoteData());
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_save_note_endtime"));
        // Waits until the server holds a note for item 300 whose cid is the local rowid, then
        // until the list's first entry carries the nid the server assigned, so the list learns the
        // server id after the upload.
        TestSupport.waitFor(() -> server.store().notes.values().stream().anyMatch(n -> n.itemId == 300 && rowid.equals(n.cid)));
        assertEquals(1, records.noteAdapter.getCount());
        Store.Note uploaded = server.store().notes.values().stream().filter(n -> n.itemId == 300).findFirst().get();
        TestSupport.waitFor(() -> String.valueOf(uploaded.nid).equals(records.noteList.get(0).nid));
        assertEquals("第一章", uploaded.content);
        assertEquals(1700001800, uploaded.endTime);
    }

    @Test
    public void theTimerButtonStartsAndStopsTheItemsTiming() throws Exception {
        ItemNoteActivity records = records();
        // Collects each received action with its rowid extra, in arrival order, so the final
        // assert checks both the order and the item each broadcast names.
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("action_start_note_timing");
        filter.addAction("action_stop_note_timing");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent.getAction() + " " + intent.getStringExtra("rowid"));
            }
        }, filter);
        records.timerButton.performClick();
        // LocalBroadcastManager delivers through the main looper, so it must be idled before the
        // receiver has heard anything; the visibility checks show the timer button and progress
        // bar swapping places.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, records.progressTextBar.getVisibility());
        records.progressTextBar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, records.timerButton.getVisibility());
        assertEquals(List.of("action_start_note_timing " + records.item.rowid, "action_stop_note_timing " + records.item.rowid), heard);
    }

    @Test
    public void editingAPostedRecordsTextSavesItThroughNoteEdit() throws Exception {
        // A posted record: the done button saves the edited text to note 900 directly, and isOpen
        // stays 0 as the record sent it.
        ItemNoteEditActivity edit = editor("1700002000");
        ((EditText) edit.findViewById(R.id.noteContent)).setText("读完第三章");
        edit.findViewById(R.id.nav_doneTextView).performClick();
        TestSupport.waitFor(() -> "读完第三章".equals(note.content));
        assertEquals(0, note.isOpen);
    }

    @Test
    public void aGuestsEditedRecordIsStoredAndShownOnTheRecordsScreen() throws Exception {
        // Logged out first, so the records screen runs as a guest and the edit is expected to stay
        // on the device.
        User.getCurrentUser().logout();
        ItemNoteActivity records = records();
        DBSqliteManager.getCurrentSqlite(context).insert(TestSupport.row("item_rowid", records.item.rowid,
                "start_time", 1700000000, "end_time", 1700001800, "content", "第一章"), SQLiteData.NoteData());
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_save_note_endtime"));
        // Idling delivers the broadcast so the adapter holds the new row before its view is built
        // and tapped.
        shadowOf(Looper.getMainLooper()).idle();
        records.noteAdapter.getView(0, null, new ListView(records)).performClick();
        ItemNoteEditActivity edit = next(records, ItemNoteEditActivity.class);
        ((EditText) edit.findViewById(R.id.noteContent)).setText("读完第一章");
        edit.findViewById(R.id.nav_doneTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor finishes on done, and a freshly built row view of the records list shows the
        // new text, with no server involved.
        assertTrue(edit.isFinishing());
        assertTrue(TestSupport.shows(records.noteAdapter.getView(0, null, new ListView(records)), "读完第一章"));
    }

    @Test
    public void aPickedPhotoIsUploadedWhenTheRecordIsPublishedPrivately() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItemNoteEditActivity edit = editor("0");
        // Idling runs any work the editor posted during setup before the add-photo button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.notePhoto_add).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(ChosePhotoActivity.class.getName(), picker.getComponent().getClassName());
        // The picker hands its picks back through Constants.tempNotePhotoList.
        File png = TestSupport.png(new File(context.getCacheDir(), "pick.png"), 40, 30);
        NotePhoto photo = new NotePhoto();
        photo.thumb = Uri.fromFile(png).toString();
        Constants.tempNotePhotoList.add(photo);
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, null);
        assertTrue(Constants.tempNotePhotoList.isEmpty());

        // With postTime "0" the done button opens the publish screen; choosing the private option
        // and publishing uploads the photo to note 900 and closes the screen while the note stays
        // closed.
        edit.findViewById(R.id.nav_doneTextView).performClick();
        PublicNoteActivity publish = next(edit, PublicNoteActivity.class);
        publish.findViewById(R.id.privateOption).performClick();
        publish.findViewById(R.id.publishButton).performClick();
        TestSupport.waitFor(() -> note.photos.size() == 1);
        assertTrue(publish.isFinishing());
        assertEquals(0, note.isOpen);
    }

    @Test
    public void changingTheDurationUsesATryAndIsGatedForANonVipWithoutTries() throws Exception {
        // With 5 tries left, tapping the duration field opens the hint screen with type 1 and the
        // duration wheel; confirming the wheel spends one try, 5 becoming 4 on the server.
        user.remainCount = 5;
        TestSupport.refreshSession(server, user);
        ItemNoteEditActivity edit = editor("0");
        edit.findViewById(R.id.edit_inputTimeTv).performClick();
        // Every fifth try shows the hint.
        assertEquals(1, next(edit, HintCountActivity.class).getIntent().getIntExtra("type", 0));
        PopupWindow wheel = shadowOf(context).getLatestPopupWindow();
        wheel.getContentView().findViewById(R.id.duration_ok).performClick();
        TestSupport.waitFor(() -> user.remainCount == 4);

        user.remainCount = 0;
        TestSupport.refreshSession(server, user);
        // With no tries left a fresh editor sends the user to buy VIP instead, and the latest
        // popup is still the old wheel, so no new wheel was shown.
        edit = editor("0");
        edit.findViewById(R.id.edit_inputTimeTv).performClick();
        Intent buy = shadowOf(edit).getNextStartedActivity();
        assertEquals(InteractiveActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("buyvip", buy.getStringExtra("type"));
        assertEquals(wheel, shadowOf(context).getLatestPopupWindow());

        // A VIP (set among the tests only) changes it without tries.
        user.vipUntil = "2999-12-31";
        TestSupport.refreshSession(server, user);
        // Idling lets the screen take in the refreshed session before the tap; a VIP then starts
        // no activity and gets a new wheel.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.edit_inputTimeTv).performClick();
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertTrue(shadowOf(context).getLatestPopupWindow() != wheel);
    }

    @Test
    public void publishingTooSoonAfterAPublicPostIsForcedPrivate() throws Exception {
        // A public post made just now by the same user, with postTime in seconds as the server
        // keeps it.
        Store.Note earlier = new Store.Note();
        earlier.nid = 901;
        earlier.uid = 41;
        earlier.isOpen = 1;
        earlier.postTime = System.currentTimeMillis() / 1000;
        server.store().notes.put(901, earlier);
        TempNoteContent pending = new TempNoteContent();
        pending.setNid("900");
        // The publish screen finds the pending content through its nid extra, "900", in the static
        // map that stop() clears.
        TempNoteContent.tempNoteContent.put("900", pending);
        Intent intent = new Intent(context, PublicNoteActivity.class).putExtra("nid", "900");
        PublicNoteActivity publish = Robolectric.buildActivity(PublicNoteActivity.class, intent).setup().get();
        publish.findViewById(R.id.publicOption).performClick();
        assertEquals("1", pending.getIs_open());
        // After publishing, the pending content is switched back to "0", the button shows the
        // not-public text and the screen stays open, while the server note stays closed.
        publish.findViewById(R.id.publishButton).performClick();
        TestSupport.waitFor(() -> "0".equals(pending.getIs_open()));
        assertEquals(context.getString(R.string.Not_Public_Note_Text), ((Button) publish.findViewById(R.id.publishButton)).getText().toString());
        assertFalse(publish.isFinishing());
        assertEquals(0, note.isOpen);
    }

    /** The viewer's save item writes the shown photo into the album (MediaStore) and has it scanned. */
    @Test
    public void theShownPhotoIsSavedToTheAlbum() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = TestSupport.png(new File(context.getCacheDir(), "shown.png"), 40, 30);
        NotePhoto photo = new NotePhoto();
        // The viewer shows the single photo whose full image and thumbnail are the same file URI.
        photo.photo = photo.thumb = Uri.fromFile(png).toString();
        ArrayList<NotePhoto> photos = new ArrayList<>(List.of(photo));
        Intent intent = new Intent(context, FullPhotoActivity.class).putExtra("position", 0).putParcelableArrayListExtra("data", photos);
        FullPhotoActivity full = Robolectric.buildActivity(FullPhotoActivity.class, intent).setup().get();
        ShadowContentResolver album = shadowOf(full.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The stream is registered under id 1, the URI the shadow resolver returns for its first
        // insert, so the bytes the app writes for the new album entry end up in saved.
        album.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);

        full.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The save option is found by its text in the dialog's view tree, since the dialog is
        // built at runtime.
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> save = new ArrayList<>();
        dialog.findViewsWithText(save, "保存到手机相册", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        TestSupport.waitFor(() -> saved.size() > 0);
        // The insert targets the DCIM folder, the written bytes decode to the 40-pixel-wide source
        // image, and the last broadcast asks the media scanner to scan the file.
        assertEquals(Environment.DIRECTORY_DCIM, album.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals(40, BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).getWidth());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1).getAction());
    }

    /** The picker lists the album's photos; a tapped one, confirmed, is handed back to the note. */
    @Test
    public void aPhotoTappedInThePickerIsHandedBackToTheNote() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file sits in a folder named album, which the picker is expected to show as the
        // album's name.
        File png = TestSupport.png(new File(context.getCacheDir(), "album/beach.png"), 40, 30);
        TestSupport.albumHolds(png);
        ChosePhotoActivity picker = Robolectric.buildActivity(ChosePhotoActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.photo_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("album", ((TextView) picker.findViewById(R.id.album_name)).getText().toString());
        // Tapping the first cell and confirming returns RESULT_OK and hands back a content URI
        // under the MediaStore images table, not the file path.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42", Constants.tempNotePhotoList.get(0).thumb);
        // The list is static, so it is emptied here to keep this pick out of later tests.
        Constants.tempNotePhotoList.clear();
    }

    /** A device's MediaStore has no "isprivate" column; the picker still lists the album's photo. */
    @Test
    public void thePickerListsThePhotosOfAnAlbumWithoutThePrivateColumn() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = TestSupport.png(new File(context.getCacheDir(), "album/beach.png"), 40, 30);
        TestSupport.albumHolds(png, false);
        ChosePhotoActivity picker = Robolectric.buildActivity(ChosePhotoActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.photo_grid);
        // The picker is expected to list the same single photo and album name as when the column
        // exists.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("album", ((TextView) picker.findViewById(R.id.album_name)).getText().toString());
    }
}
