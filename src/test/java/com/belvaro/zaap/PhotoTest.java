/*
 * Robolectric tests that drive the photo pager and the album screen. Each test seeds database
 * paths with put, opens an activity with the intent extras its adapter would send, and taps menus:
 * pager rows by item index, album popups by resource id. It then checks stored data, started
 * intents, toasts, dialogs and the download manager's requests. All state lives in the seeded
 * paths and in Robolectric's records of the latest dialog and toast, so every tap is followed by
 * idle before anything is read. Menu indices depend on the viewer, because an owner's menu differs
 * from a guest's.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo screen (SelectedalbumPositionActivity with ImagePosAdapter) and the album screen's
 * storage rule and bulk deletes (SelectedalbumActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** A photo post as UploadActivity writes it, with both files stored. */
    private static void post(String uid, String key, String album, String owner, long kb) {
        // Both the low-res file (mImageUrl, under posts/) and the original (mImageOri, under ori/)
        // are stored, so later download checks can tell whether each file still exists; mFilesize
        // is the KB count the storage limit sums.
        put("posts/" + uid + "/" + key, "mAlbum", album, "mOwner", owner, "mFilesize", kb, "mName", key + ".jpg",
                "mImageUrl", stored("posts/" + uid + "/" + key + ".jpg", new byte[]{1, 2, 3}), "mImageOri", stored("ori/" + uid + "/" + key + ".jpg", new byte[]{1, 2, 3}));
    }

    /** Opens the photo as ImageAdapter does. */
    private static Activity openPhoto(String key, String owner) {
        // Always uses OPERATOR as the uid and position 0, so it fits only posts written under the
        // operator's uid.
        return openPhoto(OPERATOR, key, owner, 0);
    }

    /** Opens the pager on the album of the uid's post, at the position, as ImageAdapter does. */
    private static Activity openPhoto(String uid, String key, String owner, int pos) {
        // Reading the post back makes the intent carry exactly the stored url and album; if the
        // post is absent, read gives no map and post.get throws a NullPointerException.
        Map<?, ?> post = (Map<?, ?>) read("posts/" + uid + "/" + key);
        // The position travels as a String, e.g. 1 becomes "1", and the caption test reads it back
        // with getStringExtra.
        return open(new Intent(RuntimeEnvironment.getApplication(), SelectedalbumPositionActivity.class)
                .putExtra("image_url", (String) post.get("mImageUrl")).putExtra("image_key", key)
                .putExtra("image_album", (String) post.get("mAlbum")).putExtra("owner", owner).putExtra("pos", "" + pos));
    }

    /** Opens the menu of the photo at the first position and taps the item. */
    private static void menu(Activity photo, int item) {
        // Position 0 is the row the pager shows first when opened with pos 0.
        menu(photo, 0, item);
    }

    private static void menu(Activity photo, int position, int item) {
        // The menu button sits inside a bound pager row, so the row at the position must exist;
        // the idle after the click lets the dialog show before it is fetched as the latest one.
        row(photo, R.id.recycler_view, position).findViewById(R.id.sel_album_menu).performClick();
        idle();
        // The item is an index into the dialog's list, so the same number means different actions
        // for an owner and a guest.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    /** Picks the row of the latest single-choice dialog whose text is given. */
    private static void choose(String text) {
        // Rows match on String.valueOf of the adapter item, so spaces count, as in " Original ".
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every matching row is clicked, not only the first; when none matches nothing is clicked
        // and only idle runs.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    @Test
    public void ownerCaptionsPostsAndDeletesThePhoto() throws Exception {
        signInOperator();
        post(OPERATOR, "p1", "liburan", OPERATOR_EMAIL, 12);
        // The feed entry points back to p1 through sourceKey, so deleting the photo must also
        // delete it.
        put("feeds/f1", "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "p1", "mDesc", "pantai", "timeStamp", 1L);
        Map<?, ?> p1 = (Map<?, ?>) read("posts/" + OPERATOR + "/p1");
        Activity photo = openPhoto("p1", OPERATOR_EMAIL);

        // Item 4 of the owner's menu opens the caption dialog with one EditText.
        menu(photo, 4);
        AlertDialog caption = (AlertDialog) ShadowDialog.getLatestDialog();
        find(caption.getWindow().getDecorView(), EditText.class).setText("Pantai Kuta");
        caption.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Saving the caption finishes this screen; follow then takes the pager it reopened, so the
        // row checked below is freshly bound.
        assertTrue(photo.isFinishing());
        photo = follow(photo, SelectedalbumPositionActivity.class);
        // The caption is stored lower-cased: "Pantai Kuta" becomes "pantai kuta", both in the post
        // and in the row's caption view.
        assertEquals("pantai kuta", read("posts/" + OPERATOR + "/p1/caption"));
        assertEquals("pantai kuta", text(row(photo, R.id.recycler_view, 0), R.id.img_caption));

        // Item 2 starts ShareImageActivity with the photo's url, key and album as extras.
        menu(photo, 2);
        Intent share = shadowOf(photo).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(p1.get("mImageUrl"), share.getStringExtra("image_url"));
        assertEquals("p1", share.getStringExtra("image_key"));
        assertEquals("liburan", share.getStringExtra("image_album"));

        // Item 5 asks for confirmation; the positive button deletes the post, its feed entry and
        // both stored files, then shows the toast.
        menu(photo, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(photo.isFinishing());
        assertNull(read("posts/" + OPERATOR + "/p1"));
        assertNull(read("feeds/f1"));
        assertNull(download((String) p1.get("mImageUrl")));
        assertNull(download((String) p1.get("mImageOri")));
        assertEquals(" Terhapus", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadedPhotosDownloadAndAGuestReportsAndAddsThemToAProject() throws Exception {
        // signUp returns the new user's uid, under which the upload below writes its posts.
        String ani = signUp("ani@zaap.local", "ani");
        AlbumFlowTest.upload("liburan");
        idle();
        // The pager lists the album's photos in key order.
        Map<?, ?> posts = new TreeMap<>((Map<?, ?>) read("posts/" + ani));
        String key = (String) posts.keySet().iterator().next();
        Map<?, ?> p1 = (Map<?, ?>) posts.get(key), p2 = (Map<?, ?>) posts.values().toArray()[1];
        Activity photo = openPhoto(ani, key, "ani@zaap.local", 0);
        // The row's image view is handed to loaded before any menu use, since the download below
        // works on the shown photo.
        loaded(row(photo, R.id.recycler_view, 0).findViewById(R.id.imageview_widget));

        // The owner downloads the original of one photo and the low-res copy of the other.
        DownloadManager downloads = (DownloadManager) photo.getSystemService(Context.DOWNLOAD_SERVICE);
        // Item 0 at row 0 is Download, and the choice " Original " asks for the original file.
        menu(photo, 0, 0);
        choose(" Original ");
        // Reopening at position 1 makes the second row exist, so its menu can be tapped.
        photo = openPhoto(ani, key, "ani@zaap.local", 1);
        menu(photo, 1, 0);
        choose(" Low-Res ");
        // Request 0 must be p1's original (mImageOri) and request 1 p2's low-res copy (mImageUrl).
        assertEquals(2, shadowOf(downloads).getRequestCount());
        for (int i = 0; i < 2; i++) {
            Map<?, ?> post = i == 0 ? p1 : p2;
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(i));
            assertEquals(post.get(i == 0 ? "mImageOri" : "mImageUrl"), request.getUri().toString());
            // Repeated slashes are collapsed, so a path such as a//DCIM/ZAAP/x.jpg still ends with
            // /DCIM/ZAAP/x.jpg, the post's mName.
            String path = request.getDestination().getPath().replaceAll("/+", "/");
            assertTrue(path, path.endsWith("/DCIM/ZAAP/" + post.get("mName")));
        }

        // Signing up budi makes him the viewer, a guest of ani's photo, and the two projects give
        // one CD pack and one that is not.
        String budi = signUp("budi@zaap.local", "budi");
        put("project/" + budi + "/cd", "projectName", "CD Saya", "item", "Album CD Pack");
        put("project/" + budi + "/cetak", "projectName", "Cetak Liburan", "item", "Cetak Foto");
        photo = openPhoto(ani, key, "ani@zaap.local", 0);

        // A guest's menu: Download, Tambah ke Project, Share, Laporkan.
        menu(photo, 3);
        // Guest item 3 is Laporkan; the report is stored under reports/<photo key>/<reporter uid>.
        choose("Spam");
        Map<?, ?> report = (Map<?, ?>) read("reports/" + key + "/" + budi);
        assertEquals("Spam", report.get("reportCategory"));
        assertEquals("budi@zaap.local", report.get("submitBy"));
        assertEquals("ani@zaap.local", report.get("owner"));
        assertEquals("Photo", report.get("type"));

        // Only projects that are not an Album CD Pack are offered.
        menu(photo, 1);
        // Only one row is listed, because the Album CD Pack project is filtered out.
        ListView projects = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, projects.getAdapter().getCount());
        choose("Cetak Liburan");
        // The added item copies both file urls and stores the project's key ("cetak") as
        // projectId.
        Map<?, ?> items = (Map<?, ?>) read("project/" + budi + "/cetak/items");
        Map<?, ?> item = (Map<?, ?>) items.values().iterator().next();
        assertEquals(p1.get("mImageUrl"), item.get("mImageUrl"));
        assertEquals(p1.get("mImageOri"), item.get("mImageOri"));
        assertEquals("cetak", item.get("projectId"));
        assertEquals("Foto Ditambahkan ke Project\nCetak Liburan", ShadowToast.getTextOfLatestToast());
        // The CD project is untouched, since it was never offered.
        assertNull(read("project/" + budi + "/cd/items"));

        // A free guest may not download the original; a premium guest may.
        menu(photo, 0);
        // A free guest gets a toast for the original, and the request count stays at 2.
        choose(" Original ");
        assertEquals("Not Available for Free Account", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(downloads).getRequestCount());
        put("profiles/" + budi, "premium", 1);
        // After premium is set the pager is reopened, and the third request (index 2) is the
        // original of p1.
        photo = openPhoto(ani, key, "ani@zaap.local", 0);
        menu(photo, 0);
        choose(" Original ");
        assertEquals(p1.get("mImageOri"), shadowOf(shadowOf(downloads).getRequest(2)).getUri().toString());
    }

    /** Opens the own album as AlbumAdapter does, and taps the item of its album menu. */
    private static Activity openAlbum(String album) {
        // The extras match what AlbumAdapter sends for the operator's own album: its name, tag t1
        // and the operator's uid.
        return open(new Intent(RuntimeEnvironment.getApplication(), SelectedalbumActivity.class)
                .putExtra("album_name", album).putExtra("tag_user", "t1").putExtra("uid", OPERATOR));
    }

    private static void albumMenu(Activity album, int item) {
        // The album menu is a popup whose items are picked by resource id, not by index.
        album.findViewById(R.id.sel_album_menu).performClick();
        clickPopupItem(item);
    }

    /** Whether tapping upload_photo opened UploadActivity for the album; else the toast it showed. */
    private static String upload(Activity album) {
        // Resetting first keeps a toast from an earlier tap from being taken as this tap's answer.
        ShadowToast.reset();
        albumMenu(album, R.id.upload_photo);
        Intent next = shadowOf(album).getNextStartedActivity();
        // When no activity was started, the tap was refused, and the toast explains why.
        if (next == null) return ShadowToast.getTextOfLatestToast();
        assertEquals(UploadActivity.class.getName(), next.getComponent().getClassName());
        // The album name is read back as a CharSequence extra and must be the album that is open.
        assertEquals("liburan", next.getCharSequenceExtra("album_name").toString());
        return "upload";
    }

    /** Storage is the sum of mFilesize (KB) over all the user's posts; the limit itself is still allowed. */
    @Test
    public void uploadIsAllowedUpToTheFreeOrPremiumLimit() {
        // The totals below add up over all albums: 600000 in liburan plus 400000 in lain.
        signInOperator();
        // defaultvalue/freemaxSize is 1000000 KB.
        put("posts/" + OPERATOR + "/a", "mAlbum", "liburan", "mFilesize", 600000);
        put("posts/" + OPERATOR + "/b", "mAlbum", "lain", "mFilesize", 400000);
        Activity album = openAlbum("liburan");
        // 600000 + 400000 = 1000000 KB equals the free limit, and equal is still allowed.
        assertEquals("upload", upload(album));

        // One more KB makes 1000001, over the free limit, so the free-user toast shows.
        put("posts/" + OPERATOR + "/c", "mAlbum", "lain", "mFilesize", 1);
        assertEquals("You Reach your Max Size of Free User", upload(album));

        // A premium profile with maxSize 1000001 makes the current total exactly its limit again,
        // so upload is allowed.
        put("profiles/" + OPERATOR, "premium", 1, "maxSize", 1000001);
        album = openAlbum("liburan");
        assertEquals("upload", upload(album));
        // Post d makes 1000002, over the premium maxSize, which gives the premium message without
        // "of Free User".
        put("posts/" + OPERATOR + "/d", "mAlbum", "lain", "mFilesize", 1);
        album = openAlbum("liburan");
        assertEquals("You Reach your Max Size", upload(album));
    }

    @Test
    public void deletingAllPhotosOrVideosRemovesTheAlbumsFilesPostsAndFeeds() throws Exception {
        signInOperator();
        post(OPERATOR, "p1", "liburan", OPERATOR_EMAIL, 10);
        post(OPERATOR, "p2", "liburan", OPERATOR_EMAIL, 10);
        post(OPERATOR, "p3", "lain", OPERATOR_EMAIL, 10);
        // A video in the same album, with both of its files stored, plus feeds pointing at p2 and
        // v1, so both bulk deletes have feeds to remove.
        put("videos/" + OPERATOR + "/v1", "mAlbum", "liburan", "mVideoUrl", stored("videos/v1.mp4", new byte[]{1, 2, 3}),
                "mThumbnail", stored("videos/v1.jpg", new byte[]{1, 2, 3}));
        put("feeds/f1", "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "p2", "timeStamp", 1L);
        put("feeds/f2", "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "v1", "timeStamp", 2L);
        // The posts and the video are read before deleting, so their file urls are still known for
        // the checks afterwards.
        Map<?, ?> posts = (Map<?, ?>) read("posts/" + OPERATOR);
        Map<?, ?> video = (Map<?, ?>) read("videos/" + OPERATOR + "/v1");
        Activity album = openAlbum("liburan");

        // Deleting photos and then videos each shows a "Menyiapkan" toast and, after a delay, a
        // confirmation dialog.
        for (int item : new int[]{R.id.sel_delete_photo, R.id.sel_delete_video}) {
            albumMenu(album, item);
            assertEquals("Menyiapkan.....", ShadowToast.getTextOfLatestToast());
            // Advancing the main looper two seconds lets the delayed confirmation dialog appear
            // before it is fetched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Only p3, from the other album, survives; the whole videos node and the whole feeds node
        // are gone.
        assertEquals(Collections.singleton("p3"), ((Map<?, ?>) read("posts/" + OPERATOR)).keySet());
        assertNull(read("videos/" + OPERATOR));
        assertNull(read("feeds"));
        // Files are kept exactly for p3; p1's and p2's low-res and original files are deleted.
        for (Object key : new String[]{"p1", "p2", "p3"}) {
            Map<?, ?> post = (Map<?, ?>) posts.get(key);
            boolean kept = key.equals("p3");
            assertEquals(kept, download((String) post.get("mImageUrl")) != null);
            assertEquals(kept, download((String) post.get("mImageOri")) != null);
        }
        assertNull(download((String) video.get("mVideoUrl")));
        assertNull(download((String) video.get("mThumbnail")));
        // The album's file count reads "0" after both deletes.
        assertEquals("0", text(album, R.id.count_file));

        albumMenu(album, R.id.sel_delete_photo);
        // With no photos left, the photo delete shows a toast and no confirmation.
        assertEquals("Tidak ada Foto", ShadowToast.getTextOfLatestToast());
    }

    /** The premium limit is read once per tap: a later change of maxSize opens no upload by itself. */
    @Test
    public void laterMaxSizeChangeOpensNoUpload() {
        signInOperator();
        // A premium maxSize of 1000 with no posts leaves the total at 0, below the limit.
        put("profiles/" + OPERATOR, "premium", 1, "maxSize", 1000);
        Activity album = openAlbum("liburan");
        assertEquals("upload", upload(album));
        put("profiles/" + OPERATOR, "maxSize", 2000);
        // After the first tap, raising maxSize must not start a second UploadActivity.
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    /** The report categories are read once: one the operator adds later pops up no choice. */
    @Test
    public void reportCategoryAddedLaterPopsUpNothing() {
        // The post is written before ani signs up, so ani views the operator's photo as a guest.
        post(OPERATOR, "p1", "liburan", OPERATOR_EMAIL, 12);
        signUp("ani@zaap.local", "ani");
        Activity photo = openPhoto("p1", OPERATOR_EMAIL);
        // Guest item 3 opens the report categories, and Spam is chosen.
        menu(photo, 3);
        choose("Spam");
        put("report_items/report3", "reportName", "Lainnya");
        // A category added later must not pop up the choice dialog again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Swiped to the second photo and back, a caption of the first reopens the pager on the first. */
    @Test
    public void captionReopensThePagerOnThePhotoCaptioned() {
        signInOperator();
        post(OPERATOR, "p1", "liburan", OPERATOR_EMAIL, 12);
        post(OPERATOR, "p2", "liburan", OPERATOR_EMAIL, 12);
        Activity photo = openPhoto("p1", OPERATOR_EMAIL);
        RecyclerView pager = photo.findViewById(R.id.recycler_view);
        // Scrolling to row 1 and binding it before scrolling back exercises a pager that has bound
        // more than one row.
        pager.scrollToPosition(1);
        row(photo, R.id.recycler_view, 1);
        pager.scrollToPosition(0);
        menu(photo, 4);
        AlertDialog caption = (AlertDialog) ShadowDialog.getLatestDialog();
        find(caption.getWindow().getDecorView(), EditText.class).setText("Pantai");
        caption.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent reopened = shadowOf(photo).getNextStartedActivity();
        // The reopened pager's key and position are joined, so "p1 0" means photo p1 at position
        // 0.
        assertEquals("p1 0", reopened.getStringExtra("image_key") + " " + reopened.getStringExtra("pos"));
    }

    /** A change of the owner's profile while the photo is open lists the album again; the pager keeps working. */
    @Test
    public void ownerProfileChangeWhileThePhotoIsOpenKeepsThePager() {
        signInOperator();
        post(OPERATOR, "p1", "liburan", OPERATOR_EMAIL, 12);
        Activity photo = openPhoto("p1", OPERATOR_EMAIL);
        // The owner's profile changes while the pager is open.
        put("profiles/" + OPERATOR, "username", "operator2");
        // After the profile change the album is listed again, with still one item.
        assertEquals(1, ((RecyclerView) photo.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** A media store that takes no picture, as without the storage permission. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException("Permission denied");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Share when the media store takes no picture tells so, for the owner and for a guest. */
    @Test
    public void shareThatCannotStoreThePictureShowsAToast() throws Exception {
        // Registering under MediaStore.AUTHORITY routes media store calls made through the content
        // resolver to the refusing provider.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        String ani = signUp("ani@zaap.local", "ani");
        AlbumFlowTest.upload("liburan");
        idle();
        // The TreeMap's first key is the photo that pager position 0 shows.
        String key = new TreeMap<>((Map<?, ?>) read("posts/" + ani)).keySet().iterator().next().toString();
        // The owner's Share is item 3, a guest's item 2.
        for (int share : new int[]{3, 2}) {
            // The second round signs up budi, so the same photo is then shared by a guest.
            if (share == 2) signUp("budi@zaap.local", "budi");
            // Resetting the toast each round keeps the first round's toast from satisfying the
            // second check.
            ShadowToast.reset();
            Activity photo = openPhoto(ani, key, "ani@zaap.local", 0);
            loaded(row(photo, R.id.recycler_view, 0).findViewById(R.id.imageview_widget));
            menu(photo, share);
            assertEquals("Gagal Share Foto", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Share on a photo whose picture has not loaded (its files are not there) tells so. */
    @Test
    public void shareBeforeThePictureLoadsShowsAToast() {
        signInOperator();
        put("posts/" + OPERATOR + "/p1", "mAlbum", "liburan", "mOwner", OPERATOR_EMAIL, "mFilesize", 12,
                "mImageUrl", "file:///nonexistent/p1.jpg", "mImageOri", "file:///nonexistent/p1o.jpg");
        Activity photo = openPhoto("p1", OPERATOR_EMAIL);
        menu(photo, 3);
        // Owner item 3, Share, shows "Foto belum siap" instead of sharing.
        assertEquals("Foto belum siap", ShadowToast.getTextOfLatestToast());
    }

    /** A CD item takes the album's cover once: removed later, it does not come back when the album's first photo changes. */
    @Test
    public void removedCdItemStaysRemovedWhenTheAlbumChanges() {
        String budi = signUp("budi@zaap.local", "budi");
        // Budi's album pantai holds only p2, so p2 is its cover when the CD item is made.
        put("posts/" + budi + "/p2", "mAlbum", "pantai", "mImageUrl", "file:///img/p2.jpg");
        String ani = signUp("ani@zaap.local", "ani");
        put("project/" + ani + "/cd", "projectName", "CD Saya", "item", "Album CD Pack");
        // Ani opens budi's album with its uid, tag and email, as a visitor.
        Activity album = open(new Intent(RuntimeEnvironment.getApplication(), SelectedalbumActivity.class).putExtra("album_name", "pantai")
                .putExtra("uid", budi).putExtra("tagId", "tagB").putExtra("email", "budi@zaap.local"));
        // The bookmark button's popup offers burnCd, which asks which CD project to use.
        album.findViewById(R.id.addbookmark).performClick();
        clickPopupItem(R.id.burnCd);
        choose("CD Saya");
        Map<?, ?> items = (Map<?, ?>) read("project/" + ani + "/cd/items");
        // The new item takes p2's mImageUrl, the album's cover at that moment.
        assertEquals("file:///img/p2.jpg", ((Map<?, ?>) items.values().iterator().next()).get("mImageUrl"));

        // Removing the items and then adding p1 to the album must not recreate them.
        put("project/" + ani + "/cd", "items", null);
        put("posts/" + budi + "/p1", "mAlbum", "pantai", "mImageUrl", "file:///img/p1.jpg");
        assertNull(read("project/" + ani + "/cd/items"));
    }

    /** A closed album screen and a closed photo pager keep what they showed when the album, the bookmarks or the owner change. */
    @Test
    public void closedAlbumAndPhotoScreensStopListening() {
        String budi = signUp("budi@zaap.local", "budi");
        post(budi, "p1", "pantai", "budi@zaap.local", 12);
        String ani = signUp("ani@zaap.local", "ani");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedalbumActivity.class).putExtra("album_name", "pantai")
                .putExtra("uid", budi).putExtra("tagId", "tagB").putExtra("email", "budi@zaap.local");
        // setup runs the album screen through create, start and resume, so its listeners are
        // attached.
        ActivityController<SelectedalbumActivity> album = Robolectric.buildActivity(SelectedalbumActivity.class, intent).setup();
        Map<?, ?> p1 = (Map<?, ?>) read("posts/" + budi + "/p1");
        ActivityController<SelectedalbumPositionActivity> photo = Robolectric.buildActivity(SelectedalbumPositionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectedalbumPositionActivity.class).putExtra("image_url", (String) p1.get("mImageUrl"))
                        .putExtra("image_key", "p1").putExtra("image_album", "pantai").putExtra("owner", "budi@zaap.local").putExtra("pos", "0")).setup();
        // Idling lets both screens finish binding before their state is captured.
        idle();
        // The bookmark drawable and the pager adapter are captured to compare by identity after
        // the changes.
        Drawable bookmark = ((ImageView) album.get().findViewById(R.id.addbookmark)).getDrawable();
        RecyclerView.Adapter<?> pager = ((RecyclerView) photo.get().findViewById(R.id.recycler_view)).getAdapter();
        // Before the changes, the tab reads "Photo (1)" and the file count is 1.
        assertEquals("Photo (1) 1", text(album.get(), R.id.photoTab) + " " + text(album.get(), R.id.count_file));
        // Destroying both screens must detach them from the album, the bookmarks and the owner's
        // profile.
        album.pause().stop().destroy();
        photo.pause().stop().destroy();

        // A bookmark, a second photo, a video and a new username are written after both screens
        // are closed.
        put("follows/" + ani + "/tagB", "tag_user", "tagB", "album_name", "pantai");
        put("posts/" + budi + "/p2", "mAlbum", "pantai", "mOwner", "budi@zaap.local", "mFilesize", 12, "mImageUrl", "file:///img/p2.jpg");
        put("videos/" + budi + "/v1", "mAlbum", "pantai", "mVideoUrl", "file:///img/v1.mp4");
        put("profiles/" + budi, "username", "budi2");
        assertEquals("Photo (1) 1", text(album.get(), R.id.photoTab) + " " + text(album.get(), R.id.count_file));
        // assertSame checks that the very same drawable and adapter objects remain, so neither
        // screen was rebound.
        assertSame(bookmark, ((ImageView) album.get().findViewById(R.id.addbookmark)).getDrawable());
        assertSame(pager, ((RecyclerView) photo.get().findViewById(R.id.recycler_view)).getAdapter());
        assertEquals(1, pager.getItemCount());
    }
}
