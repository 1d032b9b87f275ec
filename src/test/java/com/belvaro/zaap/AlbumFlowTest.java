/*
 * Exercises the album screens and their helpers under Robolectric. Each test seeds the database
 * with signUp and put, opens activities, clicks, and reads the database or the shown text back.
 * The Picked provider serves picked images the way a gallery would, so ImageFilePath sees both a
 * provider that lists a file path and one that lists none; jpeg() writes the files it serves.
 * upload() and swipeFirstCardAndLetGo() are shared steps, and rebind() imitates a RecyclerView
 * reusing a row so the album covers can be checked against the album a row showed before.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album flow: the album tab (Album), an opened album's photo and video grids
 * (ImageAdapter, VideoAdapter), the photo upload (ImageFilePath, UploadListAdapter) and the card
 * swiping of the project screens (SwipeController).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumFlowTest {

    @Test
    public void albumTabListsOwnAndBookmarkedAlbumsAndOpensThem() {
        // budi is signed up first and ani second, and ani, the last one, is the account the main
        // screen opens for.
        String budi = signUp("budi@zaap.local", "budi");
        Map<String, Object> shared = map("album_name", "pantai", "uid", budi, "owner", "budi@zaap.local", "tag_user", "tagB", "pin", "");
        FirebaseDatabase.getInstance().getReference("albums/" + budi + "/tagB").updateChildren(shared);
        // share is set only on budi's own album, so the bookmark copy written below has no share
        // key.
        FirebaseDatabase.getInstance().getReference("albums/" + budi + "/tagB/share").setValue("open");
        String ani = signUp("ani@zaap.local", "ani");
        // A bookmark as SelectedalbumActivity's add_bookmark writes it.
        FirebaseDatabase.getInstance().getReference("follows/" + ani + "/tagB").updateChildren(shared);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_album);
        idle();
        View tab = main.findViewById(R.id.main_container);

        // A new album through the add dialog, as AlbumFragment writes it.
        tab.findViewById(R.id.addAlbum).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name is typed with spaces and a capital, and the row below shows it trimmed and in
        // lower case.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(" Liburan ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        View own = row(tab, R.id.recycler_view, 0);
        assertEquals("liburan", text(own, R.id.text_album_name));
        // A newly added album starts as private.
        assertEquals("private", text(own, R.id.text_status));
        View bookmark = row(tab, R.id.recycler_viewhrz, 0);
        assertEquals("pantai", text(bookmark, R.id.text_album_name));
        // A further idle before the reference is read lets that text settle after the row is
        // bound.
        idle();
        assertEquals("budi", text(bookmark, R.id.text_reference));

        own.findViewById(R.id.text_album_name).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectedalbumActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("liburan", opened.getStringExtra("album_name"));
        // The own row passes the owner's uid and its generated key as tag_user; the key is only
        // checked to exist under albums/<uid>.
        assertEquals(ani, opened.getStringExtra("uid"));
        assertTrue(((Map<?, ?>) read("albums/" + ani)).containsKey(opened.getStringExtra("tag_user")));

        bookmark.findViewById(R.id.albumView).performClick();
        idle();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectedalbumActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(budi, opened.getStringExtra("uid"));
        assertEquals("pantai", opened.getStringExtra("album_name"));
        // A bookmark row passes its key as tagId rather than tag_user, and passes bookmarked as
        // the string "true".
        assertEquals("tagB", opened.getStringExtra("tagId"));
        assertEquals("true", opened.getStringExtra("bookmarked"));
    }

    @Test
    public void openedAlbumShowsPhotoAndVideoGridsThatOpenTheirItem() {
        String ani = signUp("ani@zaap.local", "ani");
        // Two photos in liburan and one in another album; only the two in liburan count for the
        // tab and the grid.
        for (String key : new String[]{"p1", "p2"}) {
            put("posts/" + ani + "/" + key, "mAlbum", "liburan", "mImageUrl", "file:///img/" + key + ".jpg",
                    "mImageOri", "file:///ori/" + key + ".jpg", "mOwner", "ani@zaap.local", "mFilesize", 12);
        }
        put("posts/" + ani + "/p3", "mAlbum", "lain", "mFilesize", 1);
        put("videos/" + ani + "/v1", "mAlbum", "liburan", "mVideoUrl", "file:///vid/v1.mp4", "mThumbnail", "file:///vid/v1.jpg");

        // As AlbumAdapter opens an album.
        Activity album = open(new Intent(RuntimeEnvironment.getApplication(), SelectedalbumActivity.class)
                .putExtra("album_name", "liburan").putExtra("tag_user", "tagA").putExtra("uid", ani));
        // The tab titles carry the counts: 2 photos in liburan and 1 video.
        assertEquals("Photo (2)", text(album, R.id.photoTab));
        assertEquals("Video (1)", text(album, R.id.videoTab));

        // Row 1 is p2, since the posts are listed in key order, p1 then p2.
        row(album, R.id.recycler_view, 1).performClick();
        Intent photo = shadowOf(album).getNextStartedActivity();
        assertEquals(SelectedalbumPositionActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("file:///img/p2.jpg", photo.getStringExtra("image_url"));
        assertEquals("p2", photo.getStringExtra("image_key"));
        assertEquals("liburan", photo.getStringExtra("image_album"));
        assertEquals("ani@zaap.local", photo.getStringExtra("owner"));
        // The position is passed as the string "1", not as an int.
        assertEquals("1", photo.getStringExtra("pos"));
        Activity position = open(photo);
        // The position screen lists the same two photos of the album and leaves out p3.
        assertEquals(2, ((RecyclerView) position.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        row(album, R.id.recycler_video, 0).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file:///vid/v1.mp4", play.getStringExtra("video_url"));
        // Only checks that the player screen starts with this intent without throwing.
        Robolectric.buildActivity(PlayVideoActivity.class, play).setup();
    }

    /** A picker's content: URIs for files written in the test, as a gallery provider answers; b.jpg has no file path, as a cloud provider's. */
    public static class Picked extends ContentProvider {
        static final String AUTHORITY = "com.belvaro.zaap.test.picked";

        /**
         * Maps a URI to the cache file named by its last segment, where jpeg() writes the files.
         */
        File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_display_name", "_size", "_data"});
            // Names starting with b get a null _data, so ImageFilePath finds no path and copies
            // the content through openInputStream instead.
            String path = uri.getLastPathSegment().startsWith("b") ? null : file(uri).getPath();
            // The size is the file's length, which is 0 once the file is gone.
            c.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length(), path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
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

    static Uri jpeg(String name, int color) throws Exception {
        // A 40x30 image with one coloured pixel, so files made with different colours have
        // different contents.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, color);
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(img, "jpg", file);
        Uri uri = Uri.parse("content://" + Picked.AUTHORITY + "/" + name);
        // The provider's file contents, as openInputStream reads them.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            // A new stream is opened on each call, so the file can be read more than once.
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        return uri;
    }

    /** Opens UploadActivity for the album, as SelectedalbumActivity's gotoUpload does, and picks two images there. */
    static Activity upload(String album) throws Exception {
        // The provider must be registered before UploadActivity resolves the picked URIs.
        Robolectric.setupContentProvider(Picked.class, Picked.AUTHORITY);
        Activity upload = Robolectric.buildActivity(UploadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UploadActivity.class).putExtra("album_name", (CharSequence) album)).setup().get();
        upload.findViewById(R.id.choose_image_btn).performClick();
        // The chooser intent comes from the started-for-result record, so the result answers that
        // same request.
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        // Two picks: a.jpg, which the provider lists with a path, and b.jpg, which it lists
        // without one.
        ClipData picked = new ClipData("pick", new String[]{"image/jpeg"}, new ClipData.Item(jpeg("a.jpg", 0xff0000)));
        picked.addItem(new ClipData.Item(jpeg("b.jpg", 0x00ff00)));
        Intent result = new Intent();
        result.setClipData(picked);
        // Delivers the pick with RESULT_OK, as the chooser would.
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, result);
        return upload;
    }

    @Test
    public void uploadListsPickedImagesThenStoresAndPostsThem() throws Exception {
        String ani = signUp("ani@zaap.local", "ani");
        Activity upload = upload("liburan");

        // The rows are filled as soon as the result arrives, before any upload has finished.
        assertEquals("a.jpg", text(row(upload, R.id.upload_list, 0), R.id.upload_filename));
        assertEquals("b.jpg", text(row(upload, R.id.upload_list, 1), R.id.upload_filename));
        idle();
        // After idle both uploads have finished, and each row's size text has been replaced by
        // "done".
        assertEquals("done", text(row(upload, R.id.upload_list, 0), R.id.upload_filesize));
        assertEquals("done", text(row(upload, R.id.upload_list, 1), R.id.upload_filesize));

        // Each post links its own compressed copy and its own original.
        Map<?, ?> posts = (Map<?, ?>) read("posts/" + ani);
        // One post per picked image.
        assertEquals(2, posts.size());
        for (Object value : posts.values()) {
            Map<?, ?> post = (Map<?, ?>) value;
            assertEquals("liburan", post.get("mAlbum"));
            assertEquals("ani@zaap.local", post.get("mOwner"));
            assertNotNull(download((String) post.get("mImageUrl")));
            // mName names the picked file in the cache folder; the stored original must equal that
            // file byte for byte, while the compressed copy only has to exist.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), (String) post.get("mName"));
            assertArrayEquals(Files.readAllBytes(file.toPath()),
                    download((String) post.get("mImageOri")));
        }
    }

    /** Drags the first card sideways, checks that it follows the finger, lets go and checks that it goes back. */
    static void swipeFirstCardAndLetGo(RecyclerView rv) {
        View card = row(rv, rv.getId(), 0);
        // ItemTouchHelper moves the card while the list draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        // The item count is kept to show afterwards that the swipe removed nothing.
        int count = rv.getAdapter().getItemCount();
        // The touch starts 20 px into the card from its left edge and 10 px from its top.
        float x = card.getLeft() + 20, y = card.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px, 50 ms apart, take the finger 600 px to the right over 500 ms.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + 60 * i, y, 0));
        }
        rv.draw(canvas);
        // More than half of the 600 px drag must have reached the card.
        assertTrue("the card follows the finger", card.getTranslationX() > 300);
        // The release comes 50 ms after the last move, at the same 600 px.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x + 600, y, 0));
        // Twenty steps of 100 ms give the return animation two seconds, with a draw after each
        // step so ItemTouchHelper updates the card.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            rv.draw(canvas);
        }
        assertEquals(0f, card.getTranslationX(), 0f);
        assertEquals(count, rv.getAdapter().getItemCount());
        // The same view is still at position 0, so the card was neither removed nor rebound.
        assertSame(card, row(rv, rv.getId(), 0));
    }

    @Test
    public void swipedProjectCardsGoBackInPlace() {
        Activity pick = Robolectric.buildActivity(PickProjectActivity.class).setup().get();
        idle();
        swipeFirstCardAndLetGo((RecyclerView) pick.findViewById(R.id.recycler_view));
        // The first print option is still the first row after the swipe.
        assertEquals("Album CD Pack", text(row(pick, R.id.recycler_view, 0), R.id.text_print_name));

        // A project item as AlbumAdapter's CD option writes it, opened as ProjectItemAdapter opens it.
        String ani = signUp("ani@zaap.local", "ani");
        // amount is a Long so that the map compares equal to what the database gives back.
        Map<String, Object> item = map("amount", 2L, "key", "i1", "projectId", "pr1", "albumName", "liburan", "note", "No Title");
        FirebaseDatabase.getInstance().getReference("project/" + ani + "/pr1/projectName").setValue("kado");
        FirebaseDatabase.getInstance().getReference("project/" + ani + "/pr1/items/i1").updateChildren(item);
        Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class)
                .putExtra("projectId", "pr1").putExtra("projectName", "kado"));
        swipeFirstCardAndLetGo((RecyclerView) detail.findViewById(R.id.recycler_view));
        // The swipe wrote nothing: the item reads back exactly as it was written.
        assertEquals(item, read("project/" + ani + "/pr1/items/i1"));
    }

    /** An image the gallery lists at a path that cannot be opened still gets its post, and so does the next one. */
    @Test
    public void imageAtAPathThatCannotBeOpenedIsPostedWithTheOthers() throws Exception {
        String ani = signUp("ani@zaap.local", "ani");
        // The provider is registered directly here because upload() would pick a.jpg and b.jpg
        // instead.
        Robolectric.setupContentProvider(Picked.class, Picked.AUTHORITY);
        Activity upload = Robolectric.buildActivity(UploadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UploadActivity.class).putExtra("album_name", (CharSequence) "liburan")).setup().get();
        upload.findViewById(R.id.choose_image_btn).performClick();
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        // c.jpg's contents come through the provider, but the file at its listed path is gone.
        Uri c = jpeg("c.jpg", 0x0000ff);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.jpg");
        // The bytes are read before the file is deleted, so the provider can still serve them.
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(file.delete());
        // Replaces the stream set up by jpeg(), which reads from the deleted file, with one over
        // the saved bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(c, () -> new ByteArrayInputStream(bytes));
        ClipData picked = new ClipData("pick", new String[]{"image/jpeg"}, new ClipData.Item(c));
        // a.jpg comes after c.jpg, so the check also covers the image that follows the failing
        // one.
        picked.addItem(new ClipData.Item(jpeg("a.jpg", 0xff0000)));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, result);
        idle();
        // Both images end up as posts.
        assertEquals(2, ((Map<?, ?>) read("posts/" + ani)).size());
    }

    /** Binds the list's row at one position again to the album at another, as scrolling recycles a row. */
    private static RecyclerView.ViewHolder rebind(View tab, int listId, int from, int to) {
        row(tab, listId, from);
        RecyclerView list = tab.findViewById(listId);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        // Binds the holder at from with the data of position to, as the adapter does when
        // scrolling reuses a row; idle lets the listeners started by that bind answer.
        list.getAdapter().bindViewHolder(holder, to);
        idle();
        return holder;
    }

    /**
     * Opens MainActivity for the signed-in user and switches its bottom bar to the album tab,
     * idling after each step.
     */
    private static Activity albumTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_album);
        idle();
        return main;
    }

    @Test
    public void recycledAlbumRowsShowOnlyTheirNewAlbum() {
        String budi = signUp("budi@zaap.local", "budi");
        String ani = signUp("ani@zaap.local", "ani");
        // a1 is a PIN-shared album with a matching entry under tags/, while a2 is private with no
        // PIN, so the rebound row must drop a1's PIN and share tint.
        put("albums/" + ani + "/a1", "album_name", "pantai", "uid", ani, "owner", "ani@zaap.local", "tag_user", "a1", "share", "PIN", "pin", "1234");
        put("tags/t1", "album_name", "pantai", "uid", ani, "owner", "ani@zaap.local", "tag_user", "a1", "pin", "1234");
        put("albums/" + ani + "/a2", "album_name", "gunung", "uid", ani, "owner", "ani@zaap.local", "tag_user", "a2", "share", "private", "pin", "");
        // Both bookmarks belong to budi, and the rows come in key order, f1 then f2.
        put("follows/" + ani + "/f1", "album_name", "laut", "uid", budi, "owner", "budi@zaap.local", "tag_user", "f1", "pin", "");
        put("follows/" + ani + "/f2", "album_name", "danau", "uid", budi, "owner", "budi@zaap.local", "tag_user", "f2", "pin", "");
        View tab = albumTab().findViewById(R.id.main_container);

        // The shared pantai row now shows the private gunung album.
        View own = rebind(tab, R.id.recycler_view, 0, 1).itemView;
        assertEquals("gunung", text(own, R.id.text_album_name));
        // An empty PIN text and no colour filter on the share button show that nothing of the
        // shared album remains.
        assertEquals("", text(own, R.id.text_pin));
        assertNull(((ImageView) own.findViewById(R.id.share_btn)).getColorFilter());
        View bookmark = rebind(tab, R.id.recycler_viewhrz, 0, 1).itemView;
        assertEquals("danau", text(bookmark, R.id.text_album_name));

        // Photos added to the albums the rows showed before leave their covers alone.
        Drawable ownCover = ((ImageView) own.findViewById(R.id.albumView)).getDrawable();
        Drawable bookmarkCover = ((ImageView) bookmark.findViewById(R.id.albumView)).getDrawable();
        put("posts/" + ani + "/p1", "mAlbum", "pantai", "mImageUrl", "file:///img/p1.jpg", "mFilesize", 1L);
        put("posts/" + budi + "/q1", "mAlbum", "laut", "mImageUrl", "file:///img/q1.jpg", "mFilesize", 1L);
        assertSame(ownCover, ((ImageView) own.findViewById(R.id.albumView)).getDrawable());
        assertSame(bookmarkCover, ((ImageView) bookmark.findViewById(R.id.albumView)).getDrawable());

        // A photo added to the album that a row shows now starts loading as its cover.
        put("posts/" + ani + "/p2", "mAlbum", "gunung", "mImageUrl", "file:///img/p2.jpg", "mFilesize", 1L);
        put("posts/" + budi + "/q2", "mAlbum", "danau", "mImageUrl", "file:///img/q2.jpg", "mFilesize", 1L);
        assertNotSame(ownCover, ((ImageView) own.findViewById(R.id.albumView)).getDrawable());
        assertNotSame(bookmarkCover, ((ImageView) bookmark.findViewById(R.id.albumView)).getDrawable());
    }

    @Test
    public void leftAlbumTabAndAddedProjectItemStopListening() {
        String ani = signUp("ani@zaap.local", "ani");
        put("albums/" + ani + "/a1", "album_name", "pantai", "uid", ani, "owner", "ani@zaap.local", "tag_user", "a1", "share", "private", "pin", "");
        put("posts/" + ani + "/p1", "mAlbum", "pantai", "mImageUrl", "file:///img/p1.jpg", "mFilesize", 1L);
        put("follows/" + ani + "/f1", "album_name", "laut", "uid", ani, "owner", "ani@zaap.local", "tag_user", "f1", "pin", "");
        // A project node with no items yet, for the CD option to add to.
        put("project/" + ani + "/pr1", "projectId", "pr1", "projectName", "kado", "item", "Album CD Pack", "note", "No Title");
        Activity main = albumTab();

        // The CD button asks for confirmation and then lists the user's projects, where item 0 is
        // pr1.
        row(main, R.id.recycler_view, 0).findViewById(R.id.burn_cd).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ListView projects = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);
        idle();
        Map<?, ?> items = (Map<?, ?>) read("project/" + ani + "/pr1/items");
        // The added item carries p1's image URL.
        assertEquals("file:///img/p1.jpg", ((Map<?, ?>) items.values().iterator().next()).get("mImageUrl"));

        // The lists are kept before leaving the tab so they can still be checked after it is gone.
        RecyclerView own = main.findViewById(R.id.recycler_view);
        RecyclerView bookmarks = main.findViewById(R.id.recycler_viewhrz);
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_home);
        idle();

        // The item is taken out of the project, then the album and the bookmarks change.
        FirebaseDatabase.getInstance().getReference("project/" + ani + "/pr1/items").removeValue();
        put("posts/" + ani + "/p1", "mImageUrl", "file:///img/p1b.jpg");
        put("albums/" + ani + "/a2", "album_name", "gunung", "uid", ani, "owner", "ani@zaap.local", "tag_user", "a2", "share", "private", "pin", "");
        put("follows/" + ani + "/f2", "album_name", "danau", "uid", ani, "owner", "ani@zaap.local", "tag_user", "f2", "pin", "");
        // items stays removed, because nothing adds the item again when p1 changes after the add.
        assertNull(read("project/" + ani + "/pr1/items"));
        // The lists of the gone tab are left with no adapter, so later album and bookmark changes
        // bind nothing into them.
        assertNull(own.getAdapter());
        assertNull(bookmarks.getAdapter());
    }
}
