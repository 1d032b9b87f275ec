/*
 * Binds a list of Album objects into horizontal RecyclerView rows. Each row shows the album name,
 * the owner's username and a cover image, and offers taps to open the album or stop following it.
 * onBindViewHolder does a one-time read of profiles/<uid> for the username and attaches a live
 * query on the owner's posts for the cover. It also wires two click handlers, which capture the
 * row's Album so later clicks act on the album bound at that time. The holder keeps the cover
 * query and its listener, so a rebind or onViewRecycled can detach them and each row has at most
 * one cover listener. Clicking the cover checks the album's share flag and pin in
 * albums/<uid>/<tag_user> before starting SelectedalbumActivity.
 */
package com.belvaro.zaap.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.R;
import com.belvaro.zaap.SelectedalbumActivity;

import java.util.List;

public class AlbumhrzAdapter extends RecyclerView.Adapter<AlbumhrzAdapter.AlbumViewHolder> {

    /**
     * Context used for inflating rows, Glide requests, Toasts, starting activities and building
     * both AlertDialogs.
     */
    private Context mCtx;
    /**
     * Backing list read by position and held by reference, so the adapter shows changes to it only
     * after it is notified.
     */
    private List<Album> albumList;
    /**
     * Cover URL written inside the cover listener and read right after in the same callback; it is
     * one field for the whole adapter, not one per row.
     */
    private String photoUrl;
    private DatabaseReference mDatabaseRef;


    public AlbumhrzAdapter(Context mCtx, List<Album> albumList) {
        this.mCtx = mCtx;
        this.albumList = albumList;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the item root's layout params apply.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.layout_albumhrz_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumViewHolder holder, int position) {
        // Final so the anonymous listeners below can capture this album and keep it for their
        // later callbacks.
        final Album album = albumList.get(position);

        holder.textViewName.setText(album.album_name);

        // One-time read of the owner's profile; if it has no username, getValue yields null and
        // the reference text is cleared.
        DatabaseReference mDatabaseReftagsProfile = FirebaseDatabase.getInstance().getReference("profiles");
        DatabaseReference mDatabaseReftagsUser = mDatabaseReftagsProfile.child(album.uid);
        mDatabaseReftagsUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String mUserName = dataSnapshot.child("username").getValue(String.class);

                holder.textViewTagId.setText(mUserName);

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // album cover is the first post of the album, followed while the row shows it; the row's
        // earlier listener is removed here and its last one when it is recycled
        if (holder.coverQuery != null) holder.coverQuery.removeEventListener(holder.coverListener);
        // Filters posts/<uid> to children whose mAlbum equals the album name and keeps only the
        // first; matches share the same ordering value, so ties fall back to key order and the
        // earliest key is the cover.
        holder.coverQuery = FirebaseDatabase.getInstance().getReference().child("posts/" + album.uid)
                .orderByChild("mAlbum")
                .equalTo(album.album_name)
                .limitToFirst(1);
        // addValueEventListener returns the listener it was given, which is stored so that exact
        // object can be removed later.
        holder.coverListener = holder.coverQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // With limitToFirst(1) this loop runs at most once; when no post
                            // matches, exists() is false and the image view is not touched.
                            for (DataSnapshot appleSnapshot: dataSnapshot.getChildren()) {
                                photoUrl = appleSnapshot.child("mImageUrl").getValue(String.class);
                            }
                            // The thumbnail request loads the same URL without the placeholder or
                            // circle crop, so an image can appear before the full request
                            // finishes.
                            RequestBuilder<Drawable> thumbnailRequest = Glide.with(mCtx).load(photoUrl);

                            RequestOptions requestOptions = new RequestOptions();
                            // RESOURCE stores the decoded, transformed image on disk rather than
                            // the source data.
                            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                            requestOptions = requestOptions.circleCrop();
                            // The two apply calls merge: the placeholder comes from the first, and
                            // the disk strategy and circle crop come from the second.
                            Glide.with(mCtx)
                                    .load(photoUrl)
                                    .apply(new RequestOptions().placeholder(R.drawable.ic_zaapplace))
                                    .thumbnail(thumbnailRequest)
                                    .apply(requestOptions)
                                    .into(holder.imageViewAlbum);

                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

        holder.imageViewAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read once per click, so share and pin are checked against the current database
                // values rather than the values held in Album.
                DatabaseReference mDataTagRef = FirebaseDatabase.getInstance().getReference().child("albums").child(album.uid).child(album.tag_user);
                mDataTagRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            String pinSource = (String) dataSnapshot.child("pin").getValue();
                            String shareSource = (String) dataSnapshot.child("share").getValue();

                            // The album counts as unshared when share is "private" or "false"; the
                            // single | evaluates both equals calls, and any other value goes on to
                            // the pin check.
                            if(shareSource.equals("private") | shareSource.equals("false")) {
                                Toast.makeText(mCtx, "Not Shared/Deleted by owner", Toast.LENGTH_SHORT ).show();

                            } else if (album.pin.equals(pinSource)) {

                                // Reached only when the album is shared and the pin held in Album
                                // equals the stored one. tag_user is sent under both "tagId" and
                                // "tag_user", owner under "email", and bookmarked as the string
                                // "true".
                                Intent intent = new Intent(mCtx, SelectedalbumActivity.class);
                                mCtx.startActivity(intent.putExtra("tagId", album.tag_user)
                                        .putExtra("tag_user", album.tag_user)
                                        .putExtra("uid", album.uid)
                                        .putExtra("album_name", album.album_name)
                                        .putExtra("email", album.owner)
                                        .putExtra("pin", album.pin)
                                        .putExtra("bookmarked", "true"));

                            } else {
                                // Shown when the album is shared but the stored pin differs from
                                // the one kept in this Album.
                                wrongcodeDialog();

                            }
                        } else {
                            // A missing album node gets the same message as an unshared album.
                            Toast.makeText(mCtx, "Not Shared/Deleted by owner", Toast.LENGTH_SHORT ).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }
        });

        // Removal happens only after the user confirms in the dialog; cancelling just dismisses
        // it.
        holder.deleteShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mCtx)
                        .setTitle("Anda Yakin ?")
                        .setMessage("Akan dihapus dari daftar.")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                                // Uses the signed-in user's uid, so the entry removed is in the
                                // current user's follows, not the owner's.
                                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                DatabaseReference delete_ref = ref.child("follows").child(uid).child(album.tag_user);
                                // The removal's result is not observed and no message is shown.
                                delete_ref.removeValue();

                            }
                        })
                        .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    @Override
    public void onViewRecycled(@NonNull AlbumViewHolder holder) {
        // Detaches the cover listener when the row leaves the screen, so cover updates stop
        // loading into a view that will next show another album; onBindViewHolder creates a new
        // query on the next bind.
        if (holder.coverQuery != null) holder.coverQuery.removeEventListener(holder.coverListener);
    }

    /**
     * Caches the row's views together with the live cover query and its listener; the query and
     * listener are set only in onBindViewHolder.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName, textViewTagId;
        public ImageView imageViewAlbum, deleteShare;
        Query coverQuery;
        ValueEventListener coverListener;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewName = itemView.findViewById(R.id.text_album_name);
            textViewTagId = itemView.findViewById(R.id.text_reference);
            imageViewAlbum = itemView.findViewById(R.id.albumView);
            deleteShare = itemView.findViewById(R.id.del_share);
        }
    }

    /**
     * Modal alert whose single OK button only dismisses it; it is built with the support-library
     * AlertDialog, while the delete confirmation uses the framework one.
     */
    private void wrongcodeDialog() {
        new android.support.v7.app.AlertDialog.Builder(mCtx)
                .setTitle("ALERT !")
                .setMessage("Wrong PIN or Album Not Shared.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
