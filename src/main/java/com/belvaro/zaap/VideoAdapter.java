/*
 * Binds each VideoUpload to a cell of the grid layout that the photo grid also uses. Glide loads
 * the stored thumbnail URL rather than the video, showing a tenth-size preview first. A tap passes
 * only the video URL to the player. The list is held by reference, so changes made by its owner
 * appear once the adapter is notified.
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
import com.belvaro.zaap.util.VideoUpload;

import java.util.List;

/**
 * Video grid of an album, showing each video's thumbnail; tapping one plays it in
 * PlayVideoActivity.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private Context mContext;
    /**
     * Held by reference and read live by both getItemCount and binding.
     */
    private List<VideoUpload> mUploads;

    public VideoAdapter(Context context, List<VideoUpload> uploads) {
        mContext = context;
        mUploads = uploads;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder holder, int position) {
        final VideoUpload videoCurrent = mUploads.get(position);

        // Hidden straight away and never shown while the thumbnail loads.
        holder.mProgressBar.setVisibility(View.GONE);
        Glide.with(mContext)
                .load(videoCurrent.getmThumbnail())
                .thumbnail(0.1f)
                .into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PlayVideoActivity.class);
                // Only the URL is sent; the player gets no key, album or position.
                intent.putExtra("video_url", videoCurrent.getmVideoUrl());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUploads.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private ProgressBar mProgressBar;

        public VideoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview_widget);
            mProgressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
