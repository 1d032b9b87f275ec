/*
 * Shows a list of event registrations in a RecyclerView, one row per EvReg from the list given to
 * the constructor. Binding a row writes the item's four stored values into the value views at
 * once. It then reads the event's databaseType node once from Firebase, and when that read returns
 * it fills the four label views with the set1 to set4 strings. The adapter keeps the caller's list
 * by reference, so the list's contents at bind time decide what appears.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.R;

import java.util.List;

public class EventsRegistrationAdapter1 extends RecyclerView.Adapter<EventsRegistrationAdapter1.ImageViewHolder> {

    private Context mContext;
    private List<EvReg> mReg;


    public EventsRegistrationAdapter1(Context context, List<EvReg> reg){
        mContext = context;
        mReg = reg;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView while leaving the attaching to it.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_eventsreg_item1,parent,false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {

        // position must be within mReg's size; getItemCount returns that same size, so the
        // RecyclerView asks only for valid positions as long as list changes are reported to the
        // adapter.
        final EvReg registerItem = mReg.get(position);
        holder.textSet2.setText(registerItem.getSet2());
        holder.textSet4.setText(registerItem.getSet4());
        holder.textSet1.setText(registerItem.getSet1());
        holder.textSet3.setText(registerItem.getSet3());

        DatabaseReference mRegset = FirebaseDatabase.getInstance().getReference("events");
        // The path is events/<eventKey>/databaseType, so each row looks up labels from its own
        // event; an item whose event key is "abc" reads events/abc/databaseType.
        DatabaseReference mSetList = mRegset.child(registerItem.getEventKey()).child("databaseType");
        mSetList.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing child gives null, and setText(null) leaves the label blank rather than
                // failing.
                String setList1 = dataSnapshot.child("set1").getValue(String.class);
                String setList2 = dataSnapshot.child("set2").getValue(String.class);
                String setList3 = dataSnapshot.child("set3").getValue(String.class);
                String setList4 = dataSnapshot.child("set4").getValue(String.class);
                // The labels are read once per bind, so a recycled row gets only its own event's
                // labels.
                holder.regSet1.setText(setList1);
                holder.regSet2.setText(setList2);
                holder.regSet3.setText(setList3);
                holder.regSet4.setText(setList4);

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
        TextView textSet1;
        TextView regSet1;
        TextView textSet2;
        TextView regSet2;
        TextView textSet3;
        TextView regSet3;
        TextView textSet4;
        TextView regSet4;
        TextView regSet5;
        TextView textSet5;


        private ImageViewHolder(View itemView) {
            super(itemView);

            // Only the set1 to set4 views are looked up here, so the layout must hold these eight
            // ids; otherwise findViewById returns null and the matching setText in
            // onBindViewHolder throws.
            textSet1 = itemView.findViewById(R.id.RegSet1text);
            textSet2 = itemView.findViewById(R.id.RegSet2text);
            textSet4 = itemView.findViewById(R.id.RegSet4text);
            textSet3 = itemView.findViewById(R.id.RegSet3text);
            regSet1 = itemView.findViewById(R.id.RegSet1);
            regSet2 = itemView.findViewById(R.id.RegSet2);
            regSet4 = itemView.findViewById(R.id.RegSet4);
            regSet3 = itemView.findViewById(R.id.RegSet3);
        }
    }
}
