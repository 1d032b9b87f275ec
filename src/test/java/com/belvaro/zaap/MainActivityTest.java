package com.belvaro.zaap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaro.zaap.fragment.AlbumFragment;
import com.belvaro.zaap.fragment.CartFragment;
import com.belvaro.zaap.fragment.ProjectFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String OPERATOR = "TrUWeMBhCcMyr0Tzxc4CJWW7uAv2";

    @Before
    public void signInOperator() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("operator@zaap.local", "zaapoperator1");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks the view and opens the screen it starts, checking which one it is. */
    private static Activity follow(Activity from, View view, Class<?> expected) throws Exception {
        view.performClick();
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** Lays the list out so that its rows are bound; returns the text of the given view in each row. */
    private static String rows(Activity screen, int listId, int textId) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.append(i == 0 ? "" : "|")
                    .append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText());
        }
        return texts.toString();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Fragment shown(Activity main) {
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Home shows feeds/ newest first; albums shows albums/<uid> and the storage of posts/<uid> in MB; account shows the profile with the admin menu for the operator. */
    @Test
    public void tabsShowTheirContent() {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // Key order is the reverse of time order, so only the timeStamp ordering gives "baru" first.
        db.child("feeds/a").setValue(map("mAlbum", "baru", "timeStamp", 2000L, "uid", OPERATOR, "sourceKey", "p1", "mDesc", "b"));
        db.child("feeds/b").setValue(map("mAlbum", "lama", "timeStamp", 1000L, "uid", OPERATOR, "sourceKey", "p2", "mDesc", "l"));
        db.child("albums/" + OPERATOR + "/k1").setValue(map("album_name", "liburan", "share", "private", "pin", "",
                "tag_user", "k1", "uid", OPERATOR, "owner", "operator@zaap.local", "timeStamp", 1L));
        db.child("posts/" + OPERATOR + "/p1").setValue(map("mAlbum", "liburan", "mImageUrl", "", "mFilesize", 1024L));
        db.child("posts/" + OPERATOR + "/p2").setValue(map("mAlbum", "liburan", "mImageUrl", "", "mFilesize", 512L));
        idle();

        MainActivity main = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals("baru|lama", rows(main, R.id.recycler_view, R.id.feeds_album));

        main.findViewById(R.id.nav_btm_album).performClick();
        idle();
        assertTrue(shown(main) instanceof AlbumFragment);
        assertEquals("1.50", main.getMyData());
        assertEquals("Storage : 1.50 MB", ((TextView) main.findViewById(R.id.size)).getText().toString());
        assertEquals("liburan", rows(main, R.id.recycler_view, R.id.text_album_name));

        main.findViewById(R.id.nav_btm_account).performClick();
        idle();
        assertEquals("Operator Zaap", ((TextView) main.findViewById(R.id.HeadName)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.admin_menu).getVisibility());
    }

    /** "fragmentToOpen" picks the projects or cart tab; the projects tab lists project/<uid> and starts a new one from the seeded items and sizes. */
    @Test
    public void fragmentToOpenAndNewProject() throws Exception {
        FirebaseDatabase.getInstance().getReference("project/" + OPERATOR + "/pr1")
                .setValue(map("projectId", "pr1", "projectName", "Album CD Pack CD Box", "desc", "CD"));
        idle();

        MainActivity cart = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragmentToOpen", "nav_btm_cart"));
        assertTrue(shown(cart) instanceof CartFragment);
        assertEquals(R.id.nav_btm_cart, ((BottomNavigationView) cart.findViewById(R.id.bottom_nav)).getSelectedItemId());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.text_info_empty).getVisibility());

        MainActivity main = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragmentToOpen", "nav_btm_project"));
        assertTrue(shown(main) instanceof ProjectFragment);
        assertEquals("Album CD Pack CD Box", rows(main, R.id.recycler_view, R.id.project_name));

        Activity pick = follow(main, main.findViewById(R.id.new_project), PickProjectActivity.class);
        assertEquals("Album CD Pack|Cetak Foto", rows(pick, R.id.recycler_view, R.id.text_print_name));
        RecyclerView items = (RecyclerView) pick.findViewById(R.id.recycler_view);
        Activity choose = follow(pick, items.findViewHolderForAdapterPosition(0).itemView, ChooseTypeActivity.class);
        assertEquals("albumcd", choose.getIntent().getStringExtra("type"));
        assertEquals("CD Box|CD Standar", rows(choose, R.id.recycler_view, R.id.text_print_name));
    }

    /** The home tab leads to the search, print, notification (and on to events) and about screens, which run on the seed. */
    @Test
    public void homeLeadsToOtherScreens() throws Exception {
        MainActivity main = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        follow(main, main.findViewById(R.id.feed_search_album), SearchAlbumActivity.class);
        follow(main, main.findViewById(R.id.feed_search_account), SearchAccountActivity.class);
        follow(main, main.findViewById(R.id.feed_purchase), PurchaseActivity.class);
        Activity about = follow(main, main.findViewById(R.id.feed_about), AboutActivity.class);
        // Glide decodes defaultvalue/about off the main thread.
        ImageView aboutImg = (ImageView) about.findViewById(R.id.about);
        for (int i = 0; i < 100 && aboutImg.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(aboutImg.getDrawable() != null);

        Activity notif = follow(main, main.findViewById(R.id.feed_notification), NotificationActivity.class);
        assertEquals("Selamat datang di Zaap", rows(notif, R.id.notif_list, R.id.notif_text));
        Activity events = follow(notif, notif.findViewById(R.id.event), EventsActivity.class);
        assertEquals("Lomba Foto Zaap|Undian Zaap", rows(events, R.id.recycler_view, R.id.textEvent_title));
    }
}
