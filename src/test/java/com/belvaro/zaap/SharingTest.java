/*
 * Exercises the account search, account album, chat and album-tab screens against data written
 * through Screens. signUp leaves the user created last signed in, so the order of signUp calls
 * decides whose screens open, and signIn switches users midway. Each scenario taps through real
 * activities with follow and row, then checks both the views and the database paths albums, tags,
 * follows, following and follower. The last two tests close a screen, change the data afterwards
 * and check the closed screen's views keep what they showed.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts (search, an account's shared albums, follow, chat) and album sharing on the album tab. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /** An album of the user as AlbumFragment adds it, with the share state given. */
    private static void album(String uid, String tag, String name, String share, String pin) {
        // Stores the tag twice, as the child key and as tag_user; owner is the uid followed by
        // "@zaap.local", not the email given to signUp.
        put("albums/" + uid + "/" + tag, "album_name", name, "owner", uid + "@zaap.local", "tag_user", tag,
                "timeStamp", 1L, "share", share, "pin", pin, "uid", uid);
    }

    private static Activity albumTab() {
        // Uses open rather than follow, so the screen is built directly without a starting
        // activity.
        Activity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.nav_btm_album).performClick();
        idle();
        return main;
    }

    private static void signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "rahasia1");
        idle();
    }

    private static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the row's share button and, when it asks for a PIN, sets the one given. */
    private static void share(Activity main, String pin) {
        // Always row 0, so the tests that call this keep a single album on the tab.
        row(main, R.id.recycler_view, 0).findViewById(R.id.share_btn).performClick();
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // find takes the first EditText in the dialog; the tests expect an empty PIN to share the
        // album open.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void searchedAccountShowsItsAlbumsAndIsFollowedUnfollowedAndChattedWith() {
        String budi = signUp("budi@zaap.local", "budi");
        put("tags/t1", "album_name", "pantai", "uid", budi, "owner", "budi@zaap.local", "tag_user", "a1", "pin", "");
        signUp("citra@zaap.local", "citra");
        // ani is created last and so is the signed-in user who searches, follows and chats.
        String ani = signUp("ani@zaap.local", "ani");

        Activity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.feed_search_account).performClick();
        Activity search = follow(main, SearchAccountActivity.class);
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("bu");
        search.findViewById(R.id.searchButton).performClick();
        idle();
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        View found = row(search, R.id.recycler_view, 0);
        assertEquals("budi", text(found, R.id.text_userName));
        found.performClick();

        Activity account = follow(search, AccountAlbumActivity.class);
        assertEquals("budi", text(account, R.id.choose_accText));
        assertEquals("pantai", text(row(account, R.id.recycler_view, 0), R.id.text_album_name));
        TextView followBtn = account.findViewById(R.id.followBtn);
        followBtn.performClick();
        idle();
        // Following writes two mirrored nodes, one under the follower's uid and one under the
        // followed uid.
        assertEquals(true, read("following/" + ani + "/" + budi + "/following"));
        assertEquals(true, read("follower/" + budi + "/" + ani + "/follower"));
        assertEquals("UnFollow", followBtn.getText().toString());
        main.findViewById(R.id.nav_btm_account).performClick();
        idle();
        assertEquals("1", text(main, R.id.follow_usr));
        followBtn.performClick();
        idle();
        // Unfollowing removes the nodes entirely, so reading the parents gives null rather than
        // false.
        assertNull(read("following/" + ani));
        assertNull(read("follower/" + budi));
        assertEquals("Follow", followBtn.getText().toString());
        // The account tab still open behind counts the follows again.
        assertEquals("0", text(main, R.id.follow_usr));

        account.findViewById(R.id.start_chat).performClick();
        Activity chat = follow(account, ChatActivity.class);
        assertEquals("budi", text(chat, R.id.choose_accText));
    }

    @Test
    public void albumIsSharedWithAPinUnsharedAndSharedOpen() {
        String budi = signUp("budi@zaap.local", "budi");
        album(budi, "a1", "pantai", "private", "");
        Activity main = albumTab();

        share(main, "1234");
        // Sharing creates one child under tags with a key the test doesn't know, so it takes the
        // only value instead of naming the key.
        Map<?, ?> tags = (Map<?, ?>) read("tags");
        assertEquals(1, tags.size());
        Map<?, ?> tag = (Map<?, ?>) tags.values().iterator().next();
        assertEquals("pantai", tag.get("album_name"));
        assertEquals("budi@zaap.local", tag.get("owner"));
        assertEquals("a1", tag.get("tag_user"));
        assertEquals(budi, tag.get("uid"));
        assertEquals("1234", tag.get("pin"));
        assertEquals("PIN", read("albums/" + budi + "/a1/share"));
        View shared = row(main, R.id.recycler_view, 0);
        assertEquals("PIN", text(shared, R.id.text_status));
        assertEquals(" : 1234", text(shared, R.id.text_pin));
        // A color filter on the share button marks the album as shared; unsharing below must clear
        // it to null.
        assertNotNull(((ImageView) shared.findViewById(R.id.share_btn)).getColorFilter());

        shared.findViewById(R.id.share_btn).performClick();
        idle();
        // For an album that is already shared, the share button asks for confirmation and then
        // unshares.
        confirm();
        assertEquals("Album  di Unshare", ShadowToast.getTextOfLatestToast());
        // With its only tag removed, the tags node no longer exists.
        assertNull(read("tags"));
        assertEquals("", read("albums/" + budi + "/a1/pin"));
        View unshared = row(main, R.id.recycler_view, 0);
        assertEquals("private", text(unshared, R.id.text_status));
        assertEquals("", text(unshared, R.id.text_pin));
        assertNull(((ImageView) unshared.findViewById(R.id.share_btn)).getColorFilter());

        // An empty PIN shares the album open to everyone.
        share(main, "");
        assertEquals("Album anda terbuka untuk semua user", ShadowToast.getTextOfLatestToast());
        Map<?, ?> open = (Map<?, ?>) ((Map<?, ?>) read("tags")).values().iterator().next();
        assertEquals("", open.get("pin"));
        assertEquals("open", text(row(main, R.id.recycler_view, 0), R.id.text_status));
    }

    @Test
    public void deletedAlbumLeavesTheTabAndItsBookmarkOnlyTellsSoUntilRemoved() {
        String budi = signUp("budi@zaap.local", "budi");
        album(budi, "a1", "pantai", "open", "");
        put("tags/t1", "album_name", "pantai", "uid", budi, "owner", "budi@zaap.local", "tag_user", "a1", "pin", "");
        String ani = signUp("ani@zaap.local", "ani");
        // ani bookmarks budi's album under follows with the same fields as its tag.
        put("follows/" + ani + "/a1", "album_name", "pantai", "uid", budi, "owner", "budi@zaap.local", "tag_user", "a1", "pin", "");

        // ani was created last, so the test signs back in as budi to delete his album.
        signIn("budi@zaap.local");
        Activity main = albumTab();
        row(main, R.id.recycler_view, 0).findViewById(R.id.text_album_name).performClick();
        Activity album = follow(main, SelectedalbumActivity.class);
        album.findViewById(R.id.sel_album_menu).performClick();
        clickPopupItem(R.id.sel_delete_album);
        confirm();
        // Deleting an empty album finishes SelectedalbumActivity.
        assertTrue(album.isFinishing());
        assertNull(read("albums/" + budi));
        assertNull(read("tags"));
        // The main screen behind shows its empty view in place of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycler_emptyvrt).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recycler_view).getVisibility());

        signIn("ani@zaap.local");
        Activity mine = albumTab();
        View bookmark = row(mine, R.id.recycler_viewhrz, 0);
        bookmark.findViewById(R.id.albumView).performClick();
        idle();
        // The bookmark's album and tag are gone, so opening it shows a toast and starts no screen.
        assertEquals("Not Shared/Deleted by owner", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mine).getNextStartedActivity());
        bookmark.findViewById(R.id.del_share).performClick();
        confirm();
        // Removing the bookmark deletes ani's only follows entry, leaving no follows node at all.
        assertNull(read("follows/" + ani));
        assertEquals(View.GONE, mine.findViewById(R.id.recycler_viewhrz).getVisibility());
    }

    /** A bookmark opens nothing once its album went private or got a new PIN; an album with files can't be deleted. */
    @Test
    public void bookmarkNeedsTheSharedPinAndAnAlbumWithFilesStays() {
        String budi = signUp("budi@zaap.local", "budi");
        album(budi, "a1", "pantai", "PIN", "9999");
        // A post whose mAlbum names the album counts as a file, which must block deletion below.
        put("posts/" + budi + "/p1", "mAlbum", "pantai", "mImageUrl", "", "mFilesize", 10L);
        String ani = signUp("ani@zaap.local", "ani");
        // The album asks for 9999 while the bookmark holds 1234, so opening it must show the
        // wrong-PIN dialog.
        put("follows/" + ani + "/a1", "album_name", "pantai", "uid", budi, "owner", "budi@zaap.local", "tag_user", "a1", "pin", "1234");

        Activity mine = albumTab();
        row(mine, R.id.recycler_viewhrz, 0).findViewById(R.id.albumView).performClick();
        idle();
        assertEquals("Wrong PIN or Album Not Shared.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Once the album is private, the same tap gives the not-shared toast instead of the PIN
        // dialog.
        put("albums/" + budi + "/a1", "share", "private", "pin", "");
        row(mine, R.id.recycler_viewhrz, 0).findViewById(R.id.albumView).performClick();
        idle();
        assertEquals("Not Shared/Deleted by owner", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mine).getNextStartedActivity());

        signIn("budi@zaap.local");
        // Opened directly with the album_name, tag_user and uid extras instead of through the
        // album tab.
        Activity album = open(new Intent(RuntimeEnvironment.getApplication(), SelectedalbumActivity.class)
                .putExtra("album_name", "pantai").putExtra("tag_user", "a1").putExtra("uid", budi));
        album.findViewById(R.id.sel_album_menu).performClick();
        clickPopupItem(R.id.sel_delete_album);
        assertEquals("Your Album is not Empty", ShadowToast.getTextOfLatestToast());
        // The album node is still there after the refused delete.
        assertEquals("pantai", read("albums/" + budi + "/a1/album_name"));
    }

    /** A later search keeps its own results when an earlier search's match changes; a closed search lists no new match. */
    @Test
    public void laterSearchKeepsItsResultsAndClosedSearchStops() {
        String budi = signUp("budi@zaap.local", "budi");
        signUp("citra@zaap.local", "citra");
        // Built through a controller so the test can later drive it through pause, stop and
        // destroy.
        ActivityController<SearchAccountActivity> controller = Robolectric.buildActivity(SearchAccountActivity.class).setup();
        Activity search = controller.get();
        // Two searches on the same screen, first "bu", then "ci".
        for (String text : new String[]{"bu", "ci"}) {
            ((EditText) search.findViewById(R.id.editTextSearch)).setText(text);
            search.findViewById(R.id.searchButton).performClick();
            idle();
        }
        // Renaming budi changes the first search's match; the list must still hold only the second
        // search's result, citra.
        put("profiles/" + budi, "username", "budiman");
        RecyclerView list = search.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("citra", text(row(search, R.id.recycler_view, 0), R.id.text_userName));

        controller.pause().stop().destroy();
        signUp("cinta@zaap.local", "cinta");
        // cinta matches "ci" but is added after destroy, so the count must stay at one.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A closed account screen keeps its follow button and album list when the follow and the shared albums change after it. */
    @Test
    public void closedAccountScreenKeepsItsButtonAndAlbums() {
        String budi = signUp("budi@zaap.local", "budi");
        put("tags/t1", "album_name", "pantai", "uid", budi, "owner", "budi@zaap.local", "tag_user", "a1", "pin", "");
        String ani = signUp("ani@zaap.local", "ani");
        // Opens budi's account screen as ani, with the uid and username extras.
        ActivityController<AccountAlbumActivity> account = Robolectric.buildActivity(AccountAlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountAlbumActivity.class)
                        .putExtra("uid", budi).putExtra("username", "budi")).setup();
        idle();
        // The button text and adapter are captured before closing and compared again after the
        // data changes.
        String button = text(account.get(), R.id.followBtn);
        RecyclerView albums = account.get().findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> shown = albums.getAdapter();
        account.pause().stop().destroy();

        // A follow and a new tag are written after destroy; neither may change the closed screen.
        put("following/" + ani + "/" + budi, "following", true);
        put("tags/t2", "album_name", "gunung", "uid", budi, "owner", "budi@zaap.local", "tag_user", "a2", "pin", "");
        assertEquals(button, text(account.get(), R.id.followBtn));
        // Same adapter instance, so the list was not replaced.
        assertEquals(shown, albums.getAdapter());
    }
}
