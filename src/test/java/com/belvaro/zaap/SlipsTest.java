/*
 * Checks that values survive the hand-over from one screen to the next. Each test seeds database
 * nodes with put, drives one or two activities by clicks under Robolectric, and then checks the
 * extras of an Intent a screen starts, or what is stored or shown afterwards. A started Intent is
 * captured with shadowOf(...).getNextStartedActivity() and passed back into start or asserted
 * directly, so a value such as a pin must pass through every step. idle() follows each click whose
 * work finishes later on the main looper, before anything that work produces is read. Data and the
 * signed-in account are set up before the screen that uses them is started.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Mended slips of the given code, each through the screens that meet at it. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    @Test
    public void pinAlbumOpenedFromTagsListKeepsItsPinInTheBookmark() {
        String me = signUp("tamu@zaap.local", "tamu");
        // The album is seeded twice: as its own node under the owner's albums, and as a tag whose
        // tag_user al1 names that album key. The bookmark is later read at follows/<me>/al1, so
        // al1 is what ties the three paths together.
        put("albums/" + OPERATOR + "/al1", "album_name", "Liburan", "uid", OPERATOR, "owner", OPERATOR_EMAIL,
                "tag_user", "al1", "share", "PIN", "pin", "1234");
        put("tags/t1", "album_name", "Liburan", "uid", OPERATOR, "owner", OPERATOR_EMAIL, "tag_user", "al1", "pin", "1234");

        Activity account = start(AccountAlbumActivity.class, new Intent().putExtra("uid", OPERATOR).putExtra("username", "operator"));
        row(account, R.id.recycler_view, 0).performClick();
        // Clicking a PIN-shared album must raise the pin dialog first; getLatestDialog takes that
        // dialog, and its EditText gets the pin.
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(pinDialog.getWindow().getDecorView(), EditText.class).setText("1234");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work run before the started Intent is taken, so the check
        // sees the Intent that work produced.
        idle();
        Intent opened = shadowOf(account).getNextStartedActivity();
        assertEquals("1234", opened.getStringExtra("pin"));

        // The captured Intent is reused, so the album screen gets exactly the extras the account
        // screen sent, pin included.
        Activity album = start(SelectedalbumActivity.class, opened);
        album.findViewById(R.id.addbookmark).performClick();
        // The bookmark button opens a popup menu; choosing its add_bookmark item stores the
        // follow, whose pin is then read back from the database.
        clickPopupItem(R.id.add_bookmark);
        assertEquals("1234", read("follows/" + me + "/al1/pin"));

        // The bookmark row of the album tab opens the album again.
        Activity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_album);
        idle();
        // The album tab's horizontal list is expected to hold the bookmark just stored; the click
        // goes to its albumView, not to the row itself.
        row(main, R.id.recycler_viewhrz, 0).findViewById(R.id.albumView).performClick();
        idle();
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectedalbumActivity.class.getName(), reopened.getComponent().getClassName());
        // The pin must survive the whole round trip: dialog, account screen, album screen,
        // bookmark node, album tab, and back to the album screen.
        assertEquals("1234", reopened.getStringExtra("pin"));
    }

    @Test
    public void albumSearchListsSharedAlbumsByNamePrefix() {
        signUp("tamu@zaap.local", "tamu");
        put("tags/t1", "album_name", "Liburan Bali", "uid", OPERATOR, "owner", OPERATOR_EMAIL, "tag_user", "al1", "pin", "");

        Activity search = start(SearchAlbumActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("Libur");
        // "Libur" is a prefix of the tag's album_name "Liburan Bali", which is the case this test
        // covers.
        search.findViewById(R.id.searchButton).performClick();
        idle();
        assertEquals("Liburan Bali", text(row(search, R.id.recycler_view, 0), R.id.text_album_name));
    }

    @Test
    public void followedAlbumAddedToProjectOpensInTheProject() {
        String me = signUp("tamu@zaap.local", "tamu");
        put("project/" + me + "/p1", "projectId", "p1", "projectName", "CD Saya", "item", "Album CD Pack", "note", "No Title");

        // EventsAdapter's "to album" opens the event's album so.
        Activity album = start(SelectedFollowalbumActivity.class,
                new Intent().putExtra("album_name", "lomba foto").putExtra("uid", OPERATOR));
        // burn_cd offers the user's projects in a framework android.app.AlertDialog, not the
        // support one, hence the cast below; only p1 exists, so list row 0 is p1.
        album.findViewById(R.id.burn_cd).performClick();
        idle();
        ListView projects = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);
        idle();

        Activity detail = start(ProjectDetailActivity.class,
                new Intent().putExtra("projectId", "p1").putExtra("projectName", "CD Saya"));
        // The first row's note is expected in capitals, "NO TITLE", while the project node stores
        // "No Title".
        assertEquals("NO TITLE", text(row(detail, R.id.recycler_view, 0), R.id.mNote));
    }

    @Test
    public void feedPostKeepsItsOwnerForTheAccountGrid() {
        // The post is made as the operator, so OPERATOR_EMAIL is the owner the account grid must
        // pass on.
        signInOperator();

        // ImagePosAdapter's "post to feed" starts the screen so.
        Activity share = start(ShareImageActivity.class, new Intent().putExtra("image_url", "file:///foto.jpg")
                .putExtra("image_key", "k1").putExtra("image_album", "Liburan"));
        ((TextView) share.findViewById(R.id.text_description)).setText("pantai");
        share.findViewById(R.id.feed_share).performClick();
        idle();

        Activity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_account);
        idle();
        // The account tab's grid is expected to show the post just shared as its first item.
        row(main, R.id.recycler_view, 0).findViewById(R.id.imageview_widget).performClick();
        Intent unshare = shadowOf(main).getNextStartedActivity();
        assertEquals(UnshareImageActivity.class.getName(), unshare.getComponent().getClassName());
        // The key is exactly "owmer"; a check under any other spelling would read null.
        assertEquals(OPERATOR_EMAIL, unshare.getStringExtra("owmer"));
    }

    /** A later search replaces an earlier one for good, and a closed search screen no longer follows the data. */
    @Test
    public void albumSearchFollowsOnlyTheLastSearchWhileOpen() {
        signUp("tamu@zaap.local", "tamu");
        put("tags/t1", "album_name", "Liburan Bali", "uid", OPERATOR, "owner", OPERATOR_EMAIL, "tag_user", "al1", "pin", "");
        put("tags/t2", "album_name", "Pantai", "uid", OPERATOR, "owner", OPERATOR_EMAIL, "tag_user", "al2", "pin", "");
        // Built through a controller rather than start, so the same screen can be paused, stopped
        // and destroyed later.
        ActivityController<SearchAlbumActivity> controller = Robolectric.buildActivity(SearchAlbumActivity.class).setup();
        Activity search = controller.get();
        // Two searches on one screen: "Libur" matches t1, then "Pant" matches t2. row(..., 0)
        // requires a first row after each search before the next one starts.
        for (String name : new String[]{"Libur", "Pant"}) {
            ((EditText) search.findViewById(R.id.editTextSearch)).setText(name);
            search.findViewById(R.id.searchButton).performClick();
            idle();
            row(search, R.id.recycler_view, 0);
        }
        // t1 matches only the first search. If that search still listened, this change would bring
        // "Liburan Bali" back, and the count would no longer be 1 with "Pantai" first.
        put("tags/t1", "pin", "1234");
        RecyclerView list = search.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Pantai", text(row(search, R.id.recycler_view, 0), R.id.text_album_name));

        // After destroy, the new tag "Pantai Indah" starts with "Pant" like the last search, so a
        // screen still listening would show 2 items instead of 1.
        controller.pause().stop().destroy();
        put("posts/" + OPERATOR + "/p1", "mAlbum", "Pantai", "mImageUrl", "file:///foto.jpg");
        put("tags/t3", "album_name", "Pantai Indah", "uid", OPERATOR, "owner", OPERATOR_EMAIL, "tag_user", "al3", "pin", "");
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * setClass changes the caller's Intent itself and returns it, so extras already on it, as on a
     * captured Intent, are kept when it is handed to open.
     */
    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        return open(intent.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void closedFollowedAlbumAndItsProjectItemStopListening() {
        // budi owns the album "pantai" with one photo, p1. The later signUp, me, is the account
        // whose project p1 receives the item.
        String budi = signUp("budi@zaap.local", "budi");
        put("posts/" + budi + "/p1", "mAlbum", "pantai", "mImageUrl", "file:///img/p1.jpg", "mFilesize", 1L);
        String me = signUp("tamu@zaap.local", "tamu");
        put("project/" + me + "/p1", "projectId", "p1", "projectName", "CD Saya", "item", "Album CD Pack", "note", "No Title");
        // Built with a controller so it can be destroyed later; setup() brings the screen up to
        // resumed.
        ActivityController<SelectedFollowalbumActivity> screen = Robolectric.buildActivity(
                SelectedFollowalbumActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectedFollowalbumActivity.class)
                        .putExtra("album_name", "pantai").putExtra("uid", budi)).setup();
        idle();
        Activity album = screen.get();
        album.findViewById(R.id.burn_cd).performClick();
        idle();
        ListView projects = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);
        idle();
        // The project item sits under a generated key, so the first child of items is taken; its
        // mImageUrl must be budi's p1 image.
        Map<?, ?> items = (Map<?, ?>) read("project/" + me + "/p1/items");
        assertEquals("file:///img/p1.jpg", ((Map<?, ?>) items.values().iterator().next()).get("mImageUrl"));
        screen.pause().stop().destroy();

        // The item is taken out of the project, then the owner's album changes.
        FirebaseDatabase.getInstance().getReference("project/" + me + "/p1/items").removeValue();
        // Each of these writes would reach a screen or project item that still listened: p1's new
        // URL, a second photo p2 and a video v1, all in "pantai".
        put("posts/" + budi + "/p1", "mImageUrl", "file:///img/p1b.jpg");
        put("posts/" + budi + "/p2", "mAlbum", "pantai", "mImageUrl", "file:///img/p2.jpg", "mFilesize", 1L);
        put("videos/" + budi + "/v1", "mAlbum", "pantai", "mVideoUrl", "file:///vid/v1.mp4");
        // No listener may write the item back after its removal.
        assertNull(read("project/" + me + "/p1/items"));
        // The destroyed screen keeps its last state: one photo, not two, and the video list stays
        // GONE even though v1 now exists.
        assertEquals(1, ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, album.findViewById(R.id.recycler_video).getVisibility());
    }
}
