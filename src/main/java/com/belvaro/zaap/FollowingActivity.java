/*
 * Fills one list with the child keys of the chosen node and shows their count in the title.
 * onCreate fixes the node, attaches a single value listener and keeps both the reference and the
 * listener in fields. On every change the listener rewrites the title, refills the shared list and
 * sets a new FollowingAdapter. onDestroy detaches that same listener from that same reference, so
 * both fields must be set before the screen can close.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.FollowingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users under following/<uid> or follower/<uid> of the signed-in user, chosen by the
 * "type" extra. The child keys are the other users' uids; each row opens AccountAlbumActivity.
 */
public class FollowingActivity extends AppCompatActivity {

    private TextView mTitle;
    /**
     * Shared with the listener, which clears and refills this same list on every change instead of
     * replacing it.
     */
    private List<String> mUsers;
    private FollowingAdapter mAdapter;
    private Context mContext = this;
    private DatabaseReference mDatabaseRef;
    private ValueEventListener usersListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        mTitle = findViewById(R.id.user_reg);

        final RecyclerView mRecylerView = findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The match is exact, so anything but "follower" falls back to following, including a
        // missing extra or "Follower".
        final String type = "follower".equals(getIntent().getStringExtra("type")) ? "follower" : "following";
        final String label = type.equals("follower") ? "Pengikut" : "Mengikuti";

        mDatabaseRef = FirebaseDatabase.getInstance().getReference(type)
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        mUsers = new ArrayList<>();

        // Kept until onDestroy, so a closed screen no longer rebuilds its list.
        usersListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Counts direct children only, so a node with 3 uid keys shows the label followed
                // by " : 3", and a missing node shows 0.
                mTitle.setText(label + " : " + dataSnapshot.getChildrenCount());

                mUsers.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    mUsers.add(postSnapshot.getKey());
                }
                // A fresh adapter over the same list is set on each change, so every row is
                // rebound.
                mAdapter = new FollowingAdapter(mContext, mUsers);
                mRecylerView.setAdapter(mAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must be the exact reference and listener object from onCreate; any other instance would
        // leave this subscription running.
        mDatabaseRef.removeEventListener(usersListener);
    }
}
