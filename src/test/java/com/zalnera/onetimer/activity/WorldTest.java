/*
 * Exercises the world feed and the screens reached from it under Robolectric. Before each screen
 * is built, publish writes the notes straight into the local server's store. Each test starts a
 * fresh server, signs user 401 in and copies that user's profile onto the User singleton, which is
 * where the feed reads it; user 402 writes most of the notes. Screen state is read through the
 * activities' fields (noteAdapter, worldNotes, stickyNotes and others), and server answers are
 * awaited with TestSupport.waitFor. Teardown logs out and sets Constants.share back to 0, because
 * both outlive a test and one test changes the share switch.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Server;
import server.Store;

/**
 * J13 and J14: the world feed (its tabs, tags and stickies, the follow banner, the review tools),
 * what a note's row does, a tag's page, a note's detail and a user's page, against notes published
 * on the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {
    private Server server;
    private Store.User me, other;
    /**
     * Seconds since the epoch, fixed once per test so post times and like times share one clock.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        me = user(401, "阿明", "M");
        other = user(402, "小红", "F");
        TestSupport.signIn(server, me);
        // The singleton gets the store user's nickname, gender, age group and type;
        // anIncompleteProfileIsAskedForBeforeTheFeed later overwrites the gender to trip the
        // profile gate.
        User user = User.getCurrentUser();
        user.nickname = me.nickname;
        user.gender = me.gender;
        user.age_group = me.ageGroup;
        user.utype = me.utype;
        // The home screen (NowDoingActivity) sets the image loader up before the world screens open.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    @After
    public void stop() {
        server.stop();
        User.getCurrentUser().logout();
        // Only sharingANoteFollowsTheAppConfigSwitch sets this, but the value is static and would
        // carry into later tests.
        Constants.share = 0;
    }

    /**
     * Every user made here gets the age group 90后 besides the given nickname and gender.
     */
    private Store.User user(int id, String nickname, String gender) {
        Store.User u = TestSupport.user(server, id);
        u.nickname = nickname;
        u.gender = gender;
        u.ageGroup = "90后";
        return u;
    }

    /** A public note of author under tag, posted minutesAgo minutes ago. */
    private Store.Note publish(int nid, Store.User author, String tag, String content, int minutesAgo) {
        // Each note gets its own item with the same id, and the item's name is the tag its row
        // shows.
        Store.Item item = new Store.Item();
        item.id = nid;
        item.owner = item.uid = author.id;
        item.name = tag;
        server.store().items.put(item.id, item);
        Store.Note note = new Store.Note();
        note.nid = nid;
        note.uid = author.id;
        note.itemId = item.id;
        // isOpen 1 makes the note public; a note set to 0 stays off the feed, as note 803 shows.
        note.isOpen = 1;
        note.content = content;
        // For example, minutesAgo 120 puts postTime 7200 seconds before now, and the note spans
        // the 1800 seconds that end at its post time.
        note.postTime = now - minutesAgo * 60L;
        note.startTime = note.postTime - 1800;
        note.endTime = note.postTime;
        server.store().notes.put(nid, note);
        return note;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void theFeedListsPublicNotesNewestFirstAndALikeCountsOnTheServer() throws Exception {
        publish(801, other, "跑步", "早上五公里", 120);
        publish(802, other, "读书", "读完一章", 1);
        // Setting isOpen after publish still counts, because the store's map holds this same Note
        // object.
        publish(803, other, "读书", "只给自己看", 0).isOpen = 0;
        ForceWorldActivity feed = Robolectric.buildActivity(ForceWorldActivity.class).setup().get();
        // Only the two public notes are counted.
        TestSupport.waitFor(() -> feed.noteAdapter.getCount() == 2);
        // Row 0 is the newest: note 802, posted a minute ago, comes before 801, posted two hours
        // ago.
        View row = feed.noteAdapter.getView(0, null, feed.mainList);
        assertEquals("读完一章", text(row, R.id.content_view).getText().toString());
        assertEquals("#读书", text(row, R.id.tag_view).getText().toString());
        assertEquals("早上五公里", text(feed.noteAdapter.getView(1, null, feed.mainList), R.id.content_view).getText().toString());

        // The like is recorded on the server under user 401, and once the answer returns the row's
        // count reads 1人赞过.
        text(row, R.id.like_count_view).performClick();
        TestSupport.waitFor(() -> "1人赞过".equals(text(row, R.id.like_count_view).getText().toString()));
        assertTrue(server.store().getNote(802).likes.containsKey(401));
    }

    @Test
    public void theHotTabAsksForHotNotesAndMineOpensMyPage() throws Exception {
        Store.Note hot = publish(801, other, "跑步", "早上五公里", 3);
        // Three likes for 801 and none for 802, so the hot tab returns only 801.
        for (int id = 1; id <= 3; id++)
            hot.likes.put(id, now);
        publish(802, other, "读书", "读完一章", 2);
        ForceWorldActivity feed = Robolectric.buildActivity(ForceWorldActivity.class).setup().get();
        TestSupport.waitFor(() -> feed.noteAdapter.getCount() == 2);
        feed.findViewById(R.id.tab_hot).performClick();
        TestSupport.waitFor(() -> feed.noteAdapter.getCount() == 1);
        // Note ids are strings on the client, hence "801".
        assertEquals("801", feed.worldNotes.get(0).nid);
        // The mine tab opens the signed-in user's page instead of filtering the feed.
        feed.findViewById(R.id.tab_mine).performClick();
        Intent mine = shadowOf(feed).getNextStartedActivity();
        assertEquals(UserNoteActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("401", mine.getStringExtra("uid"));
    }

    @Test
    public void tappingAVoiceNotePlaysItAndTappingAgainPausesIt() throws Exception {
        Store.Note voice = publish(801, other, "跑步", "早上五公里", 3);
        // A note with audio, waveform and duration shows the audio block on its row.
        voice.audio = "801.mp3";
        voice.waveform = "801.json";
        voice.duration = "12";
        // The controller is kept so the screen can be destroyed when the test ends.
        ActivityController<ForceWorldActivity> screen = Robolectric.buildActivity(ForceWorldActivity.class).setup();
        ForceWorldActivity feed = screen.get();
        TestSupport.waitFor(() -> feed.noteAdapter.getCount() == 1);
        View row = feed.noteAdapter.getView(0, null, feed.mainList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.audio_layout).getVisibility());
        ImageView playIcon = row.findViewById(R.id.play_icon);
        // The first tap records 801 as playing and shows icon_play; a second tap on the same row
        // switches it to icon_play2.
        row.findViewById(R.id.audio_area).performClick();
        assertEquals("801", feed.noteAdapter.playingNid);
        assertEquals(R.drawable.icon_play, shadowOf(playIcon.getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.audio_area).performClick();
        assertEquals(R.drawable.icon_play2, shadowOf(playIcon.getDrawable()).getCreatedFromResId());
        screen.destroy();
    }

    @Test
    public void aNotesPlaceOpensInThePlacePopup() throws Exception {
        // The place is stored on the note as a JSON string.
        publish(801, other, "跑步", "早上五公里", 3).ptData =
                "{\"name\":\"西湖\",\"address\":\"西湖区龙井路1号\",\"city\":\"杭州\",\"lat\":\"30.25\",\"lng\":\"120.15\",\"type\":1}";
        ForceWorldActivity feed = Robolectric.buildActivity(ForceWorldActivity.class).setup().get();
        TestSupport.waitFor(() -> feed.noteAdapter.getCount() == 1);
        View row = feed.noteAdapter.getView(0, null, feed.mainList);
        // The row joins city and place name with a middle dot: 杭州 and 西湖 give 杭州 · 西湖.
        assertEquals("杭州 · 西湖", text(row, R.id.location_view).getText().toString());
        text(row, R.id.location_view).performClick();
        // The popup is read back from the application shadow, since the row does not hand it out.
        PopupWindow place = shadowOf(feed.getApplication()).getLatestPopupWindow();
        View popup = place.getContentView();
        assertTrue(place.isShowing());
        assertEquals("西湖", text(popup, R.id.address_name).getText().toString());
        // Someone else's place can be viewed, not moved.
        assertEquals(View.GONE, popup.findViewById(R.id.locate_button).getVisibility());
    }

    @Test
    public void aPlaceSearchedAndTappedOnMyNoteIsSavedHereAndOnTheServer() throws Exception {
        // The note is mine, so the popup offers the locate button; it also has a local row with an
        // empty pt_data, where the chosen place must end up.
        publish(801, me, "跑步", "早上五公里", 3).ptData = "{\"name\":\"家\",\"type\":1}";
        DBSqliteManager db = DBSqliteManager.getCurrentSqlite(RuntimeEnvironment.getApplication());
        db.insert(TestSupport.row("nid", "801", "pt_data", ""), SQLiteData.NoteData());
        // Location permission is granted so the locate button can go on to the nearby search.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ForceWorldActivity feed = Robolectric.buildActivity(ForceWorldActivity.class).setup().get();
        TestSupport.waitFor(() -> feed.noteAdapter.getCount() == 1);
        text(feed.noteAdapter.getView(0, null, feed.mainList), R.id.location_view).performClick();
        PopupWindow place = shadowOf(feed.getApplication()).getLatestPopupWindow();
        View popup = place.getContentView();
        popup.findViewById(R.id.locate_button).performClick();
        // The places nearby come first; the typed search must be the last answer.
        TestSupport.waitFor(() -> OKHttpClientFactory.getAsyncHttpClient().dispatcher().runningCallsCount() == 0);
        EditText search = popup.findViewById(R.id.search_input);
        search.setText("西湖");
        // Enter on the search field submits the keyword.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView places = popup.findViewById(R.id.poi_list_view);
        // One place and the footer that offers to create the keyword.
        TestSupport.waitFor(() -> places.getAdapter().getCount() == 2);
        View westLake = places.getAdapter().getView(0, null, places);
        assertEquals("西湖", text(westLake, R.id.position_name).getText().toString());
        // Tapping the first place saves it, and then the popup closes.
        places.performItemClick(westLake, 0, places.getAdapter().getItemId(0));
        TestSupport.waitFor(() -> !place.isShowing());
        assertTrue(server.store().getNote(801).ptData.contains("\"name\":\"西湖\""));
        // The saved place must match character for character between the server and the local note
        // row.
        assertEquals(server.store().getNote(801).ptData,
                db.getData(TestSupport.row("nid", "801"), SQLiteData.NoteData(), "nid", null, null).get(0).get("pt_data"));
    }

    @Test
    public void theHomeScreensLongPressOpensTheFeedOnlyForASignedInUser() {
        ActivityController<NowDoingActivity> screen = Robolectric.buildActivity(NowDoingActivity.class).setup();
        NowDoingActivity home = screen.get();
        // Clears the activities started while the home screen set up, so the next one read is the
        // one the long press opens.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.iv_add).performLongClick();
        assertEquals(ForceWorldActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Once logged out, the same long press leads to the login chooser instead.
        User.getCurrentUser().logout();
        home.findViewById(R.id.iv_add).performLongClick();
        assertEquals(LoginChoseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        screen.destroy();
    }

    @Test
    public void anIncompleteProfileIsAskedForBeforeTheFeed() {
        // A gender of NONE makes the feed ask for the profile before showing anything.
        User.getCurrentUser().gender = "NONE";
        ForceWorldActivity feed = Robolectric.buildActivity(ForceWorldActivity.class).setup().get();
        // The feed starts the name screen for a result, with type 1.
        Intent takeName = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(TakeNameActivity.class.getName(), takeName.getComponent().getClassName());
        assertEquals(1, takeName.getIntExtra("type", 0));
        // Answering RESULT_OK finishes this feed.
        shadowOf(feed).receiveResult(takeName, Activity.RESULT_OK, null);
        assertTrue(feed.isFinishing());
    }

    @Test
    public void tagsStickiesAndTheFollowBannerComeFromTheServer() throws Exception {
        // The signed-in user follows 402, whose note carries an rtime of now; these are the inputs
        // the banner check depends on.
        me.followedUsers.add(402);
        publish(801, other, "跑步", "早上五公里，配速六分，风不大，很舒服", 3).rtime = now;
        ForceWorldActivity feed = Robolectric.buildActivity(ForceWorldActivity.class).setup().get();
        // dividerView is the follow banner, and it shows on the first opening.
        TestSupport.waitFor(() -> feed.stickyNotes.size() == 1 && feed.dividerView.getVisibility() == View.VISIBLE);
        // The header lists the tags, each behind a leading #.
        assertEquals("#跑步", feed.headerEmptyText.getText().toString().trim());
        // An answer of code 0 that holds no data leaves the tags and stickies shown.
        new ForceWorldTagsCallback(feed).onReqSuccess("{\"code\":0}");
        assertEquals(1, feed.stickyNotes.size());
        Spanned tags = (Spanned) feed.headerEmptyText.getText();
        // The first clickable span of the tag text opens that tag's ItemActivity.
        tags.getSpans(0, tags.length(), ClickableSpan.class)[0].onClick(feed.headerEmptyText);
        Intent tagPage = shadowOf(feed).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), tagPage.getComponent().getClassName());
        assertEquals("跑步", tagPage.getStringExtra("tag_name"));

        // The sticky card is bound by hand, because the RecyclerView is not laid out here.
        RecyclerView.ViewHolder sticky = feed.stickyAdapter.createViewHolder(new FrameLayout(feed), 0);
        feed.stickyAdapter.bindViewHolder(sticky, 0);
        // The brief cuts the 18-character content to its first 14 characters and appends three
        // dots.
        assertEquals("早上五公里，配速六分，风不大...", text(sticky.itemView, R.id.sticky_note_item_brief).getText().toString());
        sticky.itemView.performClick();
        assertEquals("801", shadowOf(feed).getNextStartedActivity().getStringExtra("nid"));

        // The banner shows once for each newer timeline of the followed.
        ForceWorldActivity again = Robolectric.buildActivity(ForceWorldActivity.class).setup().get();
        TestSupport.waitFor(() -> again.stickyNotes.size() == 1);
        // Opened again with nothing newer, the banner stays hidden.
        assertEquals(View.GONE, again.dividerView.getVisibility());
    }

    @Test
    public void onlyAReviewerGetsTheReviewToolsAndTheirVerdictReachesTheServer() throws Exception {
        publish(801, other, "跑步", "早上五公里", 3);
        // Note 802 is already reviewed, so only 801 is waiting.
        publish(802, other, "读书", "读完一章", 2).review = 1;
        ForceWorldActivity user = Robolectric.buildActivity(ForceWorldActivity.class).setup().get();
        // An ordinary user gets no admin panel.
        assertEquals(View.GONE, user.findViewById(R.id.admin_panel).getVisibility());

        // The type is set both in the store and on the singleton, so the client and the server
        // agree.
        me.utype = User.getCurrentUser().utype = "REVIEWER";
        ForceWorldActivity reviewer = Robolectric.buildActivity(ForceWorldActivity.class).setup().get();
        assertEquals(View.VISIBLE, reviewer.findViewById(R.id.admin_panel).getVisibility());
        TestSupport.waitFor(() -> reviewer.noteAdapter.getCount() == 2);
        // The trace tab lists only the unreviewed note, 801.
        reviewer.findViewById(R.id.tab_trace).performClick();
        TestSupport.waitFor(() -> reviewer.noteAdapter.getCount() == 1);
        reviewer.noteAdapter.getView(0, null, reviewer.mainList).performClick();
        // Tapping the row opens a dialog; idling the main looper lets it show before its button is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reviewer.getString(R.string.agreeToExpose));
        // The agreeToExpose verdict sets the note's review to 1 on the server.
        TestSupport.waitFor(() -> server.store().getNote(801).review == 1);
        // The checked note leaves the review queue.
        TestSupport.waitFor(() -> reviewer.noteAdapter.getCount() == 0);
    }

    @Test
    public void aRowOpensItsTagItsAuthorItsNoteAndAChatWithTheAuthor() throws Exception {
        publish(801, other, "跑步", "早上五公里", 3);
        publish(802, me, "读书", "我的一章", 2);
        ForceWorldActivity feed = Robolectric.buildActivity(ForceWorldActivity.class).setup().get();
        TestSupport.waitFor(() -> feed.noteAdapter.getCount() == 2);
        // Row 1 is 801 by user 402; row 0 is my newer note, 802.
        View row = feed.noteAdapter.getView(1, null, feed.mainList);
        text(row, R.id.tag_view).performClick();
        assertEquals("跑步", shadowOf(feed).getNextStartedActivity().getStringExtra("tag_name"));
        text(row, R.id.nick_name_view).performClick();
        Intent author = shadowOf(feed).getNextStartedActivity();
        assertEquals(UserNoteActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("402", author.getStringExtra("uid"));
        row.performClick();
        Intent detail = shadowOf(feed).getNextStartedActivity();
        assertEquals(ItemNoteInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("801", detail.getStringExtra("nid"));
        text(row, R.id.reply_view).performClick();
        Intent chat = shadowOf(feed).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with from set to 1.
        assertEquals(1, chat.getIntExtra("from", 0));
        // No chat with oneself.
        text(feed.noteAdapter.getView(0, null, feed.mainList), R.id.reply_view).performClick();
        assertNull(shadowOf(feed).getNextStartedActivity());
    }

    @Test
    public void aTagPageListsItsNotesAndFollowingItShowsInTheCollection() throws Exception {
        publish(801, other, "跑步", "早上五公里", 3);
        publish(802, other, "读书", "读完一章", 2);
        ItemActivity tag = Robolectric.buildActivity(ItemActivity.class, new Intent().putExtra("tag_name", "跑步")).setup().get();
        // Only note 801 is under the 跑步 tag.
        TestSupport.waitFor(() -> tag.worldNotes.size() == 1);
        assertEquals("801", tag.worldNotes.get(0).nid);
        TextView follow = tag.findViewById(R.id.tv_header_right);
        follow.performClick();
        // The header's right button reads tag_following once the server accepts the follow.
        TestSupport.waitFor(() -> tag.getString(R.string.tag_following).equals(follow.getText().toString()));
        assertTrue(me.followedTags.contains("跑步"));

        // The collection screen lists the followed tags, and tapping one opens its tag page.
        UserCollectionActivity collection = Robolectric.buildActivity(UserCollectionActivity.class).setup().get();
        TestSupport.waitFor(() -> collection.tags.size() == 1);
        ListView list = collection.pullToRefreshListView.getRefreshableView();
        View row = collection.adapter.getView(0, null, list);
        assertEquals("#跑步", text(row, R.id.tag_name).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("跑步", shadowOf(collection).getNextStartedActivity().getStringExtra("tag_name"));
    }

    @Test
    public void aTagPageFiltersItsNotesByGender() throws Exception {
        Store.User him = user(403, "大刘", "M");
        publish(801, other, "跑步", "早上五公里", 3);
        publish(802, him, "跑步", "夜跑十公里", 2);
        ItemActivity tag = Robolectric.buildActivity(ItemActivity.class, new Intent().putExtra("tag_name", "跑步")).setup().get();
        TestSupport.waitFor(() -> tag.worldNotes.size() == 2);
        tag.findViewById(R.id.tv_header_right2).performClick();
        View filter = shadowOf(tag.getApplication()).getLatestPopupWindow().getContentView();
        ListView options = filter.findViewById(R.id.lv_filter);
        // Rows: sort header, 2 sorts, gender header, 全部/女/男, age header, ages.
        View female = options.getAdapter().getView(5, null, options);
        assertEquals("女", text(female, R.id.tv_item_name).getText().toString());
        female.performClick();
        // tv_sort applies the choice, after which only 801, written by the female user 402, is
        // left.
        filter.findViewById(R.id.tv_sort).performClick();
        TestSupport.waitFor(() -> tag.worldNotes.size() == 1);
        assertEquals("801", tag.worldNotes.get(0).nid);
    }

    @Test
    public void hidingMyOwnNoteTakesItOffTheWorld() throws Exception {
        Store.Note mine = publish(801, me, "跑步", "早上五公里", 3);
        ItemNoteInfoActivity detail = Robolectric.buildActivity(ItemNoteInfoActivity.class, new Intent().putExtra("nid", "801")).setup().get();
        // The delete button shows once my note has loaded; the edit button stays hidden for it.
        TestSupport.waitFor(() -> detail.deleteButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.editButton.getVisibility());
        detail.deleteButton.performClick();
        // Delete asks for confirmation through a screen started for a result with act 20.
        Intent confirm = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(20, confirm.getIntExtra("act", 0));
        shadowOf(detail).receiveResult(confirm, Activity.RESULT_OK, null);
        TestSupport.waitFor(detail::isFinishing);
        // The note stays in the store but is closed: isOpen is now 0.
        assertEquals(0, mine.isOpen);
    }

    @Test
    public void aNotesDetailShowsItAndAReportReachesTheServer() throws Exception {
        Store.Note note = publish(801, other, "跑步", "早上五公里", 3);
        // One 100 by 100 photo, so the detail has an image to lay out.
        Store.Photo photo = new Store.Photo();
        photo.w = photo.h = 100;
        photo.thumb = photo.photo = "p.png";
        note.photos.add(photo);
        ItemNoteInfoActivity detail = Robolectric.buildActivity(ItemNoteInfoActivity.class, new Intent().putExtra("nid", "801")).setup().get();
        TestSupport.waitFor(() -> detail.note != null);
        // dateText holds the note's content on this screen.
        assertEquals("早上五公里", detail.dateText.getText().toString());
        assertEquals("#跑步", detail.tagNameText.getText().toString());
        assertEquals(1, detail.commentLayout.getChildCount());
        detail.findViewById(R.id.txt_like).performClick();
        // The like lands on the server under user 401.
        TestSupport.waitFor(() -> note.likes.containsKey(401));

        // On someone else's note, btn_edit opens the report reasons screen.
        detail.findViewById(R.id.btn_edit).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals("report_reason", report.getStringExtra("type"));
        InteractiveActivity reasons = Robolectric.buildActivity(InteractiveActivity.class, report).setup().get();
        // The reasons appear in a popup once the looper has run; tapping the first one sends the
        // report.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) reasons.popupWindow.getContentView().findViewById(R.id.lay_select)).getChildAt(0).performClick();
        TestSupport.waitFor(() -> server.store().feedback.size() == 1);
        // The stored feedback's info names the note id 801.
        assertTrue(server.store().feedback.get(0).get("info").toString().contains("801"));
        // The success message appears on the detail screen.
        TestSupport.waitFor(() -> TestSupport.shows(detail.getWindow().getDecorView(), "举报成功！"));
    }

    @Test
    public void sharingANoteFollowsTheAppConfigSwitch() {
        publish(801, other, "跑步", "早上五公里", 3);
        // Each screen reads the switch when it is built, so one screen is built with it at 0 and
        // one with it at 1.
        Constants.share = 0;
        Intent intent = new Intent().putExtra("nid", "801");
        assertEquals(View.GONE, Robolectric.buildActivity(ItemNoteInfoActivity.class, intent).setup().get().findViewById(R.id.btn_share).getVisibility());
        Constants.share = 1;
        assertEquals(View.VISIBLE, Robolectric.buildActivity(ItemNoteInfoActivity.class, intent).setup().get().findViewById(R.id.btn_share).getVisibility());
    }

    @Test
    public void aUserPageListsTheirNotesAndFollowingShowsInTheFollowedList() throws Exception {
        publish(801, other, "跑步", "早上五公里", 3);
        publish(802, other, "读书", "读完一章", 2);
        publish(803, me, "读书", "我的一章", 1);
        UserNoteActivity page = Robolectric.buildActivity(UserNoteActivity.class, new Intent().putExtra("uid", "402")).setup().get();
        // Waits for both the two notes by 402 and that user's nickname, since they come from
        // separate answers or fields.
        TestSupport.waitFor(() -> page.notes.size() == 2 && "小红".equals(page.nicknameView.getText().toString()));
        page.followButton.performClick();
        // The button reads btn_title_followed once the server has recorded the follow.
        TestSupport.waitFor(() -> page.getString(R.string.btn_title_followed).equals(page.followButton.getText().toString()));
        assertTrue(me.followedUsers.contains(402));

        UserNoteActivity mine = Robolectric.buildActivity(UserNoteActivity.class, new Intent().putExtra("uid", "401")).setup().get();
        // On my own page the follow button is hidden, and the followed button opens my list.
        assertEquals(View.GONE, mine.followButton.getVisibility());
        mine.followedButton.performClick();
        assertEquals(UserFollowedActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        UserFollowedActivity followed = Robolectric.buildActivity(UserFollowedActivity.class).setup().get();
        // The followed list holds user 402, and tapping that row opens the user's page.
        TestSupport.waitFor(() -> followed.follows.size() == 1);
        ListView list = followed.pullToRefreshListView.getRefreshableView();
        View row = followed.adapter.getView(0, null, list);
        assertEquals("小红", text(row, R.id.user_nickname).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("402", shadowOf(followed).getNextStartedActivity().getStringExtra("uid"));
    }

    /** Clicks the view under root that shows text. */
    private static void clickText(View root, String text) {
        // Walks the whole tree depth-first and clicks every matching TextView, not only the first
        // one.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
