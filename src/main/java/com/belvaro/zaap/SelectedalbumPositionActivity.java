/*
 * Shows the posts of one album, owned by the user whose email comes in the intent, as a horizontal
 * pager that snaps one item at a time. onCreate reads the album name, owner email and position
 * from the intent. It then attaches a listener that finds the profile with that email, stores its
 * uid in tagUid and calls retrievetagUid. retrievetagUid prepares the RecyclerView and attaches a
 * second listener that lists that user's posts in the album and puts them in a new adapter. Both
 * listeners stay attached until onDestroy removes them. Separately, the screen asks for storage
 * write permission and reads the signed-in user's premium flag into mPremium.
 */
package com.belvaro.zaap;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.Upload;

import java.util.ArrayList;
import java.util.List;

public class SelectedalbumPositionActivity extends AppCompatActivity {

    private TextView mchooseAlbum;

    private DatabaseReference mDatabaseRef, mDatabasecount;
    private Query mProfileQuery, mPostsQuery;
    private ValueEventListener mProfileListener, mPostsListener;

    private RecyclerView mRecyclerView;

    private Context mContext = SelectedalbumPositionActivity.this;
    private ImagePosAdapter mAdapter;
    private List<Upload> mUploads;
    private int mPremium;

    Dialog myDialog;
    private String imageUrl,imageOwner,imageKey,imageAlbum,albumName,tagUid;
    private long sumFileSize,maxSize,premiummaxSize;




    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;


    private int position;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectedalbumpos);
        // The permission request runs without waiting for an answer, and the rest of onCreate
        // continues either way.
        if (ActivityCompat.checkSelfPermission(SelectedalbumPositionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(SelectedalbumPositionActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_PERMISSION_CONSTANT);
        }


        myDialog = new Dialog(this);
        getIncomingIntent();
        checkPremium();

        // The full-screen flag is set only on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        mchooseAlbum = findViewById(R.id.choose_albumText);


        //retrieve album, owner and position from the intent
        albumName = getIntent().getStringExtra("image_album");
        String mEmail = getIntent().getStringExtra("owner");
        // The "pos" extra must be a decimal string such as "3". If it is missing or not numeric,
        // Integer.valueOf throws NumberFormatException and onCreate stops there.
        position = Integer.valueOf(getIntent().getStringExtra("pos"));



        DatabaseReference mProfilesRef = FirebaseDatabase.getInstance().getReference().child("profiles");
        // This listener stays attached until the screen is destroyed, so any later change to a
        // matching profile runs the loop again.
        mProfileQuery = mProfilesRef.orderByChild("email").equalTo(mEmail);
        mProfileListener = mProfileQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Each matching profile overwrites tagUid and rebuilds the list. If two profiles
                // share the email, the last one's posts feed the pager, because each run removes
                // the previous posts listener.
                for (DataSnapshot dataS : dataSnapshot.getChildren()) {
                    tagUid = dataS.child("uid").getValue(String.class);
                    retrievetagUid();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



        mchooseAlbum.setText(albumName);












    }
    private void checkPremium(){
        // A signed-in user is required here, since getUid is called on the result without a check.
        FirebaseUser mUserRef = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference mDatabaseref = FirebaseDatabase.getInstance().getReference("profiles");
        String uid = mUserRef.getUid();
        DatabaseReference mProfilesRef = mDatabaseref.child(uid);
        mProfilesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The profile must hold a numeric "premium" child. A missing one gives null, and
                // unboxing null into the int field throws.
                mPremium = dataSnapshot.child("premium").getValue(Integer.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    /**
     * The four fields are filled only when the intent carries "image_url". Otherwise they keep
     * their previous values, which start as null.
     */
    private void getIncomingIntent() {
        if (getIntent().hasExtra("image_url")) {
            imageUrl = getIntent().getStringExtra("image_url");
            imageOwner = getIntent().getStringExtra("owner");
            imageKey = getIntent().getStringExtra("image_key");
            imageAlbum = getIntent().getStringExtra("image_album");



        }
    }

    private void retrievetagUid() {

        final RecyclerView mRecylerView = findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        // Up to 20 off-screen item views are kept, so paging back and forth does not rebind them
        // each time.
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecylerView.setLayoutManager(mLayoutManager);

        // Snaps the horizontal list one item at a time, so it pages like a gallery. This runs
        // again when the profile listener fires again, and a list takes only one snap helper.
        SnapHelper snapHelper = new PagerSnapHelper();
        if (mRecylerView.getOnFlingListener() == null) {
            snapHelper.attachToRecyclerView(mRecylerView);
        }

        // The position comes from the intent, for example 2 to open at the third post in the
        // album.
        mRecylerView.scrollToPosition(position);






        // A new list is made on each run, so an adapter built by an earlier run keeps its own
        // list.
        mUploads = new ArrayList<>();
        // Lists the posts under the tagged user's node whose mAlbum equals the album name from the
        // intent. The listener of an earlier run is removed first, so only one list feeds the pager.
        if (mPostsQuery != null) mPostsQuery.removeEventListener(mPostsListener);
        // The query path is posts/<tagUid>, filtered to children whose mAlbum equals albumName
        // exactly.
        mPostsQuery = FirebaseDatabase.getInstance().getReference().child("posts/"+ tagUid).orderByChild("mAlbum").equalTo(albumName);

        mPostsListener = mPostsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the full matching set, so the list is cleared to replace its
                // contents rather than add to them.
                mUploads.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Upload upload = postSnapshot.getValue(Upload.class);
                    // The post's database key is kept on its Upload object, since the value itself
                    // does not hold it.
                    upload.setKey(postSnapshot.getKey());
                    mUploads.add(upload);
                }

                // A new adapter is built on each data change and set on the list, replacing the
                // previous one.
                mAdapter = new ImagePosAdapter(mContext, mUploads);

                mRecylerView.setAdapter(mAdapter);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or denied query shows the database error message as a short toast.
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // mProfileQuery is always set in onCreate, but mPostsQuery exists only after a profile has
        // matched, hence the null check.
        mProfileQuery.removeEventListener(mProfileListener);
        if (mPostsQuery != null) mPostsQuery.removeEventListener(mPostsListener);
        super.onDestroy();
    }
}
