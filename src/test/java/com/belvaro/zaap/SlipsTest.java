package com.belvaro.zaap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The slips of issue 8, each through the screens that meet at it. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    private static final String OP = "TrUWeMBhCcMyr0Tzxc4CJWW7uAv2";
    private static final String OP_EMAIL = "operator@zaap.local";

    @Test
    public void pinAlbumOpenedFromTagsListKeepsItsPinInTheBookmark() {
        String me = signUp("tamu@zaap.local");
        put("albums/" + OP + "/al1", "album_name", "Liburan", "uid", OP, "owner", OP_EMAIL,
                "tag_user", "al1", "share", "PIN", "pin", "1234");
        put("tags/t1", "album_name", "Liburan", "uid", OP, "owner", OP_EMAIL, "tag_user", "al1", "pin", "1234");

        Activity account = start(AccountAlbumActivity.class, new Intent().putExtra("uid", OP).putExtra("username", "operator"));
        row((RecyclerView) account.findViewById(R.id.recycler_view), 0).performClick();
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(pinDialog.getWindow().getDecorView(), EditText.class).setText("1234");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(account).getNextStartedActivity();
        assertEquals("1234", opened.getStringExtra("pin"));

        Activity album = start(SelectedalbumActivity.class, opened);
        album.findViewById(R.id.addbookmark).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.add_bookmark) menu.performItemClick(null, i, i);
        }
        idle();
        assertEquals("1234", read("follows/" + me + "/al1/pin"));

        // The bookmark row of the album tab opens the album again.
        Activity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_album);
        idle();
        row((RecyclerView) main.findViewById(R.id.recycler_viewhrz), 0).findViewById(R.id.albumView).performClick();
        idle();
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectedalbumActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("1234", reopened.getStringExtra("pin"));
    }

    @Test
    public void albumSearchListsSharedAlbumsByNamePrefix() {
        signUp("tamu@zaap.local");
        put("tags/t1", "album_name", "Liburan Bali", "uid", OP, "owner", OP_EMAIL, "tag_user", "al1", "pin", "");

        Activity search = start(SearchAlbumActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("Libur");
        search.findViewById(R.id.searchButton).performClick();
        idle();
        View found = row((RecyclerView) search.findViewById(R.id.recycler_view), 0);
        assertEquals("Liburan Bali", ((TextView) found.findViewById(R.id.text_album_name)).getText().toString());
    }

    @Test
    public void followedAlbumAddedToProjectOpensInTheProject() {
        String me = signUp("tamu@zaap.local");
        put("project/" + me + "/p1", "projectId", "p1", "projectName", "CD Saya", "item", "Album CD Pack", "note", "No Title");

        // EventsAdapter's "to album" opens the event's album so.
        Activity album = start(SelectedFollowalbumActivity.class,
                new Intent().putExtra("album_name", "lomba foto").putExtra("uid", OP));
        album.findViewById(R.id.burn_cd).performClick();
        idle();
        ListView projects = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);
        idle();

        Activity detail = start(ProjectDetailActivity.class,
                new Intent().putExtra("projectId", "p1").putExtra("projectName", "CD Saya"));
        View item = row((RecyclerView) detail.findViewById(R.id.recycler_view), 0);
        assertEquals("NO TITLE", ((TextView) item.findViewById(R.id.mNote)).getText().toString());
    }

    @Test
    public void feedPostKeepsItsOwnerForTheAccountGrid() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(OP_EMAIL, "zaapoperator1");

        // ImagePosAdapter's "post to feed" starts the screen so.
        Activity share = start(ShareImageActivity.class, new Intent().putExtra("image_url", "file:///foto.jpg")
                .putExtra("image_key", "k1").putExtra("image_album", "Liburan"));
        ((TextView) share.findViewById(R.id.text_description)).setText("pantai");
        share.findViewById(R.id.feed_share).performClick();
        idle();

        Activity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_account);
        idle();
        row((RecyclerView) main.findViewById(R.id.recycler_view), 0).findViewById(R.id.imageview_widget).performClick();
        Intent unshare = shadowOf(main).getNextStartedActivity();
        assertEquals(UnshareImageActivity.class.getName(), unshare.getComponent().getClassName());
        assertEquals(OP_EMAIL, unshare.getStringExtra("owmer"));
    }

    /** A new user with the profile fields that LoginActivity writes at sign-up. */
    private static String signUp(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "rahasia1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        put("profiles/" + uid, "uid", uid, "email", email, "premium", 0, "maxSize", 0);
        return uid;
    }

    private static void put(String path, Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        FirebaseDatabase.getInstance().getReference(path).updateChildren(map);
        idle();
    }

    private static Object read(String path) {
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

    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        idle();
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
