package com.belvaro.zaap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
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
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens of issue 7, each started from its caller as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {

    private static final String EMAIL = "ani@zaap.local";
    private String me;

    /** Signs up and creates the profile as LoginActivity's sign-up does. */
    @Before
    public void signUp() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(EMAIL, "rahasia1");
        idle();
        me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", me);
        profile.put("email", EMAIL);
        profile.put("premium", 0);
        profile.put("maxSize", 0);
        profile.put("timestamp", ServerValue.TIMESTAMP);
        ref("profiles/" + me).updateChildren(profile);
        idle();
    }

    @Test
    public void followCountersListTheUsersAndARowOpensTheirAlbums() {
        ref("profiles/uidBudi/username").setValue("budi");
        ref("profiles/uidCitra/username").setValue("citra");
        // as AccountAlbumActivity's follow writes them
        ref("following/" + me + "/uidBudi/following").setValue(true);
        ref("follower/" + me + "/uidCitra/follower").setValue(true);
        MainActivity main = accountTab();

        main.findViewById(R.id.linearlayout1).performClick();
        FollowingActivity following = follow(main, FollowingActivity.class);
        View budi = row(following, R.id.recycler_view, 0);
        assertEquals("budi", text(budi, R.id.text_userName));
        budi.performClick();
        Intent album = shadowOf(following).getNextStartedActivity();
        assertEquals(AccountAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("uidBudi", album.getStringExtra("uid"));
        assertEquals("budi", album.getStringExtra("username"));

        main.findViewById(R.id.linearlayout2).performClick();
        FollowingActivity followers = follow(main, FollowingActivity.class);
        assertEquals(1, ((RecyclerView) followers.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("citra", text(row(followers, R.id.recycler_view, 0), R.id.text_userName));
    }

    @Test
    public void transactionsAreListedAsTheyArriveAndARowOpensItsPayment() {
        MainActivity main = accountTab();
        main.findViewById(R.id.transactionView).performClick();
        TransactionActivity screen = follow(main, TransactionActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_order).getVisibility());

        // the keys CartFragment writes, then those PaymentActivity adds
        Map<String, Object> t = new HashMap<>();
        t.put("itemKey", "pay1");
        t.put("tCode", 123);
        t.put("delivery", 10000);
        t.put("status", "");
        t.put("address", "Jl. Mawar 1");
        t.put("timeStamp", ServerValue.TIMESTAMP);
        t.put("timeProcess", "");
        t.put("transactionID", 1700000000000L);
        t.put("totalPayment", 160123);
        t.put("totalItems", 2);
        t.put("expTime", System.currentTimeMillis() + 86400000L);
        ref("transaction/" + me + "/pay1").updateChildren(t);
        idle();

        assertEquals(View.GONE, screen.findViewById(R.id.empty_order).getVisibility());
        View r = row(screen, R.id.recycler_view, 0);
        assertEquals("ID :1700000000000", text(r, R.id.transaction_id));
        assertEquals("2", text(r, R.id.total_item));
        assertTrue(text(r, R.id.total_payment).contains("160.123"));
        r.performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("pay1", payment.getStringExtra("paymentKey"));
    }

    @Test
    public void ownFeedPostIsShownAndRemovedFromTheFeed() {
        // as ShareImageActivity posts it: the millisecond time is the key and the timeStamp
        Map<String, Object> feed = new HashMap<>();
        feed.put("mAlbum", "Liburan");
        feed.put("owner", EMAIL);
        feed.put("mImageUrl", "file:///nonexistent/pantai.jpg");
        feed.put("uid", me);
        feed.put("mDesc", "Sore di pantai");
        feed.put("imgKey", me);
        feed.put("sourceKey", "post1");
        feed.put("timeStamp", 1700000000000L);
        ref("feeds/1700000000000").updateChildren(feed);
        MainActivity main = accountTab();

        row(main, R.id.recycler_view, 0).findViewById(R.id.imageview_widget).performClick();
        UnshareImageActivity screen = follow(main, UnshareImageActivity.class);
        assertEquals("Sore di pantai", text(screen.getWindow().getDecorView(), R.id.text_description));

        screen.findViewById(R.id.feed_share).performClick();
        idle();
        assertFalse(exists("feeds/1700000000000"));
        assertEquals("Telah dihapus dari Feed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uploadedVideoIsStoredRecordedAndListedInItsAlbum() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectedalbumActivity.class)
                .putExtra("album_name", "Liburan").putExtra("uid", me);
        SelectedalbumActivity album = Robolectric.buildActivity(SelectedalbumActivity.class, open).setup().get();
        idle();
        album.findViewById(R.id.sel_album_menu).performClick();
        clickPopupItem(R.id.upload_vid);
        UploadActivityVid upload = follow(album, UploadActivityVid.class);

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pantai.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[3000]);
        }
        upload.findViewById(R.id.choose_image_btn).performClick();
        Intent chooser = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_file).getVisibility());
        upload.findViewById(R.id.upload_file).performClick();
        idle();

        assertTrue(upload.isFinishing());
        final VideoUpload[] saved = new VideoUpload[1];
        ref("videos/" + me).addListenerForSingleValueEvent(new Once() {
            @Override
            public void onDataChange(DataSnapshot s) {
                assertEquals(1, s.getChildrenCount());
                saved[0] = s.getChildren().iterator().next().getValue(VideoUpload.class);
            }
        });
        idle();
        assertEquals("Liburan", saved[0].getmAlbum());
        assertEquals(EMAIL, saved[0].getmOwner());
        assertEquals(2.0, saved[0].getmFilesize(), 0);
        assertEquals("pantai.mp4", saved[0].getmName());
        assertEquals(3000, new File(Uri.parse(saved[0].getmVideoUrl()).getPath()).length());
        assertTrue(new File(Uri.parse(saved[0].getmThumbnail()).getPath()).length() > 0);

        assertEquals("Video (1)", ((TextView) album.findViewById(R.id.videoTab)).getText().toString());
        assertEquals(1, ((RecyclerView) album.findViewById(R.id.recycler_video)).getAdapter().getItemCount());
    }

    private MainActivity accountTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_account);
        idle();
        return main;
    }

    /** Starts the screen that the activity started last, with the intent it was given. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return started;
    }

    /** The row at the position, after laying the list out and its rows' loads have arrived. */
    private static View row(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item of the pop-up menu (a support PopupMenu) that is shown last. */
    private static void clickPopupItem(int itemId) {
        idle();
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        View root = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
        while (!(root instanceof ListView)) {
            root = ((ViewGroup) root).getChildAt(0);
        }
        ListView list = (ListView) root;
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean exists(String path) {
        final boolean[] found = new boolean[1];
        ref(path).addListenerForSingleValueEvent(new Once() {
            @Override
            public void onDataChange(DataSnapshot s) {
                found[0] = s.exists();
            }
        });
        idle();
        return found[0];
    }

    private abstract static class Once implements ValueEventListener {
        @Override
        public void onCancelled(DatabaseError e) {
        }
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
