/*
 * Binds each Upload to a grid cell. Glide loads the image URL into the cell, showing a tenth-size
 * preview first. A tap sends the upload's URL, key, album, owner and list position to the next
 * screen as extras. The list is held by reference, so an owner that changes it must notify the
 * adapter.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.belvaro.zaap.util.Upload;

import java.util.List;

/**
 * Photo grid of an album; tapping a photo opens it in SelectedalbumPositionActivity at its
 * position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private Context mContext;
    /**
     * Held by reference and read live by both getItemCount and binding.
     */
    private List<Upload> mUploads;

    public ImageAdapter(Context context, List<Upload> uploads) {
        mContext = context;
        mUploads = uploads;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, final int position) {
        final Upload uploadCurrent = mUploads.get(position);

        // Hidden straight away rather than after Glide finishes, so no loading indicator shows.
        holder.mProgressBar.setVisibility(View.GONE);
        Glide.with(mContext)
                .load(uploadCurrent.getmImageUrl())
                .thumbnail(0.1f)
                .into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SelectedalbumPositionActivity.class);
                intent.putExtra("image_url", uploadCurrent.getmImageUrl());
                intent.putExtra("image_key", uploadCurrent.getKey());
                intent.putExtra("image_album", uploadCurrent.getmAlbum());
                intent.putExtra("owner", uploadCurrent.getmOwner());
                // Sent as a String, for example position 4 as "4", so the receiver has to read it
                // with getStringExtra.
                intent.putExtra("pos", String.valueOf(position));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUploads.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private ProgressBar mProgressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview_widget);
            mProgressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
