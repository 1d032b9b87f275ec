/*
 * Shows account search results as rows, each with a username and a circular profile picture, and
 * opens AccountAlbumActivity for the tapped account. Each bind reads one ProfilesAcc from the list
 * given at construction. The click listener captures that account, so the intent carries its uid
 * and username as the "uid" and "username" extras.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DatabaseReference;
import com.belvaro.zaap.AccountAlbumActivity;
import com.belvaro.zaap.R;

import java.util.List;

public class ProfileAccAdapter extends RecyclerView.Adapter<ProfileAccAdapter.AlbumViewHolder> {

    private Context mCtx;
    private List<ProfilesAcc> profileAccount;
    private DatabaseReference mDatabaseReftags;
    private String mUserName;
    private String mPin = "";

    public ProfileAccAdapter (Context mCtx, List<ProfilesAcc> profileAccount) {
        this.mCtx = mCtx;
        this.profileAccount = profileAccount;
    }

    @NonNull
    @Override
    public ProfileAccAdapter.AlbumViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.layout_accountsearch_item,parent,false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder( @NonNull AlbumViewHolder holder, int position) {
        // The account is final so that the click listener created below can capture this row's
        // account.
        final ProfilesAcc account = profileAccount.get(position);

        holder.textAccName.setText(account.username);

        // When profile_img is null, the bundled man drawable is loaded instead and is also
        // circle-cropped. Every row therefore gets an image, and a recycled row never keeps the
        // previous account's picture.
        if(account.profile_img!=null){
            RequestOptions requestOptions = new RequestOptions();
            // thumbnail(0.1f) shows a tenth-size copy first, and circleCrop makes the picture
            // round.
            Glide.with(mCtx).load(account.profile_img).thumbnail(0.1f).apply(requestOptions.circleCrop()).into(holder.profilePic);

        } else{

            Glide.with(mCtx).load(R.drawable.man).apply(new RequestOptions().circleCrop()).into(holder.profilePic);

        }

        // A new listener is set on every bind and replaces the one from the row's earlier
        // position, so a recycled row opens the account it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx, AccountAlbumActivity.class);
                intent.putExtra("uid", account.uid);
                intent.putExtra("username", account.username);
                mCtx.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return profileAccount.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        TextView textAccName;
        ImageView profilePic;

        public AlbumViewHolder( @NonNull View itemView) {
            super(itemView);

            textAccName = itemView.findViewById(R.id.text_userName);
            profilePic = itemView.findViewById(R.id.accountView);
        }
    }
}
