/*
 * Lists album tags, each row showing the album name, the owner's username and a cover photo, and
 * opens SelectedalbumActivity for the tapped album. Each bind starts two one-shot reads from
 * Firebase Realtime Database. The first reads profiles/<uid> for the username; the second reads
 * the first post of that album under posts/<uid> for the cover image. A row whose tag has a
 * non-empty pin asks for that pin in a dialog before opening, and a wrong entry shows an alert
 * instead. Both reads finish after the bind returns, so they write into the holder captured at
 * bind time.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.R;
import com.belvaro.zaap.SelectedalbumActivity;

import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.AlbumViewHolder> {

    private Context mCtx;
    private List<Tags> albumTags;
    private DatabaseReference mDatabaseReftags;
    private String mUserName;
    private String photoUrl;
    private String mPin = "";

    public TagsAdapter(Context mCtx, List<Tags> albumTags) {
        this.mCtx = mCtx;
        this.albumTags = albumTags;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.layout_tags_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumViewHolder holder, int position) {
        final Tags tags = albumTags.get(position);

        holder.textAlbumName.setText(tags.album_name);

        final DatabaseReference mDatabaseReftagsProfile = FirebaseDatabase.getInstance().getReference("profiles");
        final DatabaseReference mDatabaseReftagsUser = mDatabaseReftagsProfile.child(tags.uid);

        mDatabaseReftagsUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // mUserName is a single field shared by all rows. Each completed read overwrites
                // it just before setting this row's text.
                mUserName = dataSnapshot.child("username").getValue(String.class);
                holder.textEmailId.setText(mUserName);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The query keeps only posts whose mAlbum child equals the album name, and limitToFirst(1)
        // takes the first of those in that ordering, so at most one child comes back.
        FirebaseDatabase.getInstance().getReference().child("posts/" +tags.uid).orderByChild("mAlbum").equalTo(tags.album_name).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When the album has no matching post, no image request is made for this row.
                if (dataSnapshot.exists()) {
                    // The loop runs at most once because of limitToFirst(1). It leaves the URL in
                    // photoUrl, a field shared across rows that is read right below.
                    for(DataSnapshot appleSnapshot: dataSnapshot.getChildren()){
                        photoUrl = appleSnapshot.child("mImageUrl").getValue(String.class);
                    }
                    RequestOptions requestOptions = new RequestOptions();
                    // circleCrop and diskCacheStrategy change requestOptions in place, so both
                    // take effect when it is applied below.
                    requestOptions.circleCrop();

                    requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                    // The placeholder ic_zaapplace shows until the load finishes. The second apply
                    // adds the circle crop and RESOURCE caching on top of the placeholder options.
                    Glide.with(mCtx).load(photoUrl).apply(new RequestOptions().placeholder(R.drawable.ic_zaapplace)).thumbnail(0.0001f).apply(requestOptions).into(holder.albumView);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tag whose pin is the empty string opens at once; any other pin must be matched
                // first. In both cases the pin is passed on as an extra.
                if (isEmpty(tags.pin)) {



                    Intent intent = new Intent(mCtx, SelectedalbumActivity.class);
                    intent.putExtra("tagId", tags.tag_user);
                    intent.putExtra("uid", tags.uid);
                    intent.putExtra("album_name", tags.album_name);
                    intent.putExtra("email", tags.owner);
                    intent.putExtra("pin", tags.pin);
                    mCtx.startActivity(intent);

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Ref. Code :");
                    final EditText input = new EditText(mCtx);
                    // TYPE_CLASS_NUMBER brings up a numeric keypad, but the entry is compared as
                    // text. For example, "0123" matches only a pin stored as "0123", not one
                    // stored as "123".
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    builder.setView(input);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The entered code is kept in mPin, a field shared across rows, and
                            // compared with equals, so only an exact match opens the album.
                            mPin = input.getText().toString();
                            if (mPin.equals(tags.pin)) {


                                Intent intent = new Intent(mCtx, SelectedalbumActivity.class);
                                intent.putExtra("tagId", tags.tag_user);
                                intent.putExtra("uid", tags.uid);
                                intent.putExtra("album_name", tags.album_name);
                                intent.putExtra("email", tags.owner);
                                intent.putExtra("pin", tags.pin);
                                mCtx.startActivity(intent);

                            } else {

                                wrongcodeDialog();

                            }

                        }
                    });
                    builder.show();
                }



            }
        });

    }




    @Override
    public int getItemCount() {
        return albumTags.size();
    }


    /**
     * Shows a one-button alert after a wrong code. The dialog only informs; the user has to tap
     * the row again to retry.
     */
    private void wrongcodeDialog() {
        new AlertDialog.Builder(mCtx)
                .setTitle("ALERT !")
                .setMessage("Please Fill the Correct Ref Code.")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })

                .show();
    }

    /**
     * True only for exactly the empty string; a string of spaces counts as non-empty.
     */
    private boolean isEmpty(String string) {
        if (string.equals(""))
            return true;

        return false;
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {

        TextView textAlbumName, textEmailId;
        ImageView albumView;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);

            textAlbumName = itemView.findViewById(R.id.text_album_name);
            textEmailId = itemView.findViewById(R.id.text_email);
            albumView = itemView.findViewById(R.id.albumView);

        }
    }

}
