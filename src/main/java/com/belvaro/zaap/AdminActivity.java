/*
 * Admin screen that lists every profile, ordered by its "timestamp" child, under a count of
 * registered users. A single live listener on that query rebuilds both the list and the count on
 * every change below "profiles". onDestroy detaches the listener.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.ListUsersAdapter;
import com.belvaro.zaap.util.User;

import java.util.ArrayList;
import java.util.List;

public class AdminActivity extends AppCompatActivity{


    private DatabaseReference RootRef;
    private TextView RegisterUser;

    private List<User> mUsers;
    private RecyclerView mRecyclerView;
    private ListUsersAdapter mAdapter;
    private Context mContext = this;
    private Query userProfile;
    private ValueEventListener usersListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        RegisterUser = findViewById(R.id.user_reg);

        // Declared final so the anonymous listener below can set its adapter.
        final RecyclerView mRecylerView = findViewById(R.id.recycler_view);
        // Item changes never change the RecyclerView's own size, so it can skip remeasuring itself
        // when items change.
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLayoutManager);

        RootRef = FirebaseDatabase.getInstance().getReference();

        userProfile = RootRef.child("profiles").orderByChild("timestamp");

        mUsers = new ArrayList<>();

        // Kept until onDestroy, so a closed screen no longer rebuilds its list.
        usersListener = userProfile.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The count covers every child of "profiles"; for example, 3 profiles show
                // "Registered User  : 3".
                long num = dataSnapshot.getChildrenCount();
                String strNum=Long.toString(num);
                RegisterUser.setText("Registered User  : " + strNum);

                // Each callback carries the whole ordered set, so the list is emptied and rebuilt
                // in query order, then bound through a new adapter.
                mUsers.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    User users = postSnapshot.getValue(User.class);
                    mUsers.add(users);
                }
                mAdapter = new ListUsersAdapter(mContext,mUsers);
                mRecylerView.setAdapter(mAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener from the same query object it was added to.
        userProfile.removeEventListener(usersListener);
    }
}
