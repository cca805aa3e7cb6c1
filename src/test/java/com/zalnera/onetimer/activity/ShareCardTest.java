/*
 * Drives the share card screen under Robolectric against the local test server. Each test seeds
 * today's timed items straight into SQLite, builds the screen with share type 0, and checks the
 * listed text, the cover list, the photo crop path and the share bitmap. The @Before and @After
 * pair starts and stops the server, the image loader and the static share switch, so every test
 * starts with sharing on. Dialogs and the results of started screens are driven by hand through
 * the Robolectric shadows.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.FilePathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import server.Server;

/** J17: the share card of today's timed items, its cover or photo, the items on it, and its share. */
@RunWith(RobolectricTestRunner.class)
public class ShareCardTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private Server server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        // The image loader is a process-wide singleton; destroying it after each test lets the
        // next test initialise it again.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        DBSqliteManager.updateCurrentSqlite();
        // Constants.share is static and outlives the test: it is set to 1 here so the share
        // buttons show, and reset in stop because one test flips it to 0 midway.
        Constants.share = 1;
    }

    @After
    public void stop() {
        server.stop();
        ImageLoader.getInstance().destroy();
        Constants.share = 0;
    }

    /** An item timed today for minutes, as its records leave it in SQLite. */
    private void timedToday(String name, int minutes) {
        DBSqliteManager db = DBSqliteManager.getCurrentSqlite(context);
        Map<String, Object> item = new HashMap<>();
        item.put("name", name);
        db.insert(item, SQLiteData.ItemData());
        long now = System.currentTimeMillis() / 1000;
        // Puts the record 60 seconds past the last UTC midnight so it falls inside today: with now
        // = 1700000000, now % 86400 = 80000, start = 1699920060, and 30 minutes ends at
        // 1699921860.
        long start = now - now % 86400 + 60;
        Map<String, Object> note = new HashMap<>();
        // The note links to its item by the rowid just inserted, so the item insert must come
        // first.
        note.put("item_rowid", db.lastId(SQLiteData.ItemData()));
        note.put("start_time", start);
        note.put("end_time", start + minutes * 60);
        db.insert(note, SQLiteData.NoteData());
    }

    private ShareCardActivity card() {
        // Type 0 is the value the home screen's share button sends, as the last test checks.
        return Robolectric.buildActivity(ShareCardActivity.class, new Intent(context, ShareCardActivity.class).putExtra("type", 0)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int barColor(Activity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.color_bar).getBackground()).getColor();
    }

    /** Taps the item of the dialog on screen that shows label. */
    private static void chooseInDialog(String label) {
        // Idling first lets the dialog opened by the previous click show; the first matching view
        // is tapped, and get(0) throws if no view shows the label.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todaysCardListsTheTimedItemsOnTheChosenCover() throws Exception {
        timedToday("读书", 30);
        timedToday("跑步", 90);
        ShareCardActivity card = card();
        // Items follow insertion order, one per line, with minutes shown as hours: 30 gives 0.5
        // and 90 gives 1.5.
        assertEquals("读书 0.5小时\n跑步 1.5小时", text(card, R.id.content_text));
        assertEquals(View.VISIBLE, card.findViewById(R.id.shareAction).getVisibility());
        // poster_covers answers three one-colour covers; the first is the poster, and the colour
        // bar takes the poster's corner colour.
        TestSupport.waitFor(() -> barColor(card) == 0xFF5B8DEF);
        RecyclerView covers = card.findViewById(R.id.poster_list);
        assertEquals(3, covers.getAdapter().getItemCount());
        // Tapping the second cover makes it the poster, so the bar takes that cover's colour and
        // the selected mark moves from position 0 to position 1.
        covers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.poster_cover_image).performClick();
        TestSupport.waitFor(() -> barColor(card) == 0xFFF2994A);
        assertEquals(View.VISIBLE, covers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selected_mark).getVisibility());
        assertEquals(View.GONE, covers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selected_mark).getVisibility());
    }

    @Test
    public void pickingItemsChangesTheCard() {
        timedToday("读书", 30);
        timedToday("跑步", 90);
        ShareCardActivity card = card();
        // A long press on the list opens the item chooser for a result with request code 5; that
        // intent is then built into a real ChoseShareActivity.
        card.findViewById(R.id.list_layout).performLongClick();
        ShadowActivity.IntentForResult chooser = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(5, chooser.requestCode);
        ChoseShareActivity chose = Robolectric.buildActivity(ChoseShareActivity.class, chooser.intent).setup().get();
        ListView list = chose.findViewById(R.id.share_list_view);
        // Tapping the first row unticks the first item, so after the confirm button the result
        // leaves only the second item on the card.
        list.performItemClick(list.getChildAt(0), 0, 0);
        chose.findViewById(R.id.frag_hidden_btn).performClick();
        Intent result = shadowOf(chose).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chose).getResultCode());
        // The result is delivered by hand, as Robolectric does not carry it from one built
        // activity to another.
        shadowOf(card).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        assertEquals("跑步 1.5小时", text(card, R.id.content_text));
    }

    /** Writes a picture of the media store (to its file: closing the store's own stream fails on the JVM). */
    private void write(Uri picture, Bitmap bitmap) throws Exception {
        File file = new File(FilePathUtils.getFilePath(context, picture));
        // The media store path may point into a folder that does not exist yet in the test's file
        // system.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aGalleryPhotoIsCroppedOntoThePoster() throws Exception {
        // Granted before the screen is built, so the photo pick path can read and write external
        // storage.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShareCardActivity card = card();
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // A photo of the gallery (the media store), which the crop gets and writes back cropped.
        Uri picked = ComMethod.createImageUri(context);
        // The picked picture has to exist before the gallery result comes back, because the card
        // hands that Uri on to the crop.
        write(picked, photo);
        card.findViewById(R.id.photo_pick_layout).performClick();
        chooseInDialog(card.getString(R.string.dialog_getpic));
        ShadowActivity.IntentForResult gallery = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(card).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop writes into the Uri given as EXTRA_OUTPUT; the test writes the red square there
        // itself before returning the crop result.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(cropped, photo);
        shadowOf(card).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // A plain red photo turns the colour bar opaque red, showing that the cropped file became
        // the poster.
        assertEquals(0xFFFF0000, barColor(card));
    }

    @Test
    public void sharingMakesTheCardBitmapForWeChat() throws Exception {
        timedToday("读书", 30);
        ShareCardActivity card = card();
        card.findViewById(R.id.shareAction).performClick();
        chooseInDialog(card.getString(R.string.photo_saved_album));
        // shareBitmap is private, so it is read by reflection; its width matching the scroll view
        // shows the bitmap is drawn from the card's scroll view.
        Field field = ShareCardActivity.class.getDeclaredField("shareBitmap");
        field.setAccessible(true);
        Bitmap bitmap = (Bitmap) field.get(card);
        assertNotNull(bitmap);
        assertEquals(card.findViewById(R.id.cardScrollView).getWidth(), bitmap.getWidth());
    }

    @Test
    public void withNothingTimedTodayThereIsNothingToShare() {
        ShareCardActivity card = card();
        // With no record today the card shows its fixed empty message, the long press starts no
        // chooser and the share button opens no dialog.
        assertEquals("好羞愧，今天还没做任何事情呢", text(card, R.id.content_text));
        card.findViewById(R.id.list_layout).performLongClick();
        assertNull(shadowOf(card).getNextStartedActivity());
        card.findViewById(R.id.shareAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theHomeScreenSharesTodayWhileAppConfigSaysShare() {
        timedToday("读书", 30);
        NowDoingActivity home = Robolectric.buildActivity(NowDoingActivity.class).setup().get();
        home.findViewById(R.id.iv_share).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareCardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("type", -1));
        // The switch is read when a screen is created, so only the screens built after this line
        // hide their share buttons.
        Constants.share = 0;
        assertEquals(View.GONE, Robolectric.buildActivity(NowDoingActivity.class).setup().get().findViewById(R.id.iv_share).getVisibility());
        assertEquals(View.GONE, card().findViewById(R.id.shareAction).getVisibility());
    }
}
