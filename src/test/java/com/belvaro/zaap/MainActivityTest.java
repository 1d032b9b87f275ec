/*
 * Drives MainActivity through Robolectric as the signed-in operator and checks what each
 * bottom-navigation tab, and the screens reached from it, show for data written to the Firebase
 * Realtime Database. Each test seeds paths such as feeds, albums, posts and project, calls idle()
 * so the writes and the listeners reacting to them run, and then reads list rows through the rows
 * helper. The last tests keep a view or adapter from a tab, leave the tab or destroy the activity,
 * write new data and then check the kept view. They rely on that order: capture, leave, write,
 * assert.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaro.zaap.fragment.AlbumFragment;
import com.belvaro.zaap.fragment.CartFragment;
import com.belvaro.zaap.fragment.ProjectFragment;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before every test, so each one starts signed in as OPERATOR; the OPERATOR paths written
     * below and the admin-menu check depend on it.
     */
    @Before
    public void signIn() {
        signInOperator();
    }

    /** The text of the given view in each row of the list, laid out. */
    private static String rows(Activity screen, int listId, int textId) {
        // The count comes from the adapter rather than the laid-out children, so it is the number
        // of items the list holds. Joining with "|" and no leading separator gives "a|b" for two
        // rows and "" for an empty list.
        int count = ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < count; i++) {
            texts.append(i == 0 ? "" : "|").append(text(row(screen, listId, i), textId));
        }
        return texts.toString();
    }

    private static Fragment shown(Activity main) {
        // Asks the fragment manager for whatever sits in main_container. The tests use this to
        // tell which tab a click or the fragmentToOpen extra selected.
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Home shows feeds/ newest first; albums shows albums/<uid> and the storage of posts/<uid> in MB; account shows the profile with the admin menu for the operator. */
    @Test
    public void tabsShowTheirContent() {
        // All seeding goes through the root reference. Listeners only see it after the idle() call
        // that follows.
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // Key order is the reverse of time order, so only the timeStamp ordering gives "baru" first.
        db.child("feeds/a").setValue(map("mAlbum", "baru", "timeStamp", 2000L, "uid", OPERATOR, "sourceKey", "p1", "mDesc", "b"));
        db.child("feeds/b").setValue(map("mAlbum", "lama", "timeStamp", 1000L, "uid", OPERATOR, "sourceKey", "p2", "mDesc", "l"));
        // Only one album exists under albums/<uid>, so the album tab's list is expected to hold
        // exactly one row.
        db.child("albums/" + OPERATOR + "/k1").setValue(map("album_name", "liburan", "share", "private", "pin", "",
                "tag_user", "k1", "uid", OPERATOR, "owner", OPERATOR_EMAIL, "timeStamp", 1L));
        // Two posts of 1024 and 512 sum to 1536. The assertions below expect that shown as 1536 /
        // 1024 = 1.50, with two decimals.
        db.child("posts/" + OPERATOR + "/p1").setValue(map("mAlbum", "liburan", "mImageUrl", "", "mFilesize", 1024L));
        db.child("posts/" + OPERATOR + "/p2").setValue(map("mAlbum", "liburan", "mImageUrl", "", "mFilesize", 512L));
        idle();

        MainActivity main = (MainActivity) open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The feed tab is shown on open, so its list is read before any navigation click.
        assertEquals("baru|lama", rows(main, R.id.recycler_view, R.id.feeds_album));

        main.findViewById(R.id.nav_btm_album).performClick();
        idle();
        assertTrue(shown(main) instanceof AlbumFragment);
        // getMyData holds the same figure as the size label, without the "Storage : " prefix and
        // the unit.
        assertEquals("1.50", main.getMyData());
        assertEquals("Storage : 1.50 MB", text(main, R.id.size));
        assertEquals("liburan", rows(main, R.id.recycler_view, R.id.text_album_name));

        main.findViewById(R.id.nav_btm_account).performClick();
        idle();
        assertEquals("Operator Zaap", text(main, R.id.HeadName));
        // The admin menu is expected visible because the signed-in user is the operator.
        assertEquals(View.VISIBLE, main.findViewById(R.id.admin_menu).getVisibility());
    }

    /** An own post leaves the account tab's grid when UnshareImageActivity removes it from the feed, the last one too. */
    @Test
    public void removedLastOwnPostLeavesTheAccountGrid() {
        // A single post, keyed by its timeStamp. The grid's only row, at position 0, is this post,
        // and removing it leaves feeds empty.
        put("feeds/1000", "mAlbum", "liburan", "uid", OPERATOR, "owner", OPERATOR_EMAIL, "sourceKey", "p1",
                "mDesc", "pantai", "mImageUrl", "", "timeStamp", 1000L);
        MainActivity main = (MainActivity) open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.nav_btm_account).performClick();
        idle();
        row(main, R.id.recycler_view, 0).findViewById(R.id.imageview_widget).performClick();
        Activity unshare = follow(main, UnshareImageActivity.class);
        // feed_share on the unshare screen removes the post. idle() lets the removal and the
        // account tab's listener run before the checks.
        unshare.findViewById(R.id.feed_share).performClick();
        idle();
        assertNull(read("feeds"));
        // getChildCount counts laid-out rows, not adapter items. It checks that the grid drops its
        // very last row, not just that the data is gone.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount());
    }

    /** "fragmentToOpen" picks the projects or cart tab; the projects tab lists project/<uid> and starts a new one from the seeded items and sizes. */
    @Test
    public void fragmentToOpenAndNewProject() {
        // One project is seeded so the projects tab list has exactly one row. The pick and type
        // lists further down come from the seeded items and sizes, not from this write.
        FirebaseDatabase.getInstance().getReference("project/" + OPERATOR + "/pr1")
                .setValue(map("projectId", "pr1", "projectName", "Album CD Pack CD Box", "desc", "CD"));
        idle();

        // The extra carries a menu item id name as a string. With nav_btm_cart, both the shown
        // fragment and the bottom bar's selected item are checked.
        MainActivity cart = (MainActivity) open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragmentToOpen", "nav_btm_cart"));
        assertTrue(shown(cart) instanceof CartFragment);
        assertEquals(R.id.nav_btm_cart, ((BottomNavigationView) cart.findViewById(R.id.bottom_nav)).getSelectedItemId());
        // No cart entries are written in this test, so the cart's empty hint is expected.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.text_info_empty).getVisibility());

        MainActivity main = (MainActivity) open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragmentToOpen", "nav_btm_project"));
        assertTrue(shown(main) instanceof ProjectFragment);
        assertEquals("Album CD Pack CD Box", rows(main, R.id.recycler_view, R.id.project_name));

        main.findViewById(R.id.new_project).performClick();
        Activity pick = follow(main, PickProjectActivity.class);
        assertEquals("Album CD Pack|Cetak Foto", rows(pick, R.id.recycler_view, R.id.text_print_name));
        // Clicking the first row, "Album CD Pack", is expected to pass type "albumcd" on to
        // ChooseTypeActivity.
        row(pick, R.id.recycler_view, 0).performClick();
        Activity choose = follow(pick, ChooseTypeActivity.class);
        assertEquals("albumcd", choose.getIntent().getStringExtra("type"));
        assertEquals("CD Box|CD Standar", rows(choose, R.id.recycler_view, R.id.text_print_name));
    }

    /** The home tab leads to the search, print, notification (and on to events) and about screens, which run on the seed. */
    @Test
    public void homeLeadsToOtherScreens() throws Exception {
        // Each click is checked only through follow() for the expected activity class. The same
        // main activity is reused for every button.
        MainActivity main = (MainActivity) open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.feed_search_album).performClick();
        follow(main, SearchAlbumActivity.class);
        main.findViewById(R.id.feed_search_account).performClick();
        follow(main, SearchAccountActivity.class);
        main.findViewById(R.id.feed_purchase).performClick();
        follow(main, PurchaseActivity.class);
        main.findViewById(R.id.feed_about).performClick();
        Activity about = follow(main, AboutActivity.class);
        // Glide decodes defaultvalue/about off the main thread.
        loaded((ImageView) about.findViewById(R.id.about));

        main.findViewById(R.id.feed_notification).performClick();
        // The notification and event texts come from the seeded data, not from writes in this
        // test.
        Activity notif = follow(main, NotificationActivity.class);
        assertEquals("Selamat datang di Zaap", rows(notif, R.id.notif_list, R.id.notif_text));
        notif.findViewById(R.id.event).performClick();
        Activity events = follow(notif, EventsActivity.class);
        assertEquals("Lomba Foto Zaap|Undian Zaap", rows(events, R.id.recycler_view, R.id.textEvent_title));
    }

    /** Share before the image is loaded toasts, after it offers the chooser; a left About screen loads no later image. */
    @Test
    public void aboutShareNeedsItsImageAndLeftAboutLoadsNothing() throws Exception {
        // Points the About image at a file that does not exist. Loading fails, so the share button
        // has no image yet.
        put("defaultvalue", "about", "file:///nonexistent/about.png");
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        idle();
        about.findViewById(R.id.share).performClick();
        assertEquals("Image is not ready to share", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());

        // Switching defaultvalue/about to a packaged drawable makes the open screen load a new
        // image. loaded() waits for it before the next share.
        put("defaultvalue", "about", "android.resource://com.belvaro.zaap/drawable/ic_zaap");
        ImageView image = (ImageView) about.findViewById(R.id.about);
        loaded(image);
        about.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());
        // The provider that refuses media store writes is registered only after the chooser check,
        // so the next share fails at saving. Swapping these two steps would change both outcomes.
        Robolectric.setupContentProvider(PhotoTest.RefusingMediaStore.class, MediaStore.AUTHORITY);
        about.findViewById(R.id.share).performClick();
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());

        // Once the screen is destroyed, the kept ImageView is expected to stay empty. It shows
        // neither the earlier image nor the one named by the later write.
        controller.pause().stop().destroy();
        put("defaultvalue", "about", "android.resource://com.belvaro.zaap/drawable/man");
        assertNull(image.getDrawable());
    }

    /** A left Akun tab keeps its counts and grid when the data changes after it. */
    @Test
    public void leftAccountTabKeepsItsViews() {
        MainActivity main = (MainActivity) open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.nav_btm_account).performClick();
        idle();
        // The views and the adapter are captured while the tab is shown. After switching to home
        // they are off screen but still referenced here.
        TextView following = main.findViewById(R.id.follow_usr);
        TextView chat = main.findViewById(R.id.chat);
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        main.findViewById(R.id.nav_btm_home).performClick();
        idle();

        // These three writes would change the following count, the chat label and the grid if the
        // left tab still listened.
        put("following/" + OPERATOR, "u1", "u1");
        put("chat/" + OPERATOR + "/u1", "seen", false);
        put("feeds/1000", "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "p1", "mDesc", "pantai", "timeStamp", 1000L);
        // The texts stay as the tab showed them for a user with no following and no chat entry.
        assertEquals("0", following.getText().toString());
        assertEquals("Diskusi/Chat", chat.getText().toString());
        assertEquals(adapter, grid.getAdapter());
    }

    /** Left Beranda and Project tabs keep their lists, and a closed main screen its storage, when the data changes after them. */
    @Test
    public void leftHomeAndProjectTabsAndClosedMainKeepTheirViews() {
        // The controller is kept so the activity can be paused, stopped and destroyed later in the
        // test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        RecyclerView feeds = main.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> feedsShown = feeds.getAdapter();
        // Home, then project, then album: each switch leaves the previous tab. The album tab stays
        // shown while the writes happen.
        main.findViewById(R.id.nav_btm_project).performClick();
        idle();
        RecyclerView projects = main.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> projectsShown = projects.getAdapter();
        main.findViewById(R.id.nav_btm_album).performClick();
        idle();

        put("feeds/1000", "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "p1", "mDesc", "pantai", "timeStamp", 1000L);
        put("project/" + OPERATOR + "/pr1", "projectId", "pr1", "projectName", "Album CD Pack CD Box", "desc", "CD");
        // assertSame compares identity, so a left tab that swapped in a new adapter would fail
        // here.
        assertSame(feedsShown, feeds.getAdapter());
        assertSame(projectsShown, projects.getAdapter());

        // The post written after destroy would add 1024 to the storage sum. "0.00" shows the
        // closed screen did not count it.
        controller.pause().stop().destroy();
        put("posts/" + OPERATOR + "/p1", "mAlbum", "liburan", "mImageUrl", "", "mFilesize", 1024L);
        assertEquals("0.00", main.getMyData());
    }
}
