/*
 * Lists project types as a grid of cards, each with a name, a description and an image, and starts
 * ChooseTypeActivity for the tapped type. Each bind reads an ItemPrints from the list passed in.
 * The click listener captures that entry's key and sends it as the "type" extra, so the next
 * screen receives which type was picked.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvaro.zaap.ChooseTypeActivity;
import com.belvaro.zaap.R;

import java.util.List;

public class ProjectTypeAdapter extends RecyclerView.Adapter<ProjectTypeAdapter.ImageViewHolder> {
    private Context mContext;
    private List<ItemPrints> mType;

    public ProjectTypeAdapter(Context context, List<ItemPrints> type) {
        mContext = context;
        mType = type;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item_print, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        final ItemPrints current = mType.get(position);
        // The key is final so the click listener can capture this row's key. Because a new
        // listener is set on every bind, a recycled card opens the type it now shows.
        final String key = current.getmKey();
        holder.itemPrint.setText(current.getItemName());
        // The view held as itemPrice, found by the text_price id, is filled with the description,
        // not a price.
        holder.itemPrice.setText(current.getDesc());


        // No thumbnail or cache options are applied here, unlike the other grids; the image loads
        // with Glide's defaults.
        Glide.with(mContext)
                .load(current.getImageUrl())
                .into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChooseTypeActivity.class);
                intent.putExtra("type", key);
                mContext.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        // The count follows the backing list, so changes to that list need an adapter notification
        // before they appear.
        return mType.size();
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView itemPrint, itemPrice;
        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            itemPrint = itemView.findViewById(R.id.text_print_name);
            itemPrice = itemView.findViewById(R.id.text_price);
            imageView = itemView.findViewById(R.id.imageview_widget);
        }
    }
}
