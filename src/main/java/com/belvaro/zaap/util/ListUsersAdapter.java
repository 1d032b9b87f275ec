/*
 * Lists user accounts as numbered rows and opens AdminSetAccountActivity for the tapped user. Each
 * bind fills a row from one User: uid, email, username, premium status, maximum size, a row number
 * starting at 1, and a join date when a timestamp is present. A tap shows the user's uid in a
 * toast, passes it as the "uid" extra and starts the activity.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvaro.zaap.AdminSetAccountActivity;
import com.belvaro.zaap.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListUsersAdapter extends RecyclerView.Adapter<ListUsersAdapter.ImageViewHolder>{
    private Context mContext;
    private OnItemClickListener mListener;
    private List<User> mUsers;


    public ListUsersAdapter(Context context, List<User> accounts) {
        mContext = context;
        mUsers = accounts;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_userlist_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        final User currentUser = mUsers.get(position);
        // Users without a timestamp are skipped here, since the formatter takes a primitive long.
        if (currentUser.getTimestamp() != null){
            String dateUser = getFormattedDateFromTimestamp(currentUser.getTimestamp());
            holder.timeStamp.setText(dateUser);
        }

        holder.uid.setText(currentUser.getUid());
        holder.emailId.setText(currentUser.getEmail());
        holder.userName.setText(currentUser.getUsername());
        // String.valueOf turns these values into text; a null object reference shows as "null".
        holder.premiumStat.setText(String.valueOf(currentUser.getPremium()));
        holder.premiumSize.setText(String.valueOf(currentUser.getMaxSize()));
        // Positions count from 0, so the first row shows 1.
        holder.number.setText(String.valueOf(position+1));


        // The listener is replaced on each bind and captures the user now at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,AdminSetAccountActivity.class);
                intent.putExtra("uid",currentUser.getUid());
                Toast.makeText(mContext, currentUser.getUid(),Toast.LENGTH_LONG).show();

                mContext.startActivity(intent);
            }
        });

    }
    public class ImageViewHolder extends RecyclerView.ViewHolder{

        public TextView emailId,premiumExp, userName, timeStamp, uid, premiumStat, premiumSize, number;
        private ProgressBar mProgressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);

            uid = itemView.findViewById(R.id.user_id);
            emailId = itemView.findViewById(R.id.email_id);
            userName = itemView.findViewById(R.id.username_id);
            timeStamp = itemView.findViewById(R.id.timestamp_id);
            number = itemView.findViewById(R.id.numbering);
            premiumStat = itemView.findViewById(R.id.premium_stat);
            premiumSize = itemView.findViewById(R.id.premium_size);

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

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    /**
     * Month abbreviation, day and two-digit year, in the default locale and time zone.
     */
    public static String getFormattedDateFromTimestamp(long timestampInMilliSeconds)
    {
        Date date = new Date();
        date.setTime(timestampInMilliSeconds);
        String formattedDate=new SimpleDateFormat("MMM d, yy").format(date);
        return(formattedDate);
    }
}
