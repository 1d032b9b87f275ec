/*
 * Shows public notifications with their date, in bold or normal text by the current user's read
 * state, and marks one as read when it is tapped. Each row's key comes from
 * NotificationActivity.keyArray at the same position, so that list must stay aligned with mNotif.
 * The key is a millisecond timestamp: it is parsed for the shown date and also names the node
 * public_notif/<key>. A tap opens NotifDetailActivity only when the notification has an image.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.NotifDetailActivity;
import com.belvaro.zaap.NotificationActivity;
import com.belvaro.zaap.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ImageViewHolder> {
    private Context mContext;
    private List<PublicNotif> mNotif;

    public NotificationAdapter(Context context, List<PublicNotif> notify) {
        mContext = context;
        mNotif = notify;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_notif_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        final PublicNotif notification = mNotif.get(position);
        // A user must be signed in.
        final String UserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final String key_value = NotificationActivity.keyArray.get(position);
        // Long.parseLong throws NumberFormatException if a key is not all digits.
        String dateT = getFormattedDateFromTimestamp(Long.parseLong(key_value));


        holder.notifText.setText(notification.get_notifText());
        holder.notifDate.setText(dateT);

        final DatabaseReference mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("public_notif/" + key_value);
        // Read once per bind; a click that writes "check" changes public_notif, whose listener in
        // NotificationActivity rebuilds the list, and so the style.
        mDatabaseRef.child(UserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only "check" gives normal text; any other value, or no entry, gives bold.
                if(dataSnapshot.exists()) {
                    String readStat = dataSnapshot.getValue(String.class);
                    if (readStat.equals("check")) {
                        holder.notifText.setTypeface(null, Typeface.NORMAL);


                    } else {
                        holder.notifText.setTypeface(null, Typeface.BOLD);
                    }
                } else {
                    holder.notifText.setTypeface(null, Typeface.BOLD);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Same node as mDatabaseRef; the click listener writes through this one.
        final DatabaseReference mDatabaseRefNotif = FirebaseDatabase.getInstance().getReference().child("public_notif/" + key_value);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TextUtils.isEmpty treats null and "" alike, so notifications without an image
                // only get marked as read.
                if (!TextUtils.isEmpty(notification.get_notifImg())) {
                    Intent intent = new Intent(mContext,NotifDetailActivity.class);
                    intent.putExtra("detailImg",notification.get_notifImg());
                    intent.putExtra("detailDesc",notification.get_notifDetil());
                    mContext.startActivity(intent);
                }

                // Stores public_notif/<key>/<uid> = "check", which the list's rebuild turns into
                // normal text.
                mDatabaseRefNotif.child(UserId).setValue("check");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNotif.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{

        public TextView notifText;
        public TextView notifDate;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            notifText = itemView.findViewById(R.id.notif_text);
            notifDate = itemView.findViewById(R.id.dateNotif);
        }
    }

    /**
     * Month abbreviation, day and four-digit year, in the default locale and time zone.
     */
    private String getFormattedDateFromTimestamp(long timestampInMilliSeconds)
    {
        Date time = new Date();
        time.setTime(timestampInMilliSeconds);
        String formattedTime=new SimpleDateFormat("MMM d, yyyy").format(time);
        return(formattedTime);
    }
}
