/*
 * Shows one conversation between the signed-in user and the user whose uid arrives as the "uid"
 * intent extra, and sends new messages into it. onCreate puts the partner's username in the header
 * and makes sure both users have a chat list entry. It then listens to the signed-in user's copy
 * of the thread under messages and redraws the whole list on every change. Each message is stored
 * twice, once under each user's messages node, with one shared push key. The chat node holds
 * per-user seen flags and timestamps that feed the conversation list.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.ChatAdapter;
import com.belvaro.zaap.util.Chats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends AppCompatActivity {

    private TextView userChat;
    private EditText textmsg;
    private ChatAdapter adapter;
    private DatabaseReference mRootref;
    /**
     * chatUser is the partner's uid from the intent and currentUser the signed-in uid; together
     * they form every messages and chat path used here.
     */
    private String chatUser,currentUser;
    private Context mContext = this;
    private List<Chats> listValue;
    /**
     * The query and its listener are kept as a pair so onDestroy can detach exactly the listener
     * attached in onCreate.
     */
    private Query dbChatItem;
    private ValueEventListener chatListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);
        listValue = new ArrayList<>();

        RecyclerView mRecylerView = findViewById(R.id.list_chat);

        // Every database path below is built from this value, so the activity relies on the
        // launching intent supplying it.
        chatUser = getIntent().getStringExtra("uid");

        DatabaseReference profilesRef = FirebaseDatabase.getInstance().getReference("profiles");
        // One-time read, so a later change of the partner's username does not update the header
        // while this screen is open.
        profilesRef.child(chatUser).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Get user value
                String mUsername = dataSnapshot.child("username").getValue(String.class);
                userChat = findViewById(R.id.choose_accText);
                userChat.setText(mUsername);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        textmsg = findViewById(R.id.editTextMsg);
        textmsg.setHint("Write Message...");

        ImageView backHome = findViewById(R.id.backhome);

        backHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        hideSoftKeyboard();

        mRootref = FirebaseDatabase.getInstance().getReference();

        // Read before CreateCOnv and the thread listener, which both build paths from currentUser,
        // so this order must be kept.
        currentUser = FirebaseAuth.getInstance().getCurrentUser().getUid();

        ImageView sendMsg = findViewById(R.id.send_msg);

        CreateCOnv();

        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SendMsg();
            }
        });
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLayoutManager);

        // Only the signed-in user's copy of the thread is read; SendMsg also writes the partner's
        // copy under messages/<chatUser>/<currentUser>, but nothing here listens to it.
        dbChatItem = mRootref.child("messages/").child(currentUser).child(chatUser);

        // Kept until onDestroy, so a closed screen no longer rebuilds its thread.
        dbChatItem.addValueEventListener(chatListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                    // The snapshot holds the whole thread, so the list is emptied and refilled
                    // rather than appended to; without the clear each update would duplicate all
                    // earlier messages.
                    listValue.clear();

                    // With no ordering on the query, children arrive in key order, and push keys
                    // sort by creation time, so messages display oldest first.
                    for (DataSnapshot areaSnapshot : dataSnapshot.getChildren()) {
                        Chats msgItem = areaSnapshot.getValue(Chats.class);
                        listValue.add(msgItem);
                    }

                    // A fresh adapter is built on each update instead of notifying the old one, so
                    // every row is rebound from scratch.
                    adapter = new ChatAdapter(mContext, listValue);
                    mRecylerView.setAdapter(adapter);
                    // Jumps to the newest message, which is the last item: with three messages the
                    // position is 2.
                    mRecylerView.scrollToPosition(listValue.size() - 1);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
    }

    // Creates the conversation entries for both users if they don't exist yet
    private void CreateCOnv(){
        // Only the signed-in user's side is checked: if chat/<currentUser> already has chatUser,
        // nothing is written, whether or not the partner's entry exists.
        final DatabaseReference pRef =mRootref.child("chat").child(currentUser);

        pRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(!dataSnapshot.hasChild(chatUser)) {

                    // The creator's entry starts seen and the partner's unseen. Each entry's
                    // userId names the other party, which is how a list entry points back to whom
                    // the chat is with.
                    Map chatAddMap = new HashMap();
                    chatAddMap.put("seen", true);
                    chatAddMap.put("timestamp", ServerValue.TIMESTAMP);
                    chatAddMap.put("userId", chatUser);

                    Map chatAddMap2 = new HashMap();
                    chatAddMap2.put("seen", false);
                    chatAddMap2.put("timestamp", ServerValue.TIMESTAMP);
                    chatAddMap2.put("userId", currentUser);

                    Map chatUserMap = new HashMap();
                    // Keys are paths from the root, so updateChildren writes both entries in one
                    // atomic multi-path update: either both appear or neither does.
                    chatUserMap.put("chat/" + currentUser + "/" + chatUser, chatAddMap);
                    chatUserMap.put("chat/" + chatUser + "/" + currentUser, chatAddMap2);


                        mRootref.updateChildren(chatUserMap);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


    private void SendMsg(){
        String msg = textmsg.getText().toString();

        // Only the empty string is rejected; text made only of spaces is still sent.
        if(!TextUtils.isEmpty(msg)) {

            String current_user_ref = "messages/" + currentUser + "/" + chatUser;
            String chat_user_ref = "messages/" + chatUser + "/" + currentUser;

            // push() only creates a unique key locally; nothing is written at this reference
            // itself, and the key is reused in the map below.
            DatabaseReference user_message_push = mRootref.child("messages")
                    .child(currentUser).child(chatUser).push();

            String pushId = user_message_push.getKey();

            Map messageMap = new HashMap();
            messageMap.put("message", msg);
            messageMap.put("time", ServerValue.TIMESTAMP);
            messageMap.put("from", currentUser);
            messageMap.put("to", chatUser);

            Map messageUserMap = new HashMap();
            // The same push key and the same map go under both users' threads, so the two copies
            // of one message share an id.
            messageUserMap.put(current_user_ref + "/" + pushId, messageMap);
            messageUserMap.put(chat_user_ref + "/" + pushId, messageMap);

            // Cleared before the write completes, so the field empties at once whatever the
            // write's outcome.
            textmsg.setText("");

            // These five writes are separate from the message update. The sender's entry becomes
            // seen and the recipient's unseen, and the new timestamps set the order in
            // ChatListActivity. The recipient's entry gets userId again, in case they deleted it.
            mRootref.child("chat").child(currentUser).child(chatUser).child("seen").setValue(true);
            mRootref.child("chat").child(currentUser).child(chatUser).child("timestamp").setValue(ServerValue.TIMESTAMP);
            mRootref.child("chat").child(chatUser).child(currentUser).child("seen").setValue(false);
            mRootref.child("chat").child(chatUser).child(currentUser).child("timestamp").setValue(ServerValue.TIMESTAMP);
            mRootref.child("chat").child(chatUser).child(currentUser).child("userId").setValue(currentUser);

            // Multi-path update: both copies of the message are written together or not at all,
            // and the server fills in the time value.
            mRootref.updateChildren(messageUserMap, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, DatabaseReference databaseReference) {
                }
            });
        }
    }

    private void hideSoftKeyboard() {
        // Keeps the soft keyboard from opening by itself when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Marks the current user as online
    @Override
    public void onStart(){
        super.onStart();
        // onStart runs each time the screen becomes visible, so the flag is set again after
        // returning from another screen.
        FirebaseDatabase.getInstance().getReference().child("users/" +
                FirebaseAuth.getInstance().getCurrentUser().getUid()).child("online").setValue(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same query object the listener was added to, because removal has to target the
        // location it was registered on.
        dbChatItem.removeEventListener(chatListener);
    }

}
