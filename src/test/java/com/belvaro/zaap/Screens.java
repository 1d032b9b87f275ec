/*
 * Static helpers the Robolectric screen tests share. They create users, write and read the
 * Firebase database and storage, and build activities from intents. They also lay out
 * RecyclerViews so their rows exist, and find views inside dialogs and popup windows. Nearly every
 * helper ends by idling the main looper, because database listeners and Task results are delivered
 * there; a caller that skips idle() sees stale values. signUp leaves the new user current, so the
 * user created last is the one the following screens run as.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.robolectric.Robolectric;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: users, database fixtures, starting screens, reading lists. */
final class Screens {

    static final String OPERATOR = "TrUWeMBhCcMyr0Tzxc4CJWW7uAv2";
    static final String OPERATOR_EMAIL = "operator@zaap.local";

    private Screens() {
    }

    /** Runs what is queued on the main looper: database callbacks and Task results. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up as LoginActivity does, with its profile fields and the username SetUserActivity adds. */
    static String signUp(String email, String username) {
        // getCurrentUser is read without idling first, so this relies on the new user already
        // being current when the call returns; if it is not, getUid throws NullPointerException.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "rahasia1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // premium 0 and maxSize 0 make a free account; the username is written at once so search
        // and account screens can list the user.
        put("profiles/" + uid, "uid", uid, "email", email, "premium", 0, "maxSize", 0, "username", username);
        return uid;
    }

    static void signInOperator() {
        // The idle lets the sign-in Task complete before the caller continues.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(OPERATOR_EMAIL, "zaapoperator1");
        idle();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads pairs two at a time: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count throws
        // ArrayIndexOutOfBoundsException at the last key, a non-String key throws
        // ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Writes the keys and values under the path, keeping its other children. */
    static void put(String path, Object... keysAndValues) {
        // updateChildren, unlike setValue, leaves children not named in the map untouched, so
        // put("profiles/u", "premium", 1) keeps that profile's email and username.
        FirebaseDatabase.getInstance().getReference(path).updateChildren(map(keysAndValues));
        idle();
    }

    /** The value at the path as getValue() gives it: null, a String, Long, Boolean or a Map. */
    static Object read(String path) {
        // One-element array so the anonymous listener can hand back its result; a plain local
        // would have to be final and could not be assigned.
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
        // The single-value callback arrives through the main looper; without this idle the method
        // would return null even when data exists.
        idle();
        return value[0];
    }

    /** Waits for Glide, which loads and decodes off the main thread, to fill the image. */
    static void loaded(ImageView image) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about four seconds in all, letting Glide's worker threads
        // finish and its main-thread callback run; the assert then fails if no drawable arrived.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(image.getDrawable());
    }

    /** Puts the bytes into the storage at the path, as the app's uploads do; returns their download URL. */
    static String stored(String path, byte[] bytes) {
        StorageReference ref = FirebaseStorage.getInstance().getReference().child(path);
        // The upload is not awaited here; the idle below runs both the upload and the URL lookup.
        // If the lookup does not succeed, url[0] stays null and null is returned.
        ref.putBytes(bytes);
        final String[] url = new String[1];
        ref.getDownloadUrl().addOnSuccessListener(uri -> url[0] = uri.toString());
        idle();
        return url[0];
    }

    /** The bytes served at a download URL of the storage, or null when nothing is stored there. */
    static byte[] download(String url) throws IOException {
        // For an HTTP URL, a missing object makes openStream throw FileNotFoundException, which is
        // turned into null; any other I/O error propagates.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** Starts the screen that the intent names, as the system would. */
    static Activity open(Intent intent) {
        try {
            // Resolves the class the intent's component names; an intent with no component throws
            // NullPointerException here, and a non-Activity class fails asSubclass with
            // ClassCastException.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure instead of a checked exception that callers
            // would have to declare.
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the activity started last, checking that it is the expected one. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Idles first so a start queued from a callback is recorded before the next started intent
        // is taken.
        idle();
        // getNextStartedActivity consumes the intent, so a second follow for the same start fails;
        // if nothing was started, next is null and the following line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return (T) open(next);
    }

    /** The row at the position of the list, after laying the list out and idling its rows' loads. */
    static View row(View parent, int listId, int position) {
        // 4000 pixels of height keeps every row of the tests' short lists bound at once; a
        // position that is not laid out gives a null holder and a NullPointerException.
        RecyclerView list = layOut(parent.findViewById(listId), 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out 1000 wide and the given height high, then idles its rows' loads; a low list recycles rows as it scrolls. */
    static RecyclerView layOut(RecyclerView list, int height) {
        // EXACTLY specs fix the size whatever the content; without this explicit measure and
        // layout the list would have no bound rows to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
        idle();
        return list;
    }

    /** Lays the list out 300 pixels high, as a small screen shows it, and scrolls it to one end (-1 top, 1 bottom) as a finger would. */
    static void scroll(RecyclerView list, int direction) {
        layOut(list, 300);
        // Moves 100 pixels per step (negative means up) and idles after each step so rows bound
        // during the scroll finish their loads; it stops once the list can't move further that
        // way.
        while (list.canScrollVertically(direction)) {
            list.scrollBy(0, 100 * direction);
            idle();
        }
    }

    static View row(Activity screen, int listId, int position) {
        return row(screen.getWindow().getDecorView(), listId, position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The first view of the type in the tree, e.g. the EditText of a dialog. */
    static <T extends View> T find(View view, Class<T> type) {
        // Pre-order, depth-first search: the view itself is checked before its children and the
        // first match in child order wins; null when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item of the pop-up menu (a support PopupMenu, which Robolectric does not track) shown last. */
    static void clickPopupItem(int itemId) {
        idle();
        // The popup's list lives in its own window, taken here as the last root view registered
        // with the window manager.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        View root = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
        // Follows only first children down to a ListView; a tree whose list is not on that path
        // ends in a ClassCastException on a non-group view.
        while (!(root instanceof ListView)) {
            root = ((ViewGroup) root).getChildAt(0);
        }
        ListView list = (ListView) root;
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by item id, not position, and clicks every item with that id; getChildAt(i)
            // assumes each item has a laid-out child view.
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle();
    }
}
