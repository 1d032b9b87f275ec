/*
 * Binds cart entries from a Prints list to rows showing the image, note, media or project name,
 * unit price times amount, and subtotal in rupiah. The list is held by reference, not copied, so
 * the owner's later changes appear on the next bind.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvaro.zaap.util.Prints;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PurchaseListAdapter extends RecyclerView.Adapter<PurchaseListAdapter.ImageViewHolder> {
    private Context mContext;
    private List<Prints> mPrints;
    private OnItemClickListener mListener;
    private String mMedia;
    private String mNum;
    private String uid;

    @SuppressWarnings("unchecked")
    public PurchaseListAdapter(Context context, List<Prints> prints) {
        mContext = context;
        // Keeps the caller's list itself; getItemCount and onBindViewHolder read it at call time.
        mPrints = prints;
    }
    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_purchaselist_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        Prints current = mPrints.get(position);

        // The Indonesian locale gives rupiah formatting; e.g. price 5000 and amount 3 render as
        // the formatted price followed by " x 3".
        Locale localeID = new Locale("in", "ID");
        final NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

        holder.mNote.setText(current.getNote());
        holder.listMedia.setText(current.getMedia());
        holder.subtotal.setText(formatRupiah.format((double)current.getSubtotal()));
        holder.mPrice.setText(formatRupiah.format((double) current.getPrice())+ " x "+ current.getAmount());
        // thumbnail(0.1f) first shows a copy at a tenth of the full size while the full image
        // loads.
        Glide.with(mContext)
                .load(current.getmImageUrl())
                .thumbnail(0.1f)
                .into(holder.imageView);

        // A project's cart entry names its project in place of a media type.
        if (current.getProject() != null) holder.listMedia.setText(current.getProject());


    }
    @Override
    public int getItemCount() {
        return mPrints.size();
    }
    /**
     * Looks up its views once per row, so rebinding does not search the layout again.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewName;
        public ImageView imageView;
        public TextView textViewDesc;
        public TextView listMedia;
        public TextView subtotal;
        public TextView mPrice;

        public TextView mNote;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView =  itemView.findViewById(R.id.imageview_widget);
            listMedia = itemView.findViewById(R.id.media_type);
            subtotal = itemView.findViewById(R.id.sub_total);
            mPrice =  itemView.findViewById(R.id.item_price);

            mNote =  itemView.findViewById(R.id.item_note);


        }
    }
    /**
     * Callbacks a host may register through setOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onDeleteClick(int position);

        void onOpenClick(int position);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;

    }


}
