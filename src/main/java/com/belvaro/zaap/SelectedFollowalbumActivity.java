/*
 * Shows another user's album, named by the intent extras, as two three-column grids of photos and
 * videos. Each grid is filled by a live query on that user's posts or videos branch filtered by
 * mAlbum, and onDestroy detaches both listeners. The bookmark icon, after confirmation, deletes
 * the current user's follows entry for tag_user and closes the screen. The burn-CD icon reads the
 * current user's projects once and lets the user pick one whose item is "Album CD Pack";
 * addProjectItems then writes a new entry under that project's items, with the cover URL fetched
 * by a separate read.
 */
package com.belvaro.zaap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.Upload;
import com.belvaro.zaap.util.VideoUpload;

import java.util.ArrayList;
import java.util.List;

public class SelectedFollowalbumActivity extends AppCompatActivity{


    private RecyclerView mRecyclerView;
    private ImageAdapter mAdapter;
    private VideoAdapter vidAdapter;

    /**
     * These are kept as fields, together with their listeners below, so onDestroy can detach
     * exactly the listeners that onCreate attached.
     */
    private Query mDatabaseRef, mVidDatabaseRef;
    private ValueEventListener mPhotoListener, mVidListener;
    private DatabaseReference mDatabasecount;

    private List<Upload> mUploads;
    private List<VideoUpload> mvidUploads;


    private TextView mchooseAlbum;
    private TextView videoTitle,
            photoTitle, emptyData, emptyImg;
    private String cdImage;
    private String cdImageUrl;

    /**
     * Lets the anonymous listeners below reach the activity for toasts, dialogs and adapters
     * without qualifying this.
     */
    private Context mContext = this;


    @Override
    public void onBackPressed() {
       finish();
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectedalbum);

        mchooseAlbum = findViewById(R.id.choose_albumText);
        emptyData = findViewById(R.id.noVideo);
        emptyImg = findViewById(R.id.noPhoto);
        videoTitle = findViewById(R.id.videoTab);
        photoTitle = findViewById(R.id.photoTab);


        // tagUid names the owner's branch under posts and videos and albumName filters it;
        // albumName, tagUid, owner and tagId are also passed on to the project entry built by
        // burn-CD.
        String albumName = getIntent().getStringExtra("album_name");
        String tag_user = getIntent().getStringExtra("tag_user");
        String tagId  = getIntent().getStringExtra("tagId");
        String tagUid  = getIntent().getStringExtra("uid");
        String owner  = getIntent().getStringExtra("email");
        FirebaseAuth.getInstance().getCurrentUser().getUid();

        mchooseAlbum.setText(albumName);




        ImageView backHome = findViewById(R.id.backhome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView addFile = findViewById(R.id.sel_album_menu);
        addFile.setVisibility(View.GONE);


        ImageView burnCD = findViewById(R.id.burn_cd);
        ImageView bookmark = findViewById(R.id.boomark);

        burnCD.setVisibility(View.VISIBLE);
        // The delete path uses tag_user as a child key, so the bookmark action is offered only
        // when that extra is present.
        bookmark.setVisibility(tag_user != null ? View.VISIBLE : View.GONE);

        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(mContext)
                        .setTitle("Anda Yakin ?")
                        .setMessage("Akan dihapus dari Bookmark.")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // remove the bookmark from the database
                                DatabaseReference ref;
                                ref = FirebaseDatabase.getInstance().getReference();
                                String user = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                // Removes follows/<current uid>/<tag_user>; the write is not
                                // awaited, so the screen closes before the write completes.
                                DatabaseReference delete_ref = ref.child("follows").child(user).child(tag_user);
                                delete_ref.removeValue();

                                finish();



                            }
                        })

                        .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        burnCD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Argument order matches addtoProject's parameters: album name, owner uid, owner
                // email, then tagId as the album id.
                addtoProject(albumName, tagUid, owner, tagId );


            }
        });


        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        // Three columns per row, and the video grid below uses the same layout.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        RecyclerView mVideoRecylerView = findViewById(R.id.recycler_video);

        mVideoRecylerView.setHasFixedSize(true);
        mVideoRecylerView.setItemViewCacheSize(20);
        mVideoRecylerView.setDrawingCacheEnabled(true);
        mVideoRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        GridLayoutManager vidLayoutManager = new GridLayoutManager(this, 3);
        mVideoRecylerView.setLayoutManager(vidLayoutManager);

        mUploads = new ArrayList<>();
        mvidUploads = new ArrayList<>();

        // Both queries match the children of the owner's branch whose mAlbum equals the album name
        // exactly.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("posts/"+tagUid).orderByChild("mAlbum").equalTo(albumName);
        mVidDatabaseRef = FirebaseDatabase.getInstance().getReference().child("videos/"+tagUid).orderByChild("mAlbum").equalTo(albumName);
        mPhotoListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The empty-state label is only hidden here and never shown again, so it stays
                // hidden if the album later becomes empty.
                if (!dataSnapshot.exists()) {
                    mRecyclerView.setVisibility(View.GONE);
                    photoTitle.setVisibility(View.GONE);
                }
                else {

                    emptyImg.setVisibility(View.GONE);
                    photoTitle.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                // The file counter is hidden on every update, so this screen never shows a count.
                TextView numFile = findViewById(R.id.count_file);
                numFile.setVisibility(View.GONE);



                mUploads.clear();
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    Upload upload = postSnapshot.getValue(Upload.class);
                    // A snapshot's key is not among the child's fields, so it is set on each item
                    // separately.
                    upload.setKey(postSnapshot.getKey());
                    mUploads.add(upload);
                }

                mAdapter = new ImageAdapter(mContext, mUploads);

                mRecyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        mVidListener = mVidDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    videoTitle.setVisibility(View.GONE);
                    mVideoRecylerView.setVisibility(View.GONE);
                }
                else {
                    emptyData.setVisibility(View.GONE);
                    videoTitle.setVisibility(View.VISIBLE);
                    mVideoRecylerView.setVisibility(View.VISIBLE);
                }



                // As with photos, the list is cleared and refilled on every callback so entries
                // are not duplicated.
                mvidUploads.clear();
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    VideoUpload uploadvideo = postSnapshot.getValue(VideoUpload.class);
                    uploadvideo.setKey(postSnapshot.getKey());
                    mvidUploads.add(uploadvideo);
                }

                vidAdapter = new VideoAdapter(mContext, mvidUploads);
                mVideoRecylerView.setAdapter(vidAdapter);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy stops further callbacks from touching the views of a
        // finished activity.
        mDatabaseRef.removeEventListener(mPhotoListener);
        mVidDatabaseRef.removeEventListener(mVidListener);
        super.onDestroy();
    }

    private void addtoProject(final String nameOfAlbum, final String uidOwner, final String emailOwner, final String albumId ) {


        // Assumes a signed-in user; with none, getCurrentUser() returns null and this line throws.
        String user = FirebaseAuth.getInstance().getCurrentUser().getUid();

        DatabaseReference projectsRef = FirebaseDatabase.getInstance().getReference().child("project/"+user);

        // The projects are read once and not kept live, so the dialog lists them as they were when
        // burn-CD was tapped.
        projectsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                List<String> project = new ArrayList<>();

                for (DataSnapshot areaSnapshot :  dataSnapshot.getChildren()) {
                    String item = areaSnapshot.child("item").getValue(String.class);
                    String projectName = areaSnapshot.child("projectName").getValue(String.class);

                    // Only projects whose item is "Album CD Pack" are offered; the constant comes
                    // first, so a missing item field, read as null, is simply skipped.
                    if("Album CD Pack".equals(item)){
                        project.add(projectName);
                    }


                }


                // An empty project list still opens the dialog, with only the Cancel button.
                CharSequence[] items = project.toArray(new CharSequence[0]);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Pilih Project");

                // add a radio button list
                int checkedItem = -1;
                // With -1, nothing is preselected, so the first tap picks a project and closes the
                // dialog at once.
                builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ListView lw = ((AlertDialog)dialog).getListView();
                        // The label is read back from the list's checked position, so
                        // selectedProject is the project name shown, not its key.
                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                        String selectedProject = String.valueOf(checkedItem);
                        addProjectItems(selectedProject, nameOfAlbum, uidOwner, emailOwner, albumId);
                        dialog.dismiss();

                    }
                });

                // create "no" button
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                // create and show the alert dialog
                AlertDialog projectDialog = builder.create();
                projectDialog.show();

            }

            // A failed read is ignored, with no dialog and no message.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



    }

    private void addProjectItems(final String selectedProject, final String nameOfAlbum, final String uidOwner,
                                 final String emailOwner, final String albumId ) {


        String user = FirebaseAuth.getInstance().getCurrentUser().getUid();

        final DatabaseReference projectsRef = FirebaseDatabase.getInstance().getReference().child("project/"+user);
        // Projects are looked up again by name, so if several projects share the selected name the
        // album is added to each of them.
        Query dbItem = projectsRef.orderByChild("projectName").equalTo(selectedProject);
        dbItem.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    for (DataSnapshot data: dataSnapshot.getChildren()) {

                       String keyProjectId = data.getKey();

                        // Shows the album name before any write starts.
                        Toast.makeText(mContext, nameOfAlbum, Toast.LENGTH_SHORT).show();

                        // Entries are keyed by the current time in milliseconds; if that time is
                        // 1234, the entry goes to project/<uid>/<projectId>/items/1234 with key
                        // "1234", and two adds to one project within the same millisecond use the
                        // same node.
                        Long timeStamp = System.currentTimeMillis();
                        final DatabaseReference addDb = projectsRef.child(keyProjectId).child("items").child(String.valueOf(timeStamp));

                        // use the first image of the owner's album as the cover
                        FirebaseDatabase.getInstance().getReference().child("posts/"+uidOwner).orderByChild("mAlbum")
                                .equalTo(nameOfAlbum).limitToFirst(1)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        // The lookup is a single read taking the first match in
                                        // key order, so the cover URL arrives after the other
                                        // fields. With no photos, the item gets no mImageUrl.
                                        if (dataSnapshot.exists()) {

                                            // limitToFirst(1) leaves at most one child, so this
                                            // loop runs zero or one time; cdImageUrl holds the
                                            // last URL fetched by any add.
                                            for (DataSnapshot appleSnapshot : dataSnapshot.getChildren()) {

                                                cdImageUrl = appleSnapshot.child("mImageUrl").getValue(String.class);
                                                addDb.child("mImageUrl").setValue(cdImageUrl);
                                            }
                                        }

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                        // Each field is a separate write, so a reader may briefly see a partial
                        // entry; amount starts at 1 and note at "No Title".
                        addDb.child("amount").setValue(1);
                        addDb.child("key").setValue(String.valueOf(timeStamp));
                        addDb.child("albumName").setValue(nameOfAlbum);
                        addDb.child("Albumowner").setValue(emailOwner);
                        addDb.child("ownerUid").setValue(uidOwner);
                        addDb.child("albumId").setValue(albumId);
                        addDb.child("note").setValue("No Title");
                        // Only the projectId write reports completion, and its listener also runs
                        // when the write fails, so the toast appears either way.
                        addDb.child("projectId").setValue(keyProjectId).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                Toast.makeText(mContext, "Ditambahkan ke Project\n"+selectedProject, Toast.LENGTH_SHORT).show();
   
                            }
                        });
                    }




                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });






    }






}
