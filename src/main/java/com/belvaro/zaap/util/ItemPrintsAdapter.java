/*
 * Shows a list of ItemPrints as a grid of cards, each with an image, a name and a price after
 * "Rp.". The adapter also holds a chain of Firebase steps that records a print order. It first
 * queries purchase_items for the entry whose itemName equals selectedMediaItem and keeps that
 * entry's key. It then reads that entry's price, and only then calls addtoDataPrint, which writes
 * a new record under prints/<uid>. The writes take imgKey, email, imageUrl, imageAlbum and
 * selectedMediaItem from the fields as they stand when the callbacks run.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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

import java.util.List;

public class ItemPrintsAdapter extends RecyclerView.Adapter<ItemPrintsAdapter.ImageViewHolder>{
    private Context mContext;
    private OnItemClickListener mListener;
    private List<ItemPrints> mItem;
    /**
     * Filled from the price child of the matched purchase_items entry by the second read; null
     * until that read returns.
     */
    private Integer itemPrice;

    private String imageUrl;
    String selectedPrint;
    private String selectedMediaItem;
    /**
     * Key of the purchase_items entry whose itemName matched; it is read again by the price lookup
     * and stored in the order record.
     */
    private String itemPrintId;
    private String imageOri;
    String imgKey, imageAlbum, email;

    public ItemPrintsAdapter(Context context, List<ItemPrints> item) {
        mContext = context;
        mItem = item;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item_print, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The position indexes mItem directly, so mItem must hold as many entries as getItemCount
        // reported.
        ItemPrints currentItem = mItem.get(position);

        RequestOptions requestOptions = new RequestOptions();
        // RESOURCE keeps the decoded image in the disk cache, so a rebound card can load from
        // there instead of the URL.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(mContext)
                .load(currentItem.getImageUrl())
                .thumbnail(0.0001f)
                .apply(requestOptions)
                .into(holder.imageView);

        holder.textPrint.setText(currentItem.getItem());
        // The price is appended as it is, with no grouping: a price of 15000 shows as Rp.15000.
        holder.textPrice.setText("Rp." + currentItem.getPrice());
    }



    /**
     * Runs two single reads in a row. The second needs the key found by the first, so it is
     * started inside the first callback.
     */
    private void addPrints() {
        Query mPricedbase = FirebaseDatabase.getInstance().getReference("purchase_items").orderByChild("itemName").equalTo(selectedMediaItem);
        mPricedbase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When several entries share the itemName, each pass overwrites itemPrintId, so
                // the last child's key is the one kept.
                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                    itemPrintId = (childSnapshot.getKey());
                }

                DatabaseReference mPrintDesc = FirebaseDatabase.getInstance().getReference("purchase_items");
                DatabaseReference itemDesc = mPrintDesc.child(itemPrintId);
                itemDesc.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        itemPrice = (dataSnapshot.child("price").getValue(Integer.class));

                        // The write step starts only after both reads have returned.
                        addtoDataPrint();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Records one order under prints/<uid>, but only when no child there has album_name equal to
     * imgKey. Otherwise it shows an error toast.
     */
    private void addtoDataPrint(){
        //input to Database
        final DatabaseReference mDatabasePrints= FirebaseDatabase.getInstance().getReference()
                .child("prints/"+ FirebaseAuth.getInstance().getCurrentUser().getUid() );

        mDatabasePrints.orderByChild("album_name").equalTo(imgKey).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {//If it dont exist in the database

                            Long mtimeStamp = System.currentTimeMillis();
                            String timeStamp = mtimeStamp.toString();

                            // push() on the root only creates a unique, time-ordered key on the
                            // device; nothing is written at the root.
                            String shareKey = FirebaseDatabase.getInstance().getReference().push().getKey();



                            // Each field goes out as its own setValue call under the same
                            // shareKey. refKey repeats the key inside the record, and amount
                            // starts at 1.
                            mDatabasePrints.child(shareKey).child("imgKey").setValue(imgKey);
                            mDatabasePrints.child(shareKey).child("owner").setValue(email);
                            mDatabasePrints.child(shareKey).child("timeStamp").setValue(timeStamp);
                            mDatabasePrints.child(shareKey).child("mImageUrl").setValue(imageUrl);
                            mDatabasePrints.child(shareKey).child("refKey").setValue(shareKey);
                            mDatabasePrints.child(shareKey).child("amount").setValue(1);
                            mDatabasePrints.child(shareKey).child("media").setValue(selectedMediaItem);
                            mDatabasePrints.child(shareKey).child("itemPrintId").setValue(itemPrintId);
                            mDatabasePrints.child(shareKey).child("album").setValue(imageAlbum);

                        }else{Toast.makeText(mContext,"Error: No Data", Toast.LENGTH_SHORT).show();}
                    }


                    public void onCancelled(DatabaseError databaseError) {
                    }

                });

        // This toast is shown as soon as the query is started, before its callback decides whether
        // to write.
        Toast.makeText(mContext, "Ditambahkan ke daftar Pesanan ", Toast.LENGTH_LONG).show();
    }
    @Override
    public int getItemCount() {
        return mItem.size();
    }

    /**
     * Finds the image and the two text views once per inflated card, so binding only sets their
     * content.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder{
        public TextView textPrint;
        public TextView textPrice;
        public ImageView imageView;
        private ProgressBar mProgressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);


            imageView = itemView.findViewById(R.id.imageview_widget);
            textPrint = itemView.findViewById(R.id.text_print_name);
            textPrice = itemView.findViewById(R.id.text_price);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks keyed by adapter position; the listener is kept by setOnItemClickListener.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
        void onDeleteClick(int position);

        void onOpenClick(final int position);

    }
}
