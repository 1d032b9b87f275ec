/*
 * Shows the types of one item as a single-choice list and creates a project from the chosen type.
 * Ticking a card's checkbox stores its adapter position in lastCheckedPosition and redraws the
 * whole list. After that, only the ticked card shows as checked and shows its next button. Tapping
 * that button writes a new record under project/<uid>/<pushKey> with the type's details and a
 * timestamp, then opens MainActivity on its project tab.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.belvaro.zaap.MainActivity;
import com.belvaro.zaap.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ItemTypeAdapter extends RecyclerView.Adapter<ItemTypeAdapter.ImageViewHolder>{
    private Context mContext;
    private OnItemClickListener mListener;
    private List<ItemType> mItem;
    private Integer itemPrice;
    private String selectedMediaItem;
    private String itemPrintId;

    String selectedPrint;
    String imgKey, imageAlbum, email;

    /**
     * -1 matches no position, so at first no card is checked and every next button is hidden.
     */
    private int lastCheckedPosition = -1;

    public ItemTypeAdapter(Context context, List<ItemType> item) {
        mContext = context;
        mItem = item;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item_size, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        final ItemType currentItem = mItem.get(position);

        Locale localeID = new Locale("in", "ID");
        // Symbol and digit grouping follow the Indonesian locale; the price is widened to double
        // for format.
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);


        holder.textDesc.setText(currentItem.getDesc() + " ."+ formatRupiah.format((double)  currentItem.getTypePrice()));
        holder.textSize.setText(currentItem.getTypeName());

        // Both the check state and the button visibility are set on every bind, because recycled
        // cards keep the state of the card they showed before.
        holder.chooseSize.setChecked(position == lastCheckedPosition);
        if(position == lastCheckedPosition){
            holder.nextBtn.setVisibility(View.VISIBLE);
        }else{
            holder.nextBtn.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on each bind, so it always acts on the item now at
        // this position.
        holder.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
                // Creates a unique key on the device without writing anything; it becomes both the
                // child name and the stored projectId.
                String projectId = rootRef.push().getKey();

                Long timeStamp = System.currentTimeMillis();
                // The name joins item, type name and the creation time in the format d MMM yyyy
                // HH:mm.
                String projectName = currentItem.getItem() + " " + currentItem.getTypeName() + " " + getFormattedDateFromTimestamp(timeStamp);

                Map<String, Object> dataProject = new HashMap<>();

                dataProject.put("projectName", projectName);
                // Stored as the decimal string of the milliseconds, not as a number.
                dataProject.put("timeStamp", String.valueOf(timeStamp));
                dataProject.put("type", currentItem.getTypeName());
                dataProject.put("projectId", projectId);
                dataProject.put("desc", currentItem.getDesc());
                dataProject.put("item", currentItem.getItem());
                dataProject.put("price", currentItem.getTypePrice());
                dataProject.put("note", "No Title");

                // updateChildren merges these fields into the new node. The activity is started
                // right away, without waiting for the write to finish.
                rootRef.child("project").child(uid).child(projectId).updateChildren(dataProject);
                Intent intentTrans = new Intent(mContext, MainActivity.class);
                // The extra fragmentToOpen = nav_btm_project goes with the intent to MainActivity.
                intentTrans.putExtra("fragmentToOpen", "nav_btm_project");
                mContext.startActivity(intentTrans);
                Toast.makeText(mContext, "New "+projectName, Toast.LENGTH_SHORT).show();
            }
        });


        Glide.with(mContext)
                .load(currentItem.getTypeImg())
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{
        public TextView textSize;
        public TextView textDesc;
        public TextView nextBtn;
        public CheckBox chooseSize;
        public ImageView imageView;
        private ProgressBar mProgressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);

            textSize = itemView.findViewById(R.id.text_print_name);
            textDesc = itemView.findViewById(R.id.desc_size);
            chooseSize = itemView.findViewById(R.id.size_checked);
            nextBtn = itemView.findViewById(R.id.next);
            imageView = itemView.findViewById(R.id.type_img);
            chooseSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) when the holder is not bound,
                    // and that clears the choice.
                    lastCheckedPosition = getAdapterPosition();
                    // The whole list is refreshed because the card ticked before must be unticked
                    // too.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
        void onDeleteClick(int position);

        void onOpenClick(final int position);

    }
    /**
     * Uses the device's default locale and time zone.
     */
    private String getFormattedDateFromTimestamp(long timestampInMilliSeconds)
    {
        Date date = new Date();
        date.setTime(timestampInMilliSeconds);
        String formattedDate=new SimpleDateFormat("d MMM yyyy HH:mm").format(date);
        return(formattedDate);
    }
}
