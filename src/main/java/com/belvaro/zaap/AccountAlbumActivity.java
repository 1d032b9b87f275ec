/*
 * Profile screen for another user, chosen by the "uid" and "username" extras. It shows their name,
 * bio and picture, a follow toggle, a chat button and a live list of their tags. Follow state is
 * kept in two mirrored nodes, following/<me>/<them> and follower/<them>/<me>, which are written
 * together on follow and removed together on unfollow. The listener on the first node rebinds the
 * button's click handler on each change, so the button always acts on the latest state. init()
 * registers the tags query, whose results replace the contents of albumTags and rebuild the
 * adapter each time.
 */
package com.belvaro.zaap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.Tags;
import com.belvaro.zaap.util.TagsAdapter;

import java.util.ArrayList;
import java.util.List;

public class AccountAlbumActivity extends AppCompatActivity {

    private TextView mChoosenUser;
    /**
     * Uid of the profile being viewed; it is the key in both follow nodes, the target of the chat
     * and the filter of the tags query.
     */
    private String uidChosen;
    private DatabaseReference mDatabaseRefFollow,mDatabaseRefFollower;


    private RecyclerView mRecylerView;
    private TagsAdapter adapter;
    private List<Tags> albumTags;

    private String m_Text = "";
    private String m_Text2 = "";
    private String searchText;
    private String tagUid;

    private ProgressBar mProgressBar;

    private RecyclerView recyclerView;
    private Query mTagsRef;
    private ValueEventListener followListener, tagsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_acc);

        ImageView backhome = findViewById(R.id.backhome);
        backhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        hideSoftKeyboard();

        mChoosenUser = findViewById(R.id.choose_accText);
        String userChosen = getIntent().getStringExtra("username");
        mChoosenUser.setText(userChosen);

        uidChosen = getIntent().getStringExtra("uid");

        final TextView followBtn = findViewById(R.id.followBtn);

        // Requires a signed-in user, since getCurrentUser() is dereferenced directly; the same
        // holds for every other getCurrentUser() call on this screen.
        mDatabaseRefFollow = FirebaseDatabase.getInstance().getReference("following").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        mDatabaseRefFollower = FirebaseDatabase.getInstance().getReference("follower").child(uidChosen);

        // Both listeners of this screen are kept until onDestroy, so a closed screen no longer
        // updates its button and list.
        followListener = mDatabaseRefFollow.child(uidChosen).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The child exists only while the current user follows the chosen user, so its
                // presence decides which click handler is installed.
                if(dataSnapshot.exists()){

                    followBtn.setText("UnFollow");

                    followBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Both mirror entries are removed. The text is changed at once, and
                            // the listener then fires with no data and swaps the click handler to
                            // the follow branch.
                            mDatabaseRefFollow.child(uidChosen).removeValue();
                            mDatabaseRefFollower.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
                            Toast.makeText(AccountAlbumActivity.this, "Unfollowed", Toast.LENGTH_SHORT).show();

                            followBtn.setText("Follow");
                        }
                    });
                } else {
                    followBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // "since" is whole seconds as a string, e.g. 1234567 ms gives "1234".
                            // The button text is not changed here; the write triggers the
                            // listener, which sets "UnFollow".
                            mDatabaseRefFollow.child(uidChosen).child("since").setValue(String.valueOf(System.currentTimeMillis()/1000));
                            mDatabaseRefFollow.child(uidChosen).child("following").setValue(true);

                            mDatabaseRefFollower.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("since").setValue(String.valueOf(System.currentTimeMillis()/1000));
                            mDatabaseRefFollower.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("follower").setValue(true);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


        ImageView startChat = findViewById(R.id.start_chat);
        String currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // On one's own profile, chat and follow make no sense, so both controls are hidden.
        if(uidChosen.equals(currentUid)){
            startChat.setVisibility(View.GONE);
            followBtn.setVisibility(View.GONE);
        }

        DatabaseReference chosenUiddb = FirebaseDatabase.getInstance().getReference("profiles/");
        // Read once: the header shows the profile as it was when the screen opened and does not
        // follow later edits.
        chosenUiddb.child(uidChosen).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String profileName = dataSnapshot.child("fullName").getValue(String.class);
                String bio = dataSnapshot.child("bio").getValue(String.class);
                String profile_img = dataSnapshot.child("profile_img").getValue(String.class);


                TextView chosenBio =findViewById(R.id.bio);
                TextView chosenName =findViewById(R.id.HeadName);

                ImageView chosenImg = findViewById(R.id.profileImg);

                chosenBio.setText("Bio : " + bio);
                chosenName.setText(profileName);
                // Without a profile_img child, the bundled "man" drawable is shown in the same
                // circular crop.
                if(dataSnapshot.child("profile_img").exists()) {
                    Glide.with(AccountAlbumActivity.this)
                            .load(profile_img)
                            .thumbnail(0.1f)
                            .apply(new RequestOptions()
                                    .circleCrop())
                            .into(chosenImg);
                } else {
                    Glide.with(AccountAlbumActivity.this)
                            .load(R.drawable.man)
                            .apply(new RequestOptions()
                                    .circleCrop())
                            .into(chosenImg);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        startChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountAlbumActivity.this, ChatActivity.class);
                // ChatActivity receives the other user's uid under the key "uid".
                intent.putExtra("uid",uidChosen);
                startActivity(intent);
            }
        });

        init();

        mRecylerView = findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Reverse layout combined with stacking from the end puts the last element of albumTags at
        // the top, so tags appear in reverse of the query's order.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        mRecylerView.setLayoutManager(mLayoutManager);

        albumTags = new ArrayList<Tags>();

    }

    private void hideSoftKeyboard(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void init() {
        // This local shadows the field of the same name and reads the same "uid" extra as
        // uidChosen.
        String tagUid = getIntent().getStringExtra("uid");
        // Selects every entry under tags whose "uid" child equals the viewed user's uid.
        mTagsRef =  FirebaseDatabase.getInstance().getReference().child("tags/").orderByChild("uid").equalTo(tagUid);
        tagsListener = mTagsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // No matching tags: only the empty-state text is shown.
                if (!dataSnapshot.exists()) {
                    TextView empty_tags = findViewById(R.id.empty_tags);
                    empty_tags.setVisibility(View.VISIBLE);
                } else {

                    // Each callback delivers the full matching set, not a change list, so the list
                    // is emptied before refilling; otherwise every update would duplicate entries.
                    albumTags.clear();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Tags tagsDetail = postSnapshot.getValue(Tags.class);
                        albumTags.add(tagsDetail);
                    }
                    // A new adapter is built on every update, rebinding the whole list instead of
                    // notifying individual changes.
                    adapter = new TagsAdapter(AccountAlbumActivity.this,albumTags);
                    mRecylerView.setAdapter(adapter);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                Toast.makeText(AccountAlbumActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener was added on mDatabaseRefFollow.child(uidChosen), so it is removed through
        // the same child path.
        mDatabaseRefFollow.child(uidChosen).removeEventListener(followListener);
        mTagsRef.removeEventListener(tagsListener);
    }

}
