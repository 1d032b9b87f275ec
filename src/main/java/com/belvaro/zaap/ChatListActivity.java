/*
 * Lists the signed-in user's conversations from chat/<uid>, one entry per partner, ordered by each
 * entry's timestamp. A listener on that ordered query rebuilds the list and its adapter on every
 * change. CreateCOnv and SendMsg in ChatActivity write those timestamps, so a conversation moves
 * when a message is sent in it. The listener is detached in onDestroy.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.Conv;
import com.belvaro.zaap.util.ConvAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends AppCompatActivity {

    private DatabaseReference mRootref,chatRef;
    private String chatUser,currentUser;
    private ConvAdapter adapter;
    private List<Conv> listValue;
    private EditText textmsg;
    private Query dbConv;
    private ValueEventListener convListener;

    private Context mContext = this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatslist);
        listValue = new ArrayList<>();

        RecyclerView mRecylerView = findViewById(R.id.list_conv);

        ImageView backHome = findViewById(R.id.backhome);

        backHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLayoutManager);
        // currentUser must be known before chatRef is built, since the list path is
        // chat/<currentUser>.
        currentUser = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mRootref = FirebaseDatabase.getInstance().getReference();
        chatRef = mRootref.child("chat").child(currentUser);
        // Keeps this node mirrored in the local cache even while no listener is attached, so the
        // list can be drawn from cache when the screen reopens.
        chatRef.keepSynced(true);


            // Ascending order puts the entry with the smallest timestamp, the least recently
            // updated conversation, first and the latest last. Entries without a timestamp sort
            // before all others.
            dbConv = chatRef.orderByChild("timestamp");

            // Kept until onDestroy, so a closed screen no longer rebuilds its list.
            dbConv.addValueEventListener(convListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each snapshot holds the whole ordered node, so the list is refilled from
                    // scratch to avoid duplicates.
                    listValue.clear();

                    // getChildren keeps the query's timestamp order, so the list order matches it.
                    for (DataSnapshot areaSnapshot : dataSnapshot.getChildren()) {
                        Conv msgItem = areaSnapshot.getValue(Conv.class);
                        listValue.add(msgItem);
                    }

                    // A new adapter replaces the old one on each update and rebinds every row.
                    adapter = new ConvAdapter(mContext, listValue);
                    mRecylerView.setAdapter(adapter);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

    }

    private void hideSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Marks the current user as online
    @Override
    public void onStart(){
        super.onStart();
        FirebaseDatabase.getInstance().getReference().child("users/" +
                FirebaseAuth.getInstance().getCurrentUser().getUid()).child("online").setValue(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener from the ordered query it was added to, not from chatRef itself.
        dbConv.removeEventListener(convListener);
    }

}
