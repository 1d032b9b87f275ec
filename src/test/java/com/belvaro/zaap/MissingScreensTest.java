/*
 * Checks the screens reached from MainActivity's account tab and from an album screen: the
 * following and follower lists, transactions, unsharing a feed post and video upload. Each is
 * started the way the app starts it and fed database records shaped like the ones the app's own
 * writers leave. setUp signs up a fresh user whose uid is kept in me, and every path is built from
 * it. Writes go through ref(...).setValue or put and reach the screens through their listeners.
 * The last test checks that destroyed screens no longer react to later writes.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.VideoUpload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.android.controller.ActivityController;

/** The screens that existing code starts, each started from its caller as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {

    /**
     * Serves as the sign-up address and as the owner expected on the uploaded video and the feed
     * post.
     */
    private static final String EMAIL = "ani@zaap.local";
    /**
     * The uid returned by signUp, set anew in setUp before each test.
     */
    private String me;

    /** Signs up and creates the profile as LoginActivity's sign-up does. */
    @Before
    public void setUp() {
        me = signUp(EMAIL, "ani");
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own time when
        // it applies the write.
        put("profiles/" + me, "timestamp", ServerValue.TIMESTAMP);
    }

    @Test
    public void followCountersListTheUsersAndARowOpensTheirAlbums() {
        // The rows show these usernames, so they are written before the account tab opens.
        ref("profiles/uidBudi/username").setValue("budi");
        ref("profiles/uidCitra/username").setValue("citra");
        // as AccountAlbumActivity's follow writes them
        ref("following/" + me + "/uidBudi/following").setValue(true);
        ref("follower/" + me + "/uidCitra/follower").setValue(true);
        MainActivity main = accountTab();

        // linearlayout1 opens the following list and linearlayout2 the followers list, both as
        // FollowingActivity.
        main.findViewById(R.id.linearlayout1).performClick();
        FollowingActivity following = follow(main, FollowingActivity.class);
        View budi = row(following, R.id.recycler_view, 0);
        assertEquals("budi", text(budi, R.id.text_userName));
        budi.performClick();
        // getNextStartedActivity returns the intent the row click started without running the
        // album screen, so its extras can be checked directly.
        Intent album = shadowOf(following).getNextStartedActivity();
        assertEquals(AccountAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("uidBudi", album.getStringExtra("uid"));
        assertEquals("budi", album.getStringExtra("username"));

        main.findViewById(R.id.linearlayout2).performClick();
        FollowingActivity followers = follow(main, FollowingActivity.class);
        // Only uidCitra follows me, so the followers list has exactly one row.
        assertEquals(1, ((RecyclerView) followers.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("citra", text(row(followers, R.id.recycler_view, 0), R.id.text_userName));
    }

    /** Scrolled through a long list, each row keeps its own user's name and opens that user's albums, even when an earlier row's user renames. */
    @Test
    public void scrolledFollowingListKeepsEachRowsUser() {
        // Thirty users, u10 to u39, make the list longer than one screen, so scrolling rebinds
        // recycled rows.
        for (int i = 10; i < 40; i++) {
            ref("profiles/u" + i + "/username").setValue("user" + i);
            ref("following/" + me + "/u" + i + "/following").setValue(true);
        }
        Activity following = open(new Intent(RuntimeEnvironment.getApplication(), FollowingActivity.class));
        RecyclerView list = following.findViewById(R.id.recycler_view);
        scroll(list, 1);
        // Renames the first twenty users after the scroll. Rows that now show u30 or later must
        // not pick up these names.
        for (int i = 10; i < 30; i++) put("profiles/u" + i, "username", "lama" + i);
        assertTrue(list.getChildCount() > 0);
        for (int c = 0; c < list.getChildCount(); c++) {
            View user = list.getChildAt(c);
            // Adapter position 0 is u10, so the user index is 10 plus the position. The loop
            // passes only if every visible row is past the renamed users.
            int i = 10 + list.getChildAdapterPosition(user);
            assertTrue(i >= 30);
            assertEquals("user" + i, text(user, R.id.text_userName));
            user.performClick();
            assertEquals("u" + i, shadowOf(following).getNextStartedActivity().getStringExtra("uid"));
        }
    }

    @Test
    public void transactionsAreListedAsTheyArriveAndARowOpensItsPayment() {
        MainActivity main = accountTab();
        // The list opens before any transaction exists, so the empty hint is visible until the
        // write below.
        main.findViewById(R.id.transactionView).performClick();
        TransactionActivity screen = follow(main, TransactionActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_order).getVisibility());

        // the keys CartFragment writes, then those PaymentActivity adds
        put("transaction/" + me + "/pay1", "itemKey", "pay1", "tCode", 123, "delivery", 10000, "status", "",
                "address", "Jl. Mawar 1", "timeStamp", ServerValue.TIMESTAMP, "timeProcess", "",
                "transactionID", 1700000000000L, "totalPayment", 160123, "totalItems", 2,
                "expTime", System.currentTimeMillis() + 86400000L);

        // Once the row arrives, the empty hint is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.empty_order).getVisibility());
        View r = row(screen, R.id.recycler_view, 0);
        assertEquals("ID :1700000000000", text(r, R.id.transaction_id));
        assertEquals("2", text(r, R.id.total_item));
        // 160123 is grouped with a dot as separator. Only "160.123" is checked, which leaves the
        // currency prefix free.
        assertTrue(text(r, R.id.total_payment).contains("160.123"));
        r.performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The row passes its itemKey on as paymentKey.
        assertEquals("pay1", payment.getStringExtra("paymentKey"));
    }

    @Test
    public void ownFeedPostIsShownAndRemovedFromTheFeed() {
        // as ShareImageActivity posts it: the millisecond time is the key and the timeStamp
        put("feeds/1700000000000", "mAlbum", "Liburan", "owner", EMAIL, "mImageUrl", "file:///nonexistent/pantai.jpg",
                "uid", me, "mDesc", "Sore di pantai", "imgKey", me, "sourceKey", "post1", "timeStamp", 1700000000000L);
        MainActivity main = accountTab();

        // The post is the only feed record, so position 0 of the account grid is this post.
        row(main, R.id.recycler_view, 0).findViewById(R.id.imageview_widget).performClick();
        UnshareImageActivity screen = follow(main, UnshareImageActivity.class);
        assertEquals("Sore di pantai", text(screen, R.id.text_description));

        screen.findViewById(R.id.feed_share).performClick();
        idle();
        // The whole record at its key is gone, not only some of its fields.
        assertNull(read("feeds/1700000000000"));
        assertEquals("Telah dihapus dari Feed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uploadedVideoIsStoredRecordedAndListedInItsAlbum() throws Exception {
        // Opens the album screen for album "Liburan" of the signed-in user, so the upload is filed
        // under that album.
        Activity album = open(new Intent(RuntimeEnvironment.getApplication(), SelectedalbumActivity.class)
                .putExtra("album_name", "Liburan").putExtra("uid", me));
        album.findViewById(R.id.sel_album_menu).performClick();
        clickPopupItem(R.id.upload_vid);
        UploadActivityVid upload = follow(album, UploadActivityVid.class);

        // A 3000-byte file in the cache directory is the chosen video. Its length is what the
        // downloaded video is compared with.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pantai.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[3000]);
        }
        upload.findViewById(R.id.choose_image_btn).performClick();
        // The chooser intent is answered through receiveResult as if the user had picked the file.
        // After that the upload button is expected to be visible.
        Intent chooser = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_file).getVisibility());
        upload.findViewById(R.id.upload_file).performClick();
        idle();

        assertTrue(upload.isFinishing());
        // A one-element array lets the anonymous listener hand the record out. It stays null if
        // the listener has not run before the asserts.
        final VideoUpload[] saved = new VideoUpload[1];
        ref("videos/" + me).addListenerForSingleValueEvent(new Once() {
            @Override
            public void onDataChange(DataSnapshot s) {
                assertEquals(1, s.getChildrenCount());
                saved[0] = s.getChildren().iterator().next().getValue(VideoUpload.class);
            }
        });
        // idle() delivers the single-value event before saved[0] is read.
        idle();
        assertEquals("Liburan", saved[0].getmAlbum());
        assertEquals(EMAIL, saved[0].getmOwner());
        // The expected 2.0 equals 3000 / 1024 in whole-number division.
        assertEquals(2.0, saved[0].getmFilesize(), 0);
        assertEquals("pantai.mp4", saved[0].getmName());
        assertEquals(3000, download(saved[0].getmVideoUrl()).length);
        // The thumbnail only has to exist and be non-empty.
        assertTrue(download(saved[0].getmThumbnail()).length > 0);

        // The album's video tab is expected to count the new record in its label and list.
        assertEquals("Video (1)", text(album, R.id.videoTab));
        assertEquals(1, ((RecyclerView) album.findViewById(R.id.recycler_video)).getAdapter().getItemCount());
    }

    /**
     * Selects the account tab through the bottom bar's item id, then idles so the tab's listeners
     * fill its views before a test reads them.
     */
    private MainActivity accountTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_account);
        idle();
        return main;
    }

    /**
     * Lets one-shot listeners override only onDataChange. Cancellations are ignored, so a
     * cancelled read leaves the caller's result unset.
     */
    private abstract static class Once implements ValueEventListener {
        @Override
        public void onCancelled(DatabaseError e) {
        }
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Closed following and transaction screens keep what they showed when their data changes after them. */
    @Test
    public void closedFollowingAndTransactionScreensKeepTheirViews() {
        // Both screens are set up and idled so they start listening, then destroyed before any
        // data is written.
        ActivityController<FollowingActivity> following = Robolectric.buildActivity(FollowingActivity.class).setup();
        ActivityController<TransactionActivity> transactions = Robolectric.buildActivity(TransactionActivity.class).setup();
        idle();
        RecyclerView.Adapter<?> shown = ((RecyclerView) transactions.get().findViewById(R.id.recycler_view)).getAdapter();
        following.pause().stop().destroy();
        transactions.pause().stop().destroy();

        ref("following/" + me + "/uidBudi/following").setValue(true);
        put("transaction/" + me + "/pay1", "itemKey", "pay1", "transactionID", 1700000000000L, "totalPayment", 160123, "totalItems", 2);
        // The following count stays at zero. The transaction list keeps its empty hint and its
        // adapter although both paths were written after destroy.
        assertEquals("Mengikuti : 0", text(following.get(), R.id.user_reg));
        assertEquals(View.VISIBLE, transactions.get().findViewById(R.id.empty_order).getVisibility());
        assertEquals(shown, ((RecyclerView) transactions.get().findViewById(R.id.recycler_view)).getAdapter());
    }
}
