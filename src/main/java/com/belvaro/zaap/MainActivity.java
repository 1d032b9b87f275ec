/*
 * Hosts the signed-in user's tabs and tracks how much storage that user's posts take up. onCreate
 * either hands over to login and returns, or builds the layout, starts the storage listener and
 * wires tab taps to fragment replacement. The first tab is chosen only on a fresh start, because a
 * recreated activity gets its fragment back from the fragment manager. The running sum lives in a
 * field that getMyData formats and the listener writes onto the screen.
 */
package com.belvaro.zaap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.account.LoginActivity;
import com.belvaro.zaap.fragment.AccountFragment;
import com.belvaro.zaap.fragment.AlbumFragment;
import com.belvaro.zaap.fragment.CartFragment;
import com.belvaro.zaap.fragment.FeedFragment;
import com.belvaro.zaap.fragment.ProjectFragment;

import java.util.Locale;

/**
 * The launcher. Without a signed-in user it hands over to LoginActivity; otherwise it hosts the
 * bottom tabs. The String extra "fragmentToOpen" ("nav_btm_project" or "nav_btm_cart") picks the
 * first tab.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Sum of mFilesize (KB) over posts/<uid>, kept current by a listener started in onCreate and
     * removed in onDestroy.
     */
    private long sumFileSize;

    /**
     * Set only in storageSize, so both stay null when onCreate returned early for a user who is
     * not signed in.
     */
    private DatabaseReference postsRef;
    private ValueEventListener postsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return skips everything below, so this instance has no layout, no tabs and no
        // listener.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        // Called after setContentView, because the listener looks up the size label in this
        // activity's views.
        storageSize();

        BottomNavigationView bottomNav = findViewById(R.id.bottom_nav);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                // Every id not matched above, including the home tab, opens the feed fragment.
                Fragment selected;
                if (id == R.id.nav_btm_album) {
                    selected = new AlbumFragment();
                } else if (id == R.id.nav_btm_project) {
                    selected = new ProjectFragment();
                } else if (id == R.id.nav_btm_cart) {
                    selected = new CartFragment();
                } else if (id == R.id.nav_btm_account) {
                    selected = new AccountFragment();
                } else {
                    selected = new FeedFragment();
                }
                // replace drops the fragment now in the container, so each tab tap builds a new
                // fragment instance.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_container, selected).commit();
                // Returning true lets the bar show the item as selected.
                return true;
            }
        });

        // On recreation the restored fragment is kept as it is; selecting a tab here would replace
        // it with a new instance.
        if (savedInstanceState == null) {
            String fragmentToOpen = getIntent().getStringExtra("fragmentToOpen");
            // An unknown or missing extra keeps the home tab, so "nav_btm_album" also opens home.
            int tab = R.id.nav_btm_home;
            if ("nav_btm_project".equals(fragmentToOpen)) {
                tab = R.id.nav_btm_project;
            } else if ("nav_btm_cart".equals(fragmentToOpen)) {
                tab = R.id.nav_btm_cart;
            }
            // Also runs the listener above when the tab is already the selected one.
            bottomNav.setSelectedItemId(tab);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a signed-in user onCreate handed over before adding the listener.
        if (postsRef != null) postsRef.removeEventListener(postsListener);
    }

    /**
     * Storage used by the user's photos in MB, e.g. posts of 1024 KB and 512 KB give "1.50".
     */
    public String getMyData() {
        // Dividing by 1024.0 keeps the fraction, and Locale.US makes the decimal separator a dot.
        return String.format(Locale.US, "%.2f", sumFileSize / 1024.0);
    }

    /**
     * Sums mFilesize over posts/<uid> as SelectedalbumActivity does. The sum arrives after
     * AlbumFragment may already have shown getMyData(), so its label is refreshed here.
     */
    private void storageSize() {
        postsRef = FirebaseDatabase.getInstance().getReference().child("posts/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        postsListener = postsRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Reset before summing because every change delivers the whole node again;
                        // without the reset the totals would pile up.
                        sumFileSize = 0L;
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Object filesize = postSnapshot.child("mFilesize").getValue();
                            // Missing or non-number fields are skipped, and longValue drops any
                            // fraction, so 12.7 counts as 12.
                            if (filesize instanceof Number) {
                                sumFileSize += ((Number) filesize).longValue();
                            }
                        }
                        // Looked up on each change because the label exists only while a view with
                        // this id is showing; otherwise it is null and nothing is written.
                        TextView storage = findViewById(R.id.size);
                        if (storage != null) {
                            storage.setText("Storage : " + getMyData() + " MB");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
}
