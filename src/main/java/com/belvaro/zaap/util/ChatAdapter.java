/*
 * Shows Chats messages one per row, with the sender label, the message text and a "date, time"
 * stamp built from the message's millisecond timestamp. When the sender uid matches the signed-in
 * user, the label reads "You" in a fixed blue. Otherwise the row restores the layout's original
 * text color, saved in the holder, and fills in the sender's username from a one-time read of
 * profiles/<uid>. The two formatters are public and static and need no adapter.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.belvaro.zaap.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ImageViewHolder> {
    private Context context;
    /**
     * Messages read by position and held by reference.
     */
    private List<Chats>  chats;

    public ChatAdapter(Context context, List<Chats> chats) {
        this.context = context;
        this.chats = chats;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.listview_chats, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        Chats mchats = chats.get(position);

        // Needs a signed-in user; this uid is compared against each message's sender.
        String currentUser = FirebaseAuth.getInstance().getCurrentUser().getUid();

        //get data from profiles
        DatabaseReference mDatabaseref = FirebaseDatabase.getInstance().getReference("profiles");

        String uidFrom = String.valueOf(mchats.getFrom());

        if(uidFrom.equals(currentUser)) {
            holder.userAcc.setText("You");
            holder.userAcc.setTextColor(Color.parseColor("#008ae6"));
        } else {
            // The color is reset on every bind because a recycled holder may have been painted
            // blue for one of the user's own messages.
            holder.userAcc.setTextColor(holder.userColor);
            DatabaseReference toProfile = mDatabaseref.child(uidFrom);
            toProfile.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String mUsername = dataSnapshot.child("username").getValue(String.class);
                    holder.userAcc.setText(mUsername);
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
        

        // Both parts use the device's default time zone and locale; for example, a timestamp at
        // 14:05 on 3 March shows as "Mar 3, 14:05".
        String Chatdate = getFormattedDateFromTimestamp(mchats.getTime());
        String Chattime = getFormattedTimeFromTimestamp(mchats.getTime());

        holder.textMsg.setText((mchats.getMessage()));
        holder.textTime.setText(Chatdate + ", " + Chattime);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView textTime, textMsg, userAcc;
        /**
         * Text colors captured from the layout when the holder is created, before any bind changes
         * them.
         */
        ColorStateList userColor;

        public ImageViewHolder(View itemView) {
            super(itemView);
            textTime = itemView.findViewById(R.id.textTime);
            textMsg = itemView.findViewById(R.id.textMsg);
            userAcc =itemView.findViewById(R.id.viewAccount);
            userColor = userAcc.getTextColors();
        }
    }

    /**
     * "MMM d" gives the short month name and the day without a leading zero; a new
     * SimpleDateFormat on each call means no formatter instance is shared between calls.
     */
    public static String getFormattedDateFromTimestamp(long timestampInMilliSeconds)
    {
        Date date = new Date();
        date.setTime(timestampInMilliSeconds);
        String dateFormat = "MMM d";
        String formattedDate = new SimpleDateFormat(dateFormat).format(date);
        return formattedDate;

    }

    public static String getFormattedTimeFromTimestamp(long timestampInMilliSeconds) {
        Date time = new Date();
        time.setTime(timestampInMilliSeconds);
        // "HH" is the 24-hour clock, zero padded, so 9:07 PM becomes "21:07".
        String dateFormat = "HH:mm";
        String formattedTime = new SimpleDateFormat(dateFormat).format(time);
        return formattedTime;
    }

}
