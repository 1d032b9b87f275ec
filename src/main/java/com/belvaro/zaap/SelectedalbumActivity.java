/*
 * Shows one album's photos and videos from the realtime database in two three-column grids, with
 * per-type counts and a total, and offers an owner menu (upload, delete all photos, delete all
 * videos, delete the album) or, for other viewers, a bookmark menu (bookmark, remove bookmark, add
 * to a project). Live listeners registered in onCreate keep shared fields current: photoCount,
 * videoCount, fileCount, bookmarked, sumFileSize and mPremium. The upload and delete actions read
 * those fields instead of querying again. A bulk delete runs in stages: a listing query and
 * per-item reads fill parallel lists, a dialog appears after a fixed delay, and each confirmed
 * item is then deleted in storage, then in the database, then from feeds. onDestroy removes the
 * three listeners kept in fields.
 */
package com.belvaro.zaap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.belvaro.zaap.util.Upload;
import com.belvaro.zaap.util.VideoUpload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedalbumActivity extends AppCompatActivity{

    /**
     * The activity itself, kept in a field so that code inside anonymous listeners, where this
     * means the listener, can still build toasts, dialogs, popups and adapters.
     */
    private Context mContext = this;
    /**
     * Cleared and refilled by the photo listener on every change, then wrapped in a new
     * ImageAdapter.
     */
    private List<Upload> mUploads;
    private ImageAdapter mAdapter;
    /**
     * Cleared and refilled by the video listener on every change, then wrapped in a new
     * VideoAdapter.
     */
    private List<VideoUpload> mvidUploads;
    private VideoAdapter vidAdapter;
    /**
     * Kept as fields, together with the listener handles below, so onDestroy can detach the live
     * listeners registered on these three queries.
     */
    private Query mDatabaseRef, mVidDatabaseRef, refBookmarks;
    private ValueEventListener mBookmarkListener, mPhotoListener, mVidListener;
    private DatabaseReference mDatabasecount;
    /**
     * Reassigned each time the bookmark item is chosen. It points at follows/<uid>/<tagId>.
     */
    private DatabaseReference mDatabaseReftags;
    private TextView emptyData, emptyImg, mchooseAlbum, videoTitle, photoTitle, numFile;
    private RecyclerView mRecyclerView;
    /**
     * Tested as 1 for premium and 0 for free in uploadImage and uploadVideo. Written by
     * checkPremium's live listener and by the single reads at the start of those two methods.
     */
    private int mPremium;
    /**
     * sumFileSize is the sum of mFilesize over the signed-in user's posts. maxSize is the free
     * limit from defaultvalue/freemaxSize, and premiummaxSize is the per-user limit from
     * profiles/<uid>/maxSize. photoCount and videoCount come from the album listeners, and
     * fileCount is their sum.
     */
    private long sumFileSize, maxSize, premiummaxSize, photoCount, videoCount, fileCount;
    /**
     * Most of these come from intent extras. bookmarked is either null (not bookmarked) or "true",
     * and after startup it follows the follows listener rather than the extra.
     */
    private String albumName,tagId,tagUid,owner,pin,uid, photoUrl, bookmarked, cdImageUrl;
    /**
     * delImgOri, delImgUrl and delFeed form parallel lists for a photo bulk delete. delVidUrl,
     * delVidThumb and delFeed do the same for videos. Each delete run replaces them with new
     * lists.
     */
    private List<String> delImgOri;
    private List<String> delImgUrl;
    private List<String> delVidUrl;
    private List<String> delVidThumb;
    private List<String> delFeed;

    @Override
    public void onBackPressed() {
        // Closes only this screen, the same as the back icon in the header.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectedalbum);
        // These three start asynchronous reads. Until their callbacks arrive, sumFileSize, maxSize
        // and mPremium keep their Java default of 0, and the upload checks read whatever value is
        // there at the time of the click.
        storageSize();
        checkMaxSize();
        checkPremium();

            mchooseAlbum = findViewById(R.id.choose_albumText);
            emptyData = findViewById(R.id.noVideo);
            emptyImg = findViewById(R.id.noPhoto);
            videoTitle = findViewById(R.id.videoTab);
            photoTitle = findViewById(R.id.photoTab);
            ImageView addbookmark = findViewById(R.id.addbookmark);
            // The screen needs a signed-in user. With none, getCurrentUser returns null and this
            // call throws before anything is shown.
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            // albumName drives the title and both album queries. tagId identifies the album for
            // bookmarks and project items. tagUid is the uid of the album's owner and selects
            // whose posts and videos are listed.
            albumName = getIntent().getStringExtra("album_name");
            tagId =getIntent().getStringExtra("tagId");
            tagUid =getIntent().getStringExtra("uid");
            bookmarked = getIntent().getStringExtra("bookmarked");
            // A live listener on follows/<uid> for entries whose tag_user is this album's tagId.
            // It overrides the bookmarked extra from the intent, so the icon and menu follow the
            // database as bookmarks are added or removed, until the screen is destroyed.
            refBookmarks = FirebaseDatabase.getInstance().getReference().child("follows").child(uid)
                    .orderByChild("tag_user").equalTo(tagId);
            mBookmarkListener = refBookmarks.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A match means some bookmark under this user points at this album, so the
                    // filled icon is shown and the bookmark menu offers removal.
                    if (dataSnapshot.exists()) {
                        addbookmark.setImageResource(R.drawable.ic_bookmark_copy);
                        bookmarked = "true";
                    } else {
                        addbookmark.setImageResource(R.drawable.ic_bookmark);
                        bookmarked = null;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
            // owner and pin are only used as fields of the bookmark written below.
            owner = getIntent().getStringExtra("email");
            pin = getIntent().getStringExtra("pin");

            mchooseAlbum.setText(albumName);
            //button back
            ImageView backHome = findViewById(R.id.backhome);
            backHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            //button album option
        TextView buttonAlbumOption = findViewById(R.id.sel_album_menu);
        // Viewers other than the owner lose the owner menu and get the bookmark icon. If the uid
        // extra is missing, tagUid is null, equals returns false, and the viewer is treated as a
        // non-owner.
        if (!uid.equals(tagUid)) {
            buttonAlbumOption.setVisibility(View.GONE);
            addbookmark.setVisibility(View.VISIBLE);
        }else {
            tagUid = uid;
        }

        // add bookmark on click
        addbookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(mContext, addbookmark);
                //Inflating the Popup using xml file
                if (bookmarked != null) {
                    popup.getMenuInflater()
                            .inflate(R.menu.select_option_album_other2, popup.getMenu());
                } else {
                    popup.getMenuInflater()
                            .inflate(R.menu.select_option_album_other, popup.getMenu());
                }



                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch(item.getItemId()) {

                            case R.id.add_bookmark:
                                // The bookmark node holds the album name, owner uid, owner email,
                                // album id and pin. Its tag_user field is what the refBookmarks
                                // query matches on.
                                Map<String, Object> dataTag = new HashMap<>();

                                dataTag.put("album_name", albumName);
                                dataTag.put("uid", tagUid);
                                dataTag.put("owner",owner);
                                dataTag.put("tag_user",tagId);
                                dataTag.put("pin",pin);
                                // The node key is tagId, so adding the same album again merges
                                // into one node instead of creating a duplicate. updateChildren
                                // leaves any other fields already under that node untouched.
                                mDatabaseReftags = FirebaseDatabase.getInstance().getReference().child("follows/"+uid).child(tagId);
                                mDatabaseReftags.updateChildren(dataTag).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Toast.makeText(mContext, albumName.toUpperCase() + " \nmasuk Bookmark", Toast.LENGTH_LONG).show();
                                    }
                                });

                                break;

                            case R.id.burnCd:
                                // Passes the album's name, owner uid, owner email and id on, so a
                                // project item can point back to this album.
                                addtoProject(albumName,tagUid,owner,tagId);
                                break;

                            case R.id.del_bookmark:
                                // Removes the whole bookmark node. The live listener then sees no
                                // match and switches the icon back. The toast runs in onComplete,
                                // which fires whether or not the removal succeeded.
                                DatabaseReference mDatabaseRefDelete = FirebaseDatabase.getInstance().getReference().child("follows/" + uid).child(tagId);
                                mDatabaseRefDelete.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        Toast.makeText(mContext, albumName.toUpperCase() + " \nBookmark Terhapus", Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;


                        }

                        // Returns true for every item, including unhandled ones, so every click
                        // counts as consumed.
                        return true;
                    }
                });

                popup.show();//showing popup menu

            }
        });

            buttonAlbumOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(mContext, buttonAlbumOption);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater()
                            .inflate(R.menu.select_option_album, popup.getMenu());

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch(item.getItemId()) {

                                case R.id.upload_photo:
                                    uploadImage();
                                    break;


                                case R.id.upload_vid:
                                    uploadVideo();
                                    break;


                                case R.id.sel_delete_photo:
                                    deleteAllPhoto();
                                    break;

                                case R.id.sel_delete_video:
                                    deleteAllVideo();

                                    break;

                                case R.id.sel_delete_album:
                                    // fileCount is photoCount + videoCount, kept current by both album
                                    // listeners. The album can only be deleted when it holds no photos
                                    // and no videos.
                                    if (fileCount == 0) {
                                        // Confirming runs deleteAlbum and deleteShare and then
                                        // finishes at once, without waiting for the queries they
                                        // start. Choosing Abort also closes the screen.
                                        new AlertDialog.Builder(mContext)
                                                .setTitle("Are You Sure ?")
                                                .setMessage("Your Album will be deleted permanently.")

                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        deleteAlbum();
                                                        deleteShare();

                                                        Toast.makeText(mContext, "Deleted", Toast.LENGTH_LONG).show();
                                                        finish();
                                                    }
                                                })
                                                .setNegativeButton("Abort", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    }else {
                                        Toast.makeText(mContext, "Your Album is not Empty", Toast.LENGTH_LONG).show();
                                    }

                                    break;
                            }
                            return true;
                        }



                    });

                    popup.show();//showing popup menu
                }

            });//closing the setOnClickListener method



            //recycler view foto ------------


            RecyclerView mRecylerView = findViewById(R.id.recycler_view);
            // Both grids use the same settings: a fixed size independent of adapter content, up to
            // 20 off-screen item views cached, and three columns.
            mRecylerView.setHasFixedSize(true);
            mRecylerView.setItemViewCacheSize(20);
            mRecylerView.setDrawingCacheEnabled(true);
            mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
            mRecylerView.setLayoutManager(mLayoutManager);


            //----------recyler view video --------------
            RecyclerView mVideoRecylerView = findViewById(R.id.recycler_video);
            mVideoRecylerView.setHasFixedSize(true);
            mVideoRecylerView.setItemViewCacheSize(20);
            mVideoRecylerView.setDrawingCacheEnabled(true);
            mVideoRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            GridLayoutManager vidLayoutManager = new GridLayoutManager(this, 3);
            mVideoRecylerView.setLayoutManager(vidLayoutManager);



            // Created before the listeners are registered, because the first callback clears and
            // fills them.
            mUploads = new ArrayList<>();
            mvidUploads = new ArrayList<>();

            //photo show
            mDatabaseRef = FirebaseDatabase.getInstance().getReference()
                    .child("posts/"+tagUid).orderByChild("mAlbum").equalTo(albumName);

            // videos show
            mVidDatabaseRef = FirebaseDatabase.getInstance().getReference()
                    .child("videos/"+tagUid).orderByChild("mAlbum").equalTo(albumName);

            // On each change, sets the grid and title visibility, updates the count label and
            // total, and rebuilds the whole list before installing a fresh adapter. For an empty
            // album the label reads "Photo (0)".
            mPhotoListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        mRecylerView.setVisibility(View.GONE);
                        photoTitle.setVisibility(View.GONE);
                    } else {
                        emptyImg.setVisibility(View.GONE);
                        photoTitle.setVisibility(View.VISIBLE);
                        mRecylerView.setVisibility(View.VISIBLE);
                    }

                    // Besides the label, this count is what deleteAllPhoto compares against and
                    // what blocks album deletion.
                    photoCount = (dataSnapshot.getChildrenCount());
                    TextView photoTab = findViewById(R.id.photoTab);
                    photoTab.setText("Photo (" + String.valueOf(photoCount) + ")");
                    // Uses videoCount as it stands, which is 0 until the video listener has fired
                    // once.
                    totalNumFile();
                    mUploads.clear();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Upload upload = postSnapshot.getValue(Upload.class);
                        // The node key is not part of the mapped value, so it is copied onto the
                        // object after mapping.
                        upload.setKey(postSnapshot.getKey());
                        mUploads.add(upload);
                    }

                    mAdapter = new ImageAdapter(mContext, mUploads);
                    mRecylerView.setAdapter(mAdapter);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });


            // Mirrors the photo listener for videos/<tagUid>. It sets videoCount, the "Video (n)"
            // label and the video grid.
            mVidListener = mVidDatabaseRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {



                        if (!dataSnapshot.exists()) {
                            videoTitle.setVisibility(View.GONE);
                            mVideoRecylerView.setVisibility(View.GONE);
                        } else {
                            emptyData.setVisibility(View.GONE);
                            videoTitle.setVisibility(View.VISIBLE);
                            mVideoRecylerView.setVisibility(View.VISIBLE);
                        }

                        videoCount = (dataSnapshot.getChildrenCount());
                        TextView videoTab = findViewById(R.id.videoTab);
                        videoTab.setText("Video (" + String.valueOf(videoCount) + ")");
                        totalNumFile();

                        mvidUploads.clear();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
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
        // Detaches the bookmark, photo and video listeners, so their callbacks stop touching this
        // activity's views after it is destroyed.
        refBookmarks.removeEventListener(mBookmarkListener);
        mDatabaseRef.removeEventListener(mPhotoListener);
        mVidDatabaseRef.removeEventListener(mVidListener);
        super.onDestroy();
    }

    /**
     * Collects the signed-in user's photos in this album, then after two seconds asks for
     * confirmation. Its local albumName and tagUid hide the fields, and tagUid here is the current
     * user's uid, so only the user's own posts node is searched.
     */
    private void deleteAllPhoto() {

        // Each call starts with new lists, so nothing gathered by a previous run is deleted again.
        delImgUrl = new ArrayList<String>();
        delImgOri = new ArrayList<String>();
        delFeed = new ArrayList<String>();
        String albumName = getIntent().getStringExtra("album_name");
        final FirebaseUser mUserRefId = FirebaseAuth.getInstance().getCurrentUser();
        final String tagUid = mUserRefId.getUid();
        Query mDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child("posts/"+tagUid).orderByChild("mAlbum").equalTo(albumName);
        delImgOri.clear();
        delImgUrl.clear();
        delFeed.clear();
        // The listing query only supplies keys. Each key then gets its own single read of the full
        // post, which supplies the two storage URLs. An album with no matches adds nothing.
        mDatabaseRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {

                        final String deleteKey = postSnapshot.getKey();
                        // delFeed, delImgUrl and delImgOri are read together by index in
                        // deleteUrlStorageOri, so entry i of each list must belong to the same
                        // post. The per-key lookups below may answer in any order, so each one
                        // fills all three lists together.
                        FirebaseDatabase databasetoDel = FirebaseDatabase.getInstance();
                        // Reads posts/<uid>/<key> once. A missing mImageUrl or mImageOri child is
                        // added as null.
                        DatabaseReference refDel = databasetoDel.getReference("posts/"+tagUid+"/"+deleteKey);
                        refDel.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                String delImgUrlRef = dataSnapshot.child("mImageUrl").getValue(String.class);
                                String delImgOriRef = dataSnapshot.child("mImageOri").getValue(String.class);
                                delFeed.add(deleteKey);
                                delImgUrl.add(delImgUrlRef);
                                delImgOri.add(delImgOriRef);

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });


                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // photoCount comes from the live photo listener in onCreate, not from the query just
        // started. The confirmation is only offered when that count is nonzero.
        if (photoCount != 0) {
            Toast.makeText(mContext, "Menyiapkan.....", Toast.LENGTH_LONG).show();
            // Give the lookups above time to fill the lists before asking
            Handler handler = new Handler();
            // 2000 ms after the menu click the dialog appears, whether or not the lookups have
            // finished.
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    new AlertDialog.Builder(mContext)
                            .setTitle("Anda Yakin ?")
                            .setMessage("Semua Foto akan dihapus secara permanen.")
                            .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On a slow connection the lookups may not all have answered yet.
                                    if (delFeed.size() < photoCount) {
                                        Toast.makeText(mContext, "Masih Menyiapkan, Coba Lagi", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Example: with photoCount 3 and all 3 keys gathered, the
                                    // check above passes and three storage chains start. With only
                                    // 2 gathered, 2 < 3 returns early, and choosing the menu item
                                    // again restarts the lookups.
                                    deleteUrlStorageOri();
                                    Toast.makeText(mContext, "Poses Menghapus.....", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }, 2000);

        } else {
            Toast.makeText(mContext, "Tidak ada Foto", Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * For each index i, the original image is deleted first, then the display image, then the
     * database post and its feed entries. Each step runs in onComplete, so it runs whether the
     * step before it succeeded or failed.
     */
    private void deleteUrlStorageOri() {
        // Delete children posts from storage
        for (int i = 0; i < delImgOri.size(); i++) {
            // The index is copied to a final local so the nested callbacks can read it after the
            // loop has moved on.
            final int finalI = i;
            StorageReference storageReferenceOri = FirebaseStorage.getInstance().getReferenceFromUrl(delImgOri.get(i));
            storageReferenceOri.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Delete from Storage
                    StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(delImgUrl.get(finalI));
                    storageReference.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Delete from Database
                            deletePost(delImgUrl.get(finalI));
                            deleteFeeds(delFeed.get(finalI));


                        }
                    });
                }
            });
        }
    }
    /**
     * Queries posts/<currentUid> for entries whose mImageUrl equals the given URL and removes
     * every match. Two posts sharing a URL are both removed.
     */
    private void deletePost(String imgUrltoDel) {
        String currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Query delPost = FirebaseDatabase.getInstance().getReference()
                .child("posts/"+currentUid).orderByChild("mImageUrl").equalTo(imgUrltoDel);
        delPost.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot appleSnapshot: dataSnapshot.getChildren()) {
                    appleSnapshot.getRef().removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same as deletePost, but for videos/<currentUid> matched on mVideoUrl.
     */
    private void deletePostVideo(String vidUrltoDel) {
        String currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Query delPost = FirebaseDatabase.getInstance().getReference()
                .child("videos/"+currentUid).orderByChild("mVideoUrl").equalTo(vidUrltoDel);
        delPost.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot appleSnapshot: dataSnapshot.getChildren()) {
                    appleSnapshot.getRef().removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Video version of deleteAllPhoto. It lists the signed-in user's videos in this album, reads
     * each one's video and thumbnail URLs, and after two seconds asks for confirmation against
     * videoCount.
     */
    private void deleteAllVideo() {

        delVidUrl = new ArrayList<String>();
        delVidThumb = new ArrayList<String>();
        delFeed = new ArrayList<String>();

        String albumName = getIntent().getStringExtra("album_name");
        final FirebaseUser mUserRefId = FirebaseAuth.getInstance().getCurrentUser();
        final String tagUid = mUserRefId.getUid();
        // Local albumName and tagUid hide the fields, and this query uses the current user's uid,
        // not the album owner's.
        Query mDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child("videos/"+tagUid).orderByChild("mAlbum").equalTo(albumName);
        delVidThumb.clear();
        delVidUrl.clear();
        delFeed.clear();
        mDatabaseRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                        final String deleteKey = postSnapshot.getKey();
                        // delFeed, delVidUrl and delVidThumb are read together by index in
                        // deleteUrlStorageVideo, so entry i of each list must describe the same
                        // video. delFeed is the same field deleteAllPhoto uses, and each call
                        // replaces it with a new list. The per-key lookups below may answer in
                        // any order, so each one fills all three lists together.
                        FirebaseDatabase databasetoDel = FirebaseDatabase.getInstance();
                        // Reads videos/<uid>/<key> once. A missing mVideoUrl or mThumbnail child
                        // is added as null.
                        DatabaseReference refDel = databasetoDel.getReference("videos/"+tagUid+"/"+deleteKey);
                        refDel.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                String delVidUrlRef = dataSnapshot.child("mVideoUrl").getValue(String.class);
                                String delVidThumbRef = dataSnapshot.child("mThumbnail").getValue(String.class);
                                delFeed.add(deleteKey);
                                delVidThumb.add(delVidThumbRef);
                                delVidUrl.add(delVidUrlRef);

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });


                    }




                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // videoCount comes from the live video listener in onCreate. The confirmation is only
        // offered when that count is nonzero.
        if (videoCount != 0) {
            Toast.makeText(mContext, "Menyiapkan.....", Toast.LENGTH_LONG).show();
            // Give the lookups above time to fill the lists before asking
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    new AlertDialog.Builder(mContext)
                            .setTitle("Anda Yakin ?")
                            .setMessage("Semua Video akan dihapus secara permanen.")
                            .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On a slow connection the lookups may not all have answered yet.
                                    if (delFeed.size() < videoCount) {
                                        Toast.makeText(mContext, "Masih Menyiapkan, Coba Lagi", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Example: with videoCount 2 and both entries gathered, two
                                    // chains start, each deleting the video file, then the
                                    // thumbnail, then the database record and feed entries.
                                    deleteUrlStorageVideo();
                                    Toast.makeText(mContext, "Poses Menghapus.....", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }, 2000);

        } else {
            Toast.makeText(mContext, "Tidak ada Video", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * For each index i, the video file is deleted, then the thumbnail, then the database entry
     * matched by video URL and the feed entries matched by key. Each step follows the previous
     * one's completion, whether or not it succeeded.
     */
    private void deleteUrlStorageVideo() {
        // Delete children posts from storage
        for (int i = 0; i < delVidUrl.size(); i++) {
            final int finalI = i;
            StorageReference storageReferenceVid = FirebaseStorage.getInstance().getReferenceFromUrl(delVidUrl.get(i));
            storageReferenceVid.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Delete from Storage
                    StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(delVidThumb.get(finalI));
                    storageReference.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Delete from Database
                            deletePostVideo(delVidUrl.get(finalI));
                            deleteFeeds(delFeed.get(finalI));

                        }
                    });
                }
            });
        }
    }


    /**
     * Decides whether the video upload screen may open. The profile read started here lands later,
     * so the tests below use mPremium as already set, usually by checkPremium's listener. The
     * fresh value only affects the next click.
     */
    private void uploadVideo() {
        FirebaseUser mUserRef = FirebaseAuth.getInstance().getCurrentUser();

        DatabaseReference mDatabaseref = FirebaseDatabase.getInstance().getReference("profiles");
        final String uid = mUserRef.getUid();
        DatabaseReference mProfilesRef = mDatabaseref.child(uid);

        mProfilesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mPremium = dataSnapshot.child("premium").getValue(int.class);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Premium users are checked against a fresh read of profiles/<uid>/maxSize. Example:
        // sumFileSize 900 with maxSize 1000 opens the upload screen, while 1100 shows the limit
        // toast. The two ifs are exact complements, so exactly one of them runs.
        if (mPremium == 1) {
            // member --- > premium user, size
            DatabaseReference mDatabasePremiumMax = FirebaseDatabase.getInstance().getReference("profiles");
            DatabaseReference mSize = mDatabasePremiumMax.child(uid);

            mSize.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        premiummaxSize = dataSnapshot.child("maxSize").getValue(Long.class);


                        if (sumFileSize <= premiummaxSize) {
                            gotoVideoUpload();
                        } if (sumFileSize > premiummaxSize) {
                            Toast.makeText(mContext, "You Reach your Max Size", Toast.LENGTH_LONG).show();
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        // Free users are checked against maxSize from defaultvalue. If that read has not returned
        // yet, maxSize is 0 and any nonzero total is refused. A premium value other than 0 or 1
        // matches neither branch, and nothing happens.
        if (mPremium == 0) {
            //member --- > free user, size
            if (sumFileSize <= maxSize) {
                // sumFileSize only counts entries under posts, so the sizes of videos are not part
                // of this comparison.
                gotoVideoUpload();
            } if (sumFileSize > maxSize) {
                Toast.makeText(mContext, "You Reach your Max Size of Free User", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void gotoVideoUpload() {
        // The album name goes in as the title's CharSequence, which was set from albumName in
        // onCreate.
        Intent intent = new Intent(mContext, UploadActivityVid.class);
        intent.putExtra("album_name", mchooseAlbum.getText());
        startActivity(intent);
    }

    /**
     * Called by both album listeners, so the total follows whichever arrived last. Example: 4
     * photos and 2 videos show 6, and the album can only be deleted when this is 0.
     */
    private void totalNumFile() {
        numFile = findViewById(R.id.count_file);
        fileCount = photoCount + videoCount;
        numFile.setText(String.valueOf(fileCount));
    }

    /**
     * Removes every node under albums/<currentUid> whose album_name equals the title text. Two
     * albums with the same name would both be removed.
     */
    private void deleteAlbum() {

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        Query delete_ref = ref.child("albums/"+FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("album_name").equalTo(mchooseAlbum.getText().toString());

        delete_ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot appleSnapshot: dataSnapshot.getChildren()) {
                    appleSnapshot.getRef().removeValue();
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("ContentValues", "onCancelled", databaseError.toException());

            }
        });
    }

    /**
     * Looks up the "tag_user" extra, not the "tagId" extra read in onCreate. It removes every node
     * under tags whose tag_user field equals that value.
     */
    private void deleteShare() {
        String tagId = getIntent().getStringExtra("tag_user");
        Query delete_ref = FirebaseDatabase.getInstance().getReference().child("tags")
                .orderByChild("tag_user").equalTo(tagId);
        delete_ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot appleSnapshot: dataSnapshot.getChildren()) {
                    appleSnapshot.getRef().removeValue();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("ContentValues", "onCancelled", databaseError.toException());

            }
        });
    }

    /**
     * A live listener that recomputes, on every change, the total of mFilesize across all of the
     * signed-in user's posts in every album. This total feeds the upload limit checks.
     */
    private void storageSize() {
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("posts/"+FirebaseAuth.getInstance().getCurrentUser().getUid());

        rootRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Reset on every callback, because each snapshot holds all of the posts and the
                // total is rebuilt from scratch.
                sumFileSize = 0l;
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Map<String, Object> map =
                            (Map<String, Object>)postSnapshot.getValue();
                    Object filesize = map.get("mFilesize");

                    // Going through String.valueOf accepts a size stored as either a number or a
                    // numeric string. Example: 1200 and "800" add up to 2000. A post without
                    // mFilesize yields "null", which parseLong rejects with NumberFormatException.
                    long value = Long.parseLong(String.valueOf(filesize));
                    sumFileSize = sumFileSize + value;

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Keeps mPremium in step with profiles/<uid>/premium for as long as this listener stays
     * registered. The value is read as a primitive int.
     */
    public void checkPremium() {
        FirebaseUser mUserRef = FirebaseAuth.getInstance().getCurrentUser();

        DatabaseReference mDatabaseref = FirebaseDatabase.getInstance().getReference("profiles");
        final String uid = mUserRef.getUid();
        DatabaseReference mProfilesRef = mDatabaseref.child(uid);

        mProfilesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mPremium = dataSnapshot.child("premium").getValue(int.class);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the free-user limit once, at startup. Later changes to defaultvalue are not picked up
     * while the screen is open.
     */
    private void checkMaxSize() {
        FirebaseAuth.getInstance().getCurrentUser();

        DatabaseReference mDatabaseref = FirebaseDatabase.getInstance().getReference("defaultvalue");

        mDatabaseref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                maxSize = dataSnapshot.child("freemaxSize").getValue(Long.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Registers a live listener on profiles/<uid>/maxSize, but only if mPremium is already 1 at
     * the moment of the call.
     */
    private void checkPremiumMaxSize() {
        if (mPremium == 1) {
            FirebaseUser mUserRef = FirebaseAuth.getInstance().getCurrentUser();
            String UserId = mUserRef.getUid();

            DatabaseReference mDatabasePremiumMax = FirebaseDatabase.getInstance().getReference("profiles");
            DatabaseReference mSize = mDatabasePremiumMax.child(UserId);
            mSize.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        premiummaxSize = dataSnapshot.child("maxSize").getValue(Long.class);

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }


    /**
     * Opens the photo upload screen for this album. The album name is passed as the title text.
     */
    private void gotoUpload() {
        Intent intent = new Intent(mContext, UploadActivity.class);
        intent.putExtra("album_name", mchooseAlbum.getText());
        startActivity(intent);
    }

    /**
     * Photo counterpart of uploadVideo. It uses the same premium and size checks, and on success
     * opens UploadActivity instead of UploadActivityVid.
     */
    private void uploadImage() {
        FirebaseUser mUserRef = FirebaseAuth.getInstance().getCurrentUser();

        DatabaseReference mDatabaseref = FirebaseDatabase.getInstance().getReference("profiles");
        final String uid = mUserRef.getUid();
        DatabaseReference mProfilesRef = mDatabaseref.child(uid);

        mProfilesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mPremium = dataSnapshot.child("premium").getValue(int.class);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        if (mPremium == 1) {
            // member --- > premium user, size
            DatabaseReference mDatabasePremiumMax = FirebaseDatabase.getInstance().getReference("profiles");
            DatabaseReference mSize = mDatabasePremiumMax.child(uid);

            mSize.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        premiummaxSize = dataSnapshot.child("maxSize").getValue(Long.class);


                        if (sumFileSize <= premiummaxSize) {
                            gotoUpload();
                        } if (sumFileSize > premiummaxSize) {
                            Toast.makeText(mContext, "You Reach your Max Size", Toast.LENGTH_LONG).show();
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        if (mPremium == 0) {
            //member --- > free user, size
            if (sumFileSize <= maxSize) {
                gotoUpload();
            } if (sumFileSize > maxSize) {
                Toast.makeText(mContext, "You Reach your Max Size of Free User", Toast.LENGTH_LONG).show();
            }
        }
    }




    /**
     * Removes every node under feeds whose sourceKey equals the given post or video key. If
     * nothing matches, nothing is removed.
     */
    private void deleteFeeds(String feedToDel) {

        Query deleteFeed = FirebaseDatabase.getInstance().getReference()
                .child("feeds").orderByChild("sourceKey").equalTo(feedToDel);

        deleteFeed.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot appleSnapshot: dataSnapshot.getChildren()) {

                    appleSnapshot.getRef().removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {


                        }
                    });
                }



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Lists the signed-in user's projects whose item equals "Album CD Pack". If there are none, it
     * shows a notice. Otherwise it shows a single-choice list, and tapping a name adds this album
     * to that project at once, with no separate confirm button.
     */
    private void addtoProject(String nameOfAlbum, String uidOwner, String emailOwner, String albumId) {
        final DatabaseReference projectsRef = FirebaseDatabase.getInstance().getReference().child("project/"+FirebaseAuth.getInstance().getCurrentUser().getUid() );


        projectsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<String> project = new ArrayList<>();

                for(DataSnapshot areaSnapshot: dataSnapshot.getChildren()){

                    String item = areaSnapshot.child("item").getValue(String.class);
                    String projectName = areaSnapshot.child("projectName").getValue(String.class);

                    if (item.equals("Album CD Pack")) {
                        project.add(projectName);
                    }

                }

                if(project.isEmpty()) {
                    new AlertDialog.Builder(mContext)
                            .setMessage("Mohon membuat PROJECT dahulu")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // The dialog needs an array. Its order follows the order of the snapshot's
                    // children.
                    CharSequence[] items = project.toArray(new CharSequence[project.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Pilih Project");

                    // With no preselected row, the first tap is the user's choice.
                    int checkedItem = -1; // no option selected by default
                    builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListView lw = ((AlertDialog)dialog).getListView();
                            // Reads the text of the row now checked. That text is the project name
                            // used to find the project below.
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            String selectedProject = String.valueOf(checkedItem);

                            addProjectItems(selectedProject, nameOfAlbum, uidOwner, emailOwner,albumId);
                            dialog.dismiss();
                        }
                    });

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

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Finds projects under project/<currentUid> by name. Each match, including duplicate names,
     * gets a new entry under items describing this album. The optional cover image is written in a
     * separate asynchronous step.
     */
    private void addProjectItems(String selectedProject,String nameOfAlbum, String uidOwner, String emailOwner, String albumId) {
        final DatabaseReference projectsRef = FirebaseDatabase.getInstance().getReference().child("project/"+FirebaseAuth.getInstance().getCurrentUser().getUid() );
        Query dbItem = projectsRef.orderByChild("projectName").equalTo(selectedProject);
        dbItem.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    //add project id
                    for (DataSnapshot data: dataSnapshot.getChildren()) {
                        String keyProjectId = data.getKey();
                        Toast.makeText(mContext, nameOfAlbum.toUpperCase(), Toast.LENGTH_SHORT).show();
                        //add items to database
                        Long timeStamp = System.currentTimeMillis();
                        DatabaseReference addDb = projectsRef.child(keyProjectId).child("items").child(String.valueOf(timeStamp));

                        // The cover is the first photo of the owner's album, read once, so an
                        // item removed later is not written again. If the album has no photos, no
                        // cover is written.
                        FirebaseDatabase.getInstance().getReference().child("posts/"+uidOwner).orderByChild("mAlbum")
                                .equalTo(nameOfAlbum).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    for (DataSnapshot appleSnapshot: dataSnapshot.getChildren()) {

                                        cdImageUrl = appleSnapshot.child("mImageUrl").getValue(String.class);
                                        addDb.child("mImageUrl").setValue(cdImageUrl);


                                    }

                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                        // Each field is a separate write. Only the projectId write has a
                        // completion listener, and that listener shows the success toast whether
                        // or not the write succeeded.
                        addDb.child("amount").setValue(1);
                        addDb.child("key").setValue(String.valueOf(timeStamp));
                        addDb.child("albumName").setValue(nameOfAlbum);
                        addDb.child("Albumowner").setValue(emailOwner);
                        addDb.child("ownerUid").setValue(uidOwner);
                        addDb.child("albumId").setValue(albumId);
                        addDb.child("note").setValue("No Title");
                        addDb.child("projectId").setValue(keyProjectId).addOnCompleteListener(
                                new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        Toast.makeText(mContext, "Ditambahkan ke Project\n" + selectedProject, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


}
