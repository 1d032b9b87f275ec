/*
 * Shows a grid of Feeds images and opens UnshareImageActivity for the one tapped. Each bind hides
 * the cell's progress bar and loads the image through Glide. It also attaches a click listener
 * that sends the item's image URL, album, owner, description and a key built from its timestamp as
 * intent extras.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvaro.zaap.util.Feeds;

import java.util.List;

public class OwnFeedsAdapter extends RecyclerView.Adapter<OwnFeedsAdapter.ImageViewHolder>{
    private Context mContext;
    private List<Feeds> mFeeds;

    private OnItemClickListener mListener;

    public OwnFeedsAdapter(Context context, List<Feeds> feeds){
        mContext = context;
        mFeeds = feeds;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position){

        // Final so the click listener captures this item rather than a position that may later
        // point elsewhere.
        final Feeds feedsImg = mFeeds.get(position);

        // Hidden before the load starts, so no spinner shows while Glide fetches the image.
        holder.mProgressBar.setVisibility(View.GONE);
        Glide.with(mContext)
                .load(feedsImg.getmImageUrl())
                .thumbnail(0.1f)
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UnshareImageActivity.class);
                intent.putExtra("image_url", feedsImg.getmImageUrl());

                // The timestamp is sent as text to serve as the image key; for example, a
                // timestamp of 1500 is passed as "1500".
                String ImageKey = String.valueOf(feedsImg.getTimeStamp());

                intent.putExtra("image_key", ImageKey);
                intent.putExtra("image_album", feedsImg.getmAlbum());
                // The extra name is used exactly as written, so the receiving activity must read
                // the same key.
                intent.putExtra("owmer", feedsImg.getOwner());
                intent.putExtra("desc", feedsImg.getmDesc());

                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFeeds.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onDeleteClick(int position);
        void onOpenClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Finds the image view and progress bar once per inflated grid cell, and binds reuse them.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder{
        public TextView textViewName;
        public TextView textViewDesc;
        public ImageView imageView;
        private ProgressBar mProgressBar;


        public ImageViewHolder(View itemView){
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview_widget);
            mProgressBar = itemView.findViewById(R.id.progressBar);

        }
    }
}
