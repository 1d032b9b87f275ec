/*
 * Shows event registrations in a RecyclerView where each row carries a running number, four text
 * values from its EvReg and an image loaded from the item's set1 URL. On bind the text values are
 * set at once. The event's databaseType node is then read once from Firebase, and only when it
 * answers are the four labels filled, the image loaded with Glide and a tap-to-enlarge popup
 * attached. The list passed to the constructor is kept by reference and drives both binding and
 * the item count.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.R;

import java.util.List;

public class EventsRegistrationAdapter2 extends RecyclerView.Adapter<EventsRegistrationAdapter2.ImageViewHolder> {

    private Context mContext;
    private List<EvReg> mReg;


    public EventsRegistrationAdapter2(Context context, List<EvReg> reg){
        mContext = context;
        mReg = reg;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_eventsreg_item2,parent,false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {

        final EvReg registerItem = mReg.get(position);
        // Rows are numbered from one: position 0 shows "1" and position 9 shows "10".
        holder.nomor.setText(String.valueOf(position+1));
        holder.textSet2.setText(registerItem.getSet2());
        holder.textSet4.setText(registerItem.getSet4());
        holder.textSet3.setText(registerItem.getSet3());
        // Slot 1 gets no text here because that slot holds the image loaded in the callback below.
        holder.textSet5.setText(registerItem.getSet5());

        DatabaseReference mRegset = FirebaseDatabase.getInstance().getReference("events");
        // Labels come from events/<eventKey>/databaseType, and set1 is not read from that node
        // because the row's first slot is an image, not a labelled value.
        DatabaseReference mSetList = mRegset.child(registerItem.getEventKey()).child("databaseType");
        mSetList.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                String setList2 = dataSnapshot.child("set2").getValue(String.class);
                String setList3 = dataSnapshot.child("set3").getValue(String.class);
                String setList4 = dataSnapshot.child("set4").getValue(String.class);
                String setList5 = dataSnapshot.child("set5").getValue(String.class);

                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                // The image appears only after the database read returns, since the load starts
                // inside this callback. The camera placeholder shows until then, thumbnail(0.1f)
                // first shows a copy at a tenth of the target's dimensions, and the second options
                // object asks for RESOURCE disk caching, which stores the decoded, transformed
                // image.
                Glide.with(mContext).load(registerItem.getSet1())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_menu_camera))
                        .thumbnail(0.1f)
                        .apply(requestOptions)
                        .into(holder.regSet1);
                // A new popup is built on each bind. It loads the same URL through
                // Picasso, fills the screen over black at 0x40 alpha (about 25%), and closes when
                // the image is tapped.
                final ImagePopup imagePopup = new ImagePopup(mContext);
                imagePopup.setWindowHeight(800);
                imagePopup.setWindowWidth(800);
                imagePopup.setBackgroundColor(Color.parseColor("#40000000"));
                imagePopup.setFullScreen(true);
                imagePopup.setHideCloseIcon(true);
                imagePopup.setImageOnClickClose(true);
                imagePopup.initiatePopupWithPicasso(registerItem.getSet1());
                // setOnClickListener replaces any listener from an earlier bind, so a tap opens
                // the popup built in this callback.
                holder.regSet1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imagePopup.viewPopup();
                    }
                });
                holder.regSet2.setText(setList2);
                holder.regSet3.setText(setList3);
                holder.regSet4.setText(setList4);
                holder.regSet5.setText(setList5);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    @Override
    public int getItemCount() {
        return mReg.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView profileImg;

        TextView textSet2;
        TextView textSet4;
        TextView textSet3;
        TextView textSet5;
        ImageView regSet1;
        TextView regSet2;
        TextView regSet4;
        TextView regSet3;
        TextView regSet5;
        TextView nomor;


        private ImageViewHolder(View itemView) {
            super(itemView);

            // RegSet1text is not looked up: in this layout slot 1 has no text view, only the
            // RegSet1 image.
            textSet2 = itemView.findViewById(R.id.RegSet2text);
            textSet4 = itemView.findViewById(R.id.RegSet4text);
            textSet3 = itemView.findViewById(R.id.RegSet3text);
            textSet5 = itemView.findViewById(R.id.RegSet5text);
            regSet1 = itemView.findViewById(R.id.RegSet1);
            regSet2 = itemView.findViewById(R.id.RegSet2);
            regSet4 = itemView.findViewById(R.id.RegSet4);
            regSet3 = itemView.findViewById(R.id.RegSet3);
            regSet5 = itemView.findViewById(R.id.RegSet5);
            nomor = itemView.findViewById(R.id.nomor);
        }
    }
}
