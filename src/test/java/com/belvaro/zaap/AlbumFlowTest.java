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
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album flow of issue 5: the album tab (Album), an opened album's photo and video grids
 * (ImageAdapter, VideoAdapter), the photo upload (ImageFilePath, UploadListAdapter) and the card
 * swiping of the project screens (SwipeController).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumFlowTest {

    /** Signs up as LoginActivity does and adds the username that SetUserActivity sets. */
    static String signUp(String email, String username) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "rahasia1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", uid);
        profile.put("email", email);
        profile.put("premium", 0);
        profile.put("maxSize", 0);
        profile.put("username", username);
        FirebaseDatabase.getInstance().getReference("profiles").child(uid).updateChildren(profile);
        idle();
        return uid;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at pos of a RecyclerView, laid out. */
    static View row(View parent, int listId, int pos) {
        RecyclerView rv = parent.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    @Test
    public void albumTabListsOwnAndBookmarkedAlbumsAndOpensThem() {
        String budi = signUp("budi@zaap.local", "budi");
        Map<String, Object> shared = new HashMap<>();
        shared.put("album_name", "pantai");
        shared.put("uid", budi);
        shared.put("owner", "budi@zaap.local");
        shared.put("tag_user", "tagB");
        shared.put("pin", "");
        FirebaseDatabase.getInstance().getReference("albums/" + budi + "/tagB").updateChildren(shared);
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
        find(dialog.getWindow().getDecorView(), EditText.class).setText(" Liburan ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        View own = row(tab, R.id.recycler_view, 0);
        assertEquals("liburan", text(own, R.id.text_album_name));
        assertEquals("private", text(own, R.id.text_status));
        View bookmark = row(tab, R.id.recycler_viewhrz, 0);
        assertEquals("pantai", text(bookmark, R.id.text_album_name));
        idle();
        assertEquals("budi", text(bookmark, R.id.text_reference));

        own.findViewById(R.id.text_album_name).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectedalbumActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("liburan", opened.getStringExtra("album_name"));
        assertEquals(ani, opened.getStringExtra("uid"));
        assertTrue(((Map<?, ?>) read("albums/" + ani)).containsKey(opened.getStringExtra("tag_user")));

        bookmark.findViewById(R.id.albumView).performClick();
        idle();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectedalbumActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(budi, opened.getStringExtra("uid"));
        assertEquals("pantai", opened.getStringExtra("album_name"));
        assertEquals("tagB", opened.getStringExtra("tagId"));
        assertEquals("true", opened.getStringExtra("bookmarked"));
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void openedAlbumShowsPhotoAndVideoGridsThatOpenTheirItem() {
        String ani = signUp("ani@zaap.local", "ani");
        for (String key : new String[]{"p1", "p2"}) {
            Map<String, Object> post = new HashMap<>();
            post.put("mAlbum", "liburan");
            post.put("mImageUrl", "file:///img/" + key + ".jpg");
            post.put("mImageOri", "file:///ori/" + key + ".jpg");
            post.put("mOwner", "ani@zaap.local");
            post.put("mFilesize", 12);
            FirebaseDatabase.getInstance().getReference("posts/" + ani + "/" + key).updateChildren(post);
        }
        FirebaseDatabase.getInstance().getReference("posts/" + ani + "/p3/mAlbum").setValue("lain");
        FirebaseDatabase.getInstance().getReference("posts/" + ani + "/p3/mFilesize").setValue(1);
        Map<String, Object> video = new HashMap<>();
        video.put("mAlbum", "liburan");
        video.put("mVideoUrl", "file:///vid/v1.mp4");
        video.put("mThumbnail", "file:///vid/v1.jpg");
        FirebaseDatabase.getInstance().getReference("videos/" + ani + "/v1").updateChildren(video);
        idle();

        // As AlbumAdapter opens an album.
        Intent open = new Intent().putExtra("album_name", "liburan").putExtra("tag_user", "tagA").putExtra("uid", ani);
        Activity album = Robolectric.buildActivity(SelectedalbumActivity.class, open.setClass(
                RuntimeEnvironment.getApplication(), SelectedalbumActivity.class)).setup().get();
        idle();
        View root = album.getWindow().getDecorView();
        assertEquals("Photo (2)", text(root, R.id.photoTab));
        assertEquals("Video (1)", text(root, R.id.videoTab));

        row(root, R.id.recycler_view, 1).performClick();
        Intent photo = shadowOf(album).getNextStartedActivity();
        assertEquals(SelectedalbumPositionActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("file:///img/p2.jpg", photo.getStringExtra("image_url"));
        assertEquals("p2", photo.getStringExtra("image_key"));
        assertEquals("liburan", photo.getStringExtra("image_album"));
        assertEquals("ani@zaap.local", photo.getStringExtra("owner"));
        assertEquals("1", photo.getStringExtra("pos"));
        Activity position = Robolectric.buildActivity(SelectedalbumPositionActivity.class, photo).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) position.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        row(root, R.id.recycler_video, 0).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file:///vid/v1.mp4", play.getStringExtra("video_url"));
        Robolectric.buildActivity(PlayVideoActivity.class, play).setup();
    }

    /** A picker's content: URIs for files written in the test, as a gallery provider answers. */
    public static class Picked extends ContentProvider {
        static final String AUTHORITY = "com.belvaro.zaap.test.picked";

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
            c.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length(), file(uri).getPath()});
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
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, color);
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(img, "jpg", file);
        Uri uri = Uri.parse("content://" + Picked.AUTHORITY + "/" + name);
        // The provider's file contents, as openInputStream reads them.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        return uri;
    }

    @Test
    public void uploadListsPickedImagesThenStoresAndPostsThem() throws Exception {
        String ani = signUp("ani@zaap.local", "ani");
        Robolectric.setupContentProvider(Picked.class, Picked.AUTHORITY);
        Uri a = jpeg("a.jpg", 0xff0000), b = jpeg("b.jpg", 0x00ff00);

        // As SelectedalbumActivity's gotoUpload opens it.
        Activity upload = Robolectric.buildActivity(UploadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UploadActivity.class).putExtra("album_name", (CharSequence) "liburan")).setup().get();
        upload.findViewById(R.id.choose_image_btn).performClick();
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        ClipData picked = new ClipData("pick", new String[]{"image/jpeg"}, new ClipData.Item(a));
        picked.addItem(new ClipData.Item(b));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, result);

        View root = upload.getWindow().getDecorView();
        assertEquals("a.jpg", text(row(root, R.id.upload_list, 0), R.id.upload_filename));
        assertEquals("b.jpg", text(row(root, R.id.upload_list, 1), R.id.upload_filename));
        idle();
        assertEquals("done", text(row(root, R.id.upload_list, 0), R.id.upload_filesize));
        assertEquals("done", text(row(root, R.id.upload_list, 1), R.id.upload_filesize));

        // Each post links its own compressed copy and its own original.
        Map<?, ?> posts = (Map<?, ?>) read("posts/" + ani);
        assertEquals(2, posts.size());
        for (Object value : posts.values()) {
            Map<?, ?> post = (Map<?, ?>) value;
            assertEquals("liburan", post.get("mAlbum"));
            assertEquals("ani@zaap.local", post.get("mOwner"));
            assertTrue(new File(Uri.parse((String) post.get("mImageUrl")).getPath()).isFile());
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), (String) post.get("mName"));
            assertArrayEquals(Files.readAllBytes(file.toPath()),
                    Files.readAllBytes(new File(Uri.parse((String) post.get("mImageOri")).getPath()).toPath()));
        }
    }

    /** Drags the first card sideways, checks that it follows the finger, lets go and checks that it goes back. */
    static void swipeFirstCardAndLetGo(RecyclerView rv) {
        View card = row(rv, rv.getId(), 0);
        // ItemTouchHelper moves the card while the list draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        int count = rv.getAdapter().getItemCount();
        float x = card.getLeft() + 20, y = card.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + 60 * i, y, 0));
        }
        rv.draw(canvas);
        assertTrue("the card follows the finger", card.getTranslationX() > 300);
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x + 600, y, 0));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            rv.draw(canvas);
        }
        assertEquals(0f, card.getTranslationX(), 0f);
        assertEquals(count, rv.getAdapter().getItemCount());
        assertSame(card, row(rv, rv.getId(), 0));
    }

    @Test
    public void swipedProjectCardsGoBackInPlace() {
        Activity pick = Robolectric.buildActivity(PickProjectActivity.class).setup().get();
        idle();
        swipeFirstCardAndLetGo((RecyclerView) pick.findViewById(R.id.recycler_view));
        assertEquals("Album CD Pack", ((TextView) row(pick.findViewById(R.id.recycler_view), R.id.recycler_view, 0)
                .findViewById(R.id.text_print_name)).getText().toString());

        // A project item as AlbumAdapter's CD option writes it, opened as ProjectItemAdapter opens it.
        String ani = signUp("ani@zaap.local", "ani");
        Map<String, Object> item = new HashMap<>();
        item.put("amount", 2L);
        item.put("key", "i1");
        item.put("projectId", "pr1");
        item.put("albumName", "liburan");
        item.put("note", "No Title");
        FirebaseDatabase.getInstance().getReference("project/" + ani + "/pr1/projectName").setValue("kado");
        FirebaseDatabase.getInstance().getReference("project/" + ani + "/pr1/items/i1").updateChildren(item);
        Activity detail = Robolectric.buildActivity(ProjectDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProjectDetailActivity.class).putExtra("projectId", "pr1").putExtra("projectName", "kado")).setup().get();
        idle();
        swipeFirstCardAndLetGo((RecyclerView) detail.findViewById(R.id.recycler_view));
        assertEquals(item, read("project/" + ani + "/pr1/items/i1"));
    }
}
