/*
 * Shows a list of followed user ids as account rows. Each bind reads profiles/<uid> once; its
 * callback sets the username, loads the avatar or a bundled fallback drawable, and only then makes
 * the row clickable to open AccountAlbumActivity with the uid and username. The row count is the
 * size of the caller's list.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.AccountAlbumActivity;
import com.belvaro.zaap.R;

import java.util.List;

public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.AlbumViewHolder>{
    private Context mCtx;
    private List<String> mData;
    private String mUserName;
    private  DatabaseReference mDatabaseReftags;
    private  String mPin = "";

    public FollowingAdapter(Context mCtx, List<String> data){
        this.mCtx = mCtx;
        this.mData = data;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mCtx).inflate(R.layout.layout_accountsearch_item, parent, false);

        return new AlbumViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final AlbumViewHolder holder, int position) {
        // Each list entry is a user id, used directly as the child key under profiles.
        final   String following_usr = mData.get(position);

        DatabaseReference mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("profiles/").child(following_usr);

        mDatabaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final String username = dataSnapshot.child("username").getValue(String.class);
                String profile_img = dataSnapshot.child("profile_img").getValue(String.class);
                holder.textAccName.setText(username);
                // isEmpty treats both a missing profile_img (null) and an empty string as no
                // picture, so the bundled man drawable is shown instead.
                if (!TextUtils.isEmpty(profile_img)) {

                    RequestOptions requestOptions = new RequestOptions();
                    Glide.with(mCtx)
                            .load(profile_img)
                            .thumbnail(0.1f)
                            .apply(requestOptions.circleCrop())
                            .into(holder.profilePic);
                } else{
                    Glide.with(mCtx)
                            .load(R.drawable.man)
                            .apply(new RequestOptions().circleCrop())
                            .into(holder.profilePic);
                }
                // The click listener is attached only after the profile arrives, so a row whose
                // read fails stays unclickable. The captured username is what the account screen
                // receives.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mCtx, AccountAlbumActivity.class);
                        intent.putExtra("uid", following_usr);
                        intent.putExtra("username", username);
                        mCtx.startActivity(intent);
                    }
                });
            }

            // Read errors are ignored, leaving the row with no name, no picture and no click
            // handling.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the name text and avatar views, found once per inflated row.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder  {

        TextView textAccName;
        ImageView profilePic;


        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);

            textAccName = itemView.findViewById(R.id.text_userName);
            profilePic =   itemView.findViewById(R.id.accountView);

        }
    }

}
