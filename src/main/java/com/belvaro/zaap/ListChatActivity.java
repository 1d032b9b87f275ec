/*
 * Shows the signed-in user's messages stored under chat/<uid> in a list anchored to its bottom. A
 * value listener delivers the whole node on every change. Each time, the shared list is cleared,
 * refilled with one Chats object per child, and handed to a new ChatAdapter.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.ChatAdapter;
import com.belvaro.zaap.util.Chats;

import java.util.ArrayList;
import java.util.List;

public class ListChatActivity extends AppCompatActivity {
    private Context mContext = this;
    private ChatAdapter adapter;
    private List<Chats> listValue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);

        listValue = new ArrayList<>();

        final RecyclerView mRecylerView = findViewById(R.id.list_chat);
        mRecylerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows bound, so scrolling back to them does not rebind them.
        mRecylerView.setItemViewCacheSize(20);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        // Anchors the content at the bottom, so the last child of the node is in view when the
        // list opens.
        mLayoutManager.setStackFromEnd(true);
        mRecylerView.setLayoutManager(mLayoutManager);

        // Requires a signed-in user, since getUid is called directly on getCurrentUser().
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference dbChatItem = FirebaseDatabase.getInstance()
                .getReference()
                .child("chat")
                .child(uid);
        dbChatItem.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the full node, so clearing first keeps items from repeating;
                // for example, 3 children yield exactly 3 items.
                listValue.clear();
                for (DataSnapshot areaSnapshot: dataSnapshot.getChildren()) {
                    Chats msgItem = areaSnapshot.getValue(Chats.class);
                    listValue.add(msgItem);
                }
                // A fresh adapter is set on every update instead of notifying the old one, so the
                // whole list is redrawn.
                adapter = new ChatAdapter(mContext, listValue);

                mRecylerView.setAdapter(adapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
