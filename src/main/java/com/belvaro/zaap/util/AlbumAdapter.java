/*
 * Binds a list of albums to RecyclerView rows and turns each row into controls for sharing an
 * album and adding it to a CD project, all through Firebase Realtime Database. Each bind fills the
 * name and status, attaches a live query on the signed-in user's posts for the cover image, tints
 * the share icon after a one-shot lookup in tags, and installs click handlers. The share button
 * either removes the album's tags entries and marks it private, or asks for a PIN and writes a new
 * tags entry plus the album's share and pin fields. The CD button runs addtoProject, then
 * addProjectItems, which writes an item under the chosen project. Each holder keeps its cover
 * query and listener so the listener can be detached when the row is rebound or recycled; every
 * path assumes a signed-in user.
 */
package com.belvaro.zaap.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.R;
import com.belvaro.zaap.SelectedalbumActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    /**
     * Used to inflate rows, load images with Glide, build dialogs and start the album activity, so
     * it must be able to host dialogs, as an Activity can.
     */
    private Context mCtx;
    /**
     * Kept as passed, not copied; getItemCount and each bind read it directly, so the caller must
     * notify the adapter after changing it.
     */
    private List<Album> albumList;
    /**
     * One field for the whole adapter: the cover callback writes it and then reads it at once in
     * the same callback.
     */
    private String photoUrl;
    /**
     * Reassigned inside the share dialog handlers just before use: mDatabaseRef to the tags node,
     * mAlbumRef to albums/<current uid>.
     */
    private DatabaseReference mDatabaseRef, mAlbumRef;
    private String ownerUid;
    private String nameOfAlbum;
    /**
     * Written by the cover lookup in addProjectItems just before it is stored in the project item.
     */
    private String cdImageUrl;
    public AlbumAdapter(Context mCtx, List<Album> albumList) {
        this.mCtx = mCtx;
        this.albumList = albumList;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so the layout params come from it.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.layout_album_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        // Every handler below captures this album, so a click acts on the album bound at that
        // moment, not on whatever the row later shows.
        Album album = albumList.get(position);
        holder.textViewName.setText(album.album_name);
        // With no PIN only the share status is shown and textViewPin is emptied. With a PIN it
        // is shown after the status as " : <pin>".
        if (TextUtils.isEmpty(album.pin)) {
            holder.textStatus.setText(album.share);
            holder.textViewPin.setText("");
        }else {
            holder.textStatus.setText(album.share);
            holder.textViewPin.setText(" : " + album.pin);
        }

        // Finds the first post of the signed-in user whose mAlbum equals this album's name and
        // uses its image as the cover. The listener stays attached while the row shows this
        // album, so the cover reloads whenever matching posts change; the row's earlier listener
        // is removed here and its last one when it is recycled. Assumes a user is signed in.
        if (holder.coverQuery != null) holder.coverQuery.removeEventListener(holder.coverListener);
        holder.coverQuery = FirebaseDatabase.getInstance().getReference().child("posts/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .orderByChild("mAlbum")
                .equalTo(album.album_name)
                .limitToFirst(1);
        // addValueEventListener returns the listener it registered, which is kept on the holder so
        // removeEventListener can later detach exactly this one.
        holder.coverListener = holder.coverQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            // limitToFirst(1) means this loop runs at most once, so photoUrl is
                            // the mImageUrl of the first matching post.
                            for (DataSnapshot appleSnapshot : dataSnapshot.getChildren()) {
                                photoUrl = appleSnapshot.child("mImageUrl").getValue(String.class);
                            }
                            // The thumbnail request loads the same URL and is shown while the main
                            // request is still running; the placeholder covers the time before
                            // either has a result.
                            RequestBuilder<Drawable> thumbnailRequest = Glide.with(mCtx)
                                    .load(photoUrl);
                            RequestOptions requestOptions = new RequestOptions();
                            // This second options object is applied after the placeholder options
                            // and merges with them, adding RESOURCE disk caching, which stores the
                            // decoded, transformed image rather than the raw download.
                            requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                            Glide.with(mCtx)
                                    .load(photoUrl)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.ic_zaapplace)
                                    )
                                    .thumbnail(thumbnailRequest)
                                    .apply(requestOptions)
                                    .into(holder.albumView);
                        }
                    }

                    // On a cancelled query the cover is simply left untouched.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


        //check status album open/ private
        Query shareStatus = FirebaseDatabase.getInstance().getReference().child("tags").orderByChild("tag_user").equalTo(album.tag_user);
        // A single read, so the tint reflects tags at bind time and is not updated live; the click
        // handler queries again instead of trusting the tint.
        shareStatus.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Green means at least one tags entry carries this album's tag_user, that is,
                    // the album is currently shared.
                    holder.shareView.setColorFilter(ContextCompat.getColor(mCtx, R.color.green2));
                } else {
                    // The filter is cleared explicitly because a recycled row may still carry the
                    // green tint from the album it showed before.
                    holder.shareView.clearColorFilter();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Replaced on every bind, so only the handler for the current album stays on the button.
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same query as the tint check, repeated at click time so the choice between
                // unshare and share follows the current data.
                Query shareStat = FirebaseDatabase.getInstance().getReference().child("tags").orderByChild("tag_user").equalTo(album.tag_user);
                shareStat.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Root reference kept final so the confirm handler can build the
                            // delete query from it.
                            final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                            //unshare
                            new AlertDialog.Builder(mCtx)
                                    .setTitle("Anda Yakin ?")
                                    .setMessage("Album menjadi private.")
                                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Selects every tags entry with this tag_user; all of
                                            // them are deleted below.
                                            Query delete_ref = ref.child("tags").orderByChild("tag_user").equalTo(album.tag_user);
                                            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                            String shareKey = album.tag_user;
                                            // Albums live at albums/<current uid>/<tag_user>, so
                                            // tag_user is the album's own key there.
                                            mAlbumRef = FirebaseDatabase.getInstance().getReference().child("albums/").child(uid);
                                            // Pin and share are written before the tags entries
                                            // are removed; the removal waits for the asynchronous
                                            // read below, so the writes can finish in either
                                            // order.
                                            mAlbumRef.child(shareKey).child("pin").setValue("");
                                            mAlbumRef.child(shareKey).child("share").setValue("private");
                                            delete_ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // Each match is removed, so several entries left by
                                                    // repeated sharing are all cleared in one go.
                                                    for (DataSnapshot appleSnapshot : dataSnapshot.getChildren()) {
                                                        appleSnapshot.getRef().removeValue();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }
                                            });


                                            // Shown as soon as the writes are started, not after
                                            // the server confirms them.
                                            Toast.makeText(mCtx, "Album  di Unshare", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                        } else {
                            // Uses the support AlertDialog here while the unshare branch uses the
                            // framework one; both take the same builder calls.
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mCtx);
                            builder.setTitle("Set PIN :");
                            final EditText input = new EditText(mCtx);
                            // Asks for a numeric keyboard; the text is still read as a String and
                            // stored as one.
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setHint("blank for no PIN access");
                            builder.setView(input);
                            builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        String m_Pass = input.getText().toString();
                                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                        String shareKey = album.tag_user;
                                        // push().getKey() makes a unique, time-ordered key on the
                                        // device without writing anything, used to name the new
                                        // tags entry.
                                        String keyId = FirebaseDatabase.getInstance().getReference().push().getKey();
                                        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("tags/");
                                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                        // Each field is a separate setValue call, so each is its
                                        // own write and a reader can briefly see the entry with
                                        // only some fields.
                                        mDatabaseRef.child(keyId).child("album_name").setValue(album.album_name);
                                        String email = user.getEmail();
                                        mDatabaseRef.child(keyId).child("owner").setValue(email);
                                        mDatabaseRef.child(keyId).child("tag_user").setValue(album.tag_user);
                                        mDatabaseRef.child(keyId).child("uid").setValue(uid);
                                        mAlbumRef = FirebaseDatabase.getInstance().getReference().child("albums/").child(uid);
                                        // isEmpty compares with "" exactly: blank input gives
                                        // share open with an empty pin, while input such as 1234
                                        // gives share PIN with pin 1234 in both the album and the
                                        // tags entry.
                                        if(isEmpty(m_Pass)) {
                                            Toast.makeText(mCtx, "Album anda terbuka untuk semua user", Toast.LENGTH_SHORT).show();
                                            mDatabaseRef.child(keyId).child("pin").setValue("");
                                            // m_Pass is "" in this branch, so this stores the same
                                            // empty pin as the tags entry.
                                            mAlbumRef.child(shareKey).child("pin").setValue(m_Pass);
                                            mAlbumRef.child(shareKey).child("share").setValue("open");
                                        }else {
                                            mAlbumRef.child(shareKey).child("pin").setValue(m_Pass);
                                            mAlbumRef.child(shareKey).child("share").setValue("PIN");
                                            mDatabaseRef.child(keyId).child("pin").setValue(m_Pass);
                                        }


                                }
                            });
                            builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        });

        // Asks for confirmation before handing this album's name, uid, owner and tag_user to
        // addtoProject.
        holder.burnCD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                            new AlertDialog.Builder(mCtx)
                                    .setTitle("CD Project")
                                    .setMessage("Masukkan Album dalam Project CD?")
                                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // tag_user is passed as albumId, so the project item
                                            // stores the album's key under albums.
                                            addtoProject(album.album_name, album.uid, album.owner, album.tag_user);
                                        }
                                    })
                                    .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }

        });

        // Tapping the name opens SelectedalbumActivity with album_name, tag_user and uid as string
        // extras.
        holder.textViewName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mCtx,SelectedalbumActivity.class);
                intent.putExtra("album_name",
                        album.album_name);
                intent.putExtra("tag_user",album.tag_user);
                intent.putExtra("uid",album.uid);
                mCtx.startActivity(intent);




            }
        });
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }



    /**
     * Throws on null; its one caller passes getText().toString(), which is never null.
     */
    private boolean isEmpty(String string){
        return string.equals("");
    }

    private void addtoDataPrint() {
        return;
    }

    /**
     * Reads every project of the current user once, keeps the names of projects whose item is
     * exactly Album CD Pack, and shows them as a single-choice list; the album fields are passed
     * through to addProjectItems unchanged.
     */
    private void addtoProject(final String nameOfAlbum, final String uidOwner, final String emailOwner, final String albumId){
        DatabaseReference projectsRef = FirebaseDatabase.getInstance().getReference().child("project/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());
        projectsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<String> project = new ArrayList<String>();
                for (DataSnapshot areaSnapshot : dataSnapshot.getChildren()) {
                    String item = areaSnapshot.child("item").getValue(String.class);
                    String projectName = areaSnapshot.child("projectName").getValue(String.class);
                    if (item.equals("Album CD Pack")){
                        project.add(projectName);
                    }
                }
                // With no matching project only a notice is shown and nothing is written.
                if(project.isEmpty()){
                    new AlertDialog.Builder(mCtx)
                            .setMessage("Mohon membuat PROJECT dahulu")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }else {

                    // Project names in the order the snapshot returned their children, which is
                    // key order.
                    final CharSequence[] items = project.toArray(new CharSequence[project.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Pilih Project");
                    // -1 leaves no entry preselected, so the dialog has no initial choice.
                    int checkedItem = -1;
                    builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping an entry both checks it and adds the album right away; there
                            // is no separate confirm button, only Batal.
                            ListView lw = ((AlertDialog) dialog).getListView();
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            // The list adapter returns the CharSequence from items, so this yields
                            // the project name shown in the list.
                            String selectedProject = String.valueOf(checkedItem);

                            addProjectItems(selectedProject,nameOfAlbum,uidOwner,emailOwner,albumId);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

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
     * Looks up projects by name under the current user and adds one item to each match, so if two
     * projects share a name, both get the album.
     */
    private void addProjectItems(String selectedProject, final String nameOfAlbum, final String uidOwner, final String emailOwner, final String albumId){
        final DatabaseReference projectsRef = FirebaseDatabase.getInstance().getReference().child("project/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());
        Query dbItem = projectsRef.orderByChild("projectName").equalTo(selectedProject);
        dbItem.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    for (DataSnapshot data : dataSnapshot.getChildren()){
                        // The project's push key, stored in the item as projectId so the item can
                        // point back to its parent.
                        final String keyProjectId = data.getKey();

                        Toast.makeText(mCtx,nameOfAlbum.toUpperCase(),Toast.LENGTH_SHORT).show();
                        // The millisecond clock gives the item's child name under items and is
                        // also saved in its key field, so both hold the same string.
                        Long timeStamp = System.currentTimeMillis();
                        final DatabaseReference addDb = projectsRef.child(keyProjectId).child("items").child(String.valueOf(timeStamp));

                        // The cover URL is read once, asynchronously, and may land before or after
                        // the fields below.
                        FirebaseDatabase.getInstance().getReference().child("posts/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .orderByChild("mAlbum")
                                .equalTo(nameOfAlbum)
                                .limitToFirst(1)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()){
                                            for (DataSnapshot appleSnapshot : dataSnapshot.getChildren()) {
                                               cdImageUrl = appleSnapshot.child("mImageUrl").getValue(String.class);
                                               // Written into the same item node as the other
                                               // fields, so the item gains mImageUrl only when a
                                               // post in that album exists.
                                               addDb.child("mImageUrl").setValue(cdImageUrl);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                        // A new item always starts with amount 1.
                        addDb.child("amount").setValue(1);
                        addDb.child("key").setValue(String.valueOf(timeStamp));
                        addDb.child("albumName").setValue(nameOfAlbum);
                        addDb.child("Albumowner").setValue(emailOwner);
                        addDb.child("ownerUid").setValue(uidOwner);
                        addDb.child("albumId").setValue(albumId);
                        addDb.child("note").setValue("No Title");
                        // Only this last write reports completion, so the toast confirms that
                        // projectId was saved, not that every field was.
                        addDb.child("projectId").setValue(keyProjectId)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        Toast.makeText(mCtx,"Ditambahkan ke Project\n" + selectedProject,Toast.LENGTH_SHORT).show();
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
    /**
     * Detaches the row's live cover listener when the row leaves the screen, so a recycled row
     * stops reloading the old album's cover.
     */
    @Override
    public void onViewRecycled(@NonNull AlbumViewHolder holder) {
        if (holder.coverQuery != null) holder.coverQuery.removeEventListener(holder.coverListener);
    }

    /**
     * Holds the row's views and the live cover query and listener pair, which onBindViewHolder
     * replaces and onViewRecycled detaches.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder{
        TextView textViewName, textViewPin, textStatus;
        public ImageView shareView, albumView, burnCD;
        /**
         * Null until the first bind; checked before removing so a fresh holder has nothing to
         * detach.
         */
        Query coverQuery;
        ValueEventListener coverListener;
        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.text_album_name);
            textViewPin = itemView.findViewById(R.id.text_pin);
            textStatus = itemView.findViewById(R.id.text_status);
            albumView = itemView.findViewById(R.id.albumView);
            shareView = itemView.findViewById(R.id.share_btn);
            burnCD = itemView.findViewById(R.id.burn_cd);
        }
    }
}
