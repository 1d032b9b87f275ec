/*
 * Binds a list of Payment entries to the rows of a RecyclerView, one inflated payment-item layout
 * per entry. onCreateViewHolder inflates a row, and ImageViewHolder looks up its views once.
 * onBindViewHolder then fills those views from the entry at the given position. The list passed to
 * the constructor is read on every bind, and getItemCount reports its size. A click-listener
 * interface and its setter are declared alongside.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvaro.zaap.R;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ImageViewHolder> {
    private Context mContext;
    private List<Payment> mPayment;
    private String mMedia, mNum, uid;

    public PaymentAdapter(Context context, List<Payment> payment) {
        mContext = context;
        mPayment = payment;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params that fit the
        // RecyclerView, while leaving the RecyclerView to attach the row itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_payment_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        // Row text is built by plain concatenation with no number formatting. A subtotal of 15000
        // shows as "Rp.15000", and a price of 5000 with amount 3 shows as "Rp.5000 x 3".
        Payment current = mPayment.get(position);
        holder.mNote.setText("cat. " + current.getNote());
        holder.listMedia.setText(current.getMedia());
        holder.subtotal.setText("Rp." + current.getSubtotal());
        holder.mPrice.setText("Rp." + current.getPrice() + " x " + current.getAmount());

        // thumbnail(0.1f) shows a tenth-size copy of the image while the full image loads into the
        // row.
        Glide.with(mContext).load(current.getmImageUrl()).thumbnail(0.1f).into(holder.imageView);

        // A project's item names its project in place of a media type.
        if (current.getProject() != null) holder.listMedia.setText(current.getProject());

    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the backing list, so the list must not change unless
        // the adapter is notified.
        return mPayment.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView mNote, listMedia, subtotal, mPrice, textViewName, textViewDesc;
        public ImageView imageView;

        /**
         * Views are found once per holder, so each bind only sets values and never searches the
         * layout again.
         */
        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview_widget);
            listMedia = itemView.findViewById(R.id.media_type);
            subtotal = itemView.findViewById(R.id.sub_total);
            mPrice = itemView.findViewById(R.id.item_price);
            mNote = itemView.findViewById(R.id.item_note);


        }


    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onOpenClick(int position);
        void onDeleteClick(int position);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

}
