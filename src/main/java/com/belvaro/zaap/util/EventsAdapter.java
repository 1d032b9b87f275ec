/*
 * Binds a list of Events into cards showing the cover image, title and description, plus the
 * organizer's username and profile picture. The organizer fields come from a one-time read of
 * profiles/<uid> and arrive asynchronously, with Picasso loading the picture. Glide loads the
 * cover directly from the event's URL. The album link opens SelectedFollowalbumActivity for the
 * event's album. The registration link either reports that registration is closed or opens the
 * registration screen matching the event type, passing the owner uid and the event timestamp.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.EventsRegistrationActivityType1;
import com.belvaro.zaap.EventsRegistrationActivityType2;
import com.belvaro.zaap.R;
import com.belvaro.zaap.SelectedFollowalbumActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ImageViewHolder> {

    private Context mContext;
    private List<Events> mEvents;
    private String defaultImg;

    public EventsAdapter(Context context, List<Events> events) {
        mContext = context;
        mEvents = events;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_events_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        // Final so the click listeners keep this event after the holder is rebound.
        final Events eventItem = mEvents.get(position);

        String uid = eventItem.getUid();
        DatabaseReference mDatabaseref = FirebaseDatabase.getInstance().getReference("profiles");
        DatabaseReference mProfilesRef = mDatabaseref.child(uid);

        mProfilesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If the profile has no username, getValue yields null and the username text is
                // cleared.
                String mUsername = dataSnapshot.child("username").getValue(String.class);
                String profileUrl = dataSnapshot.child("profile_img").getValue(String.class);

                holder.textViewUsername.setText(mUsername);


                // Without profile_img the picture view keeps its current drawable; otherwise
                // Picasso loads asynchronously into it.
                if (dataSnapshot.child("profile_img").exists()) {
                    Picasso.with(mContext)
                            .load(profileUrl)
                            .into(holder.profileImg);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // thumbnail(0.1f) shows a tenth-size copy of the cover until the full image arrives.
        Glide.with(mContext).load(eventItem.getEventCoverImg())
                .thumbnail(0.1f)
                .into(holder.imageView);

        holder.eventTitle.setText(eventItem.getEventName());
        holder.textDesc.setText(eventItem.getmDesc());

        holder.toAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectedFollowalbumActivity.class);
                // Only the album name and owner uid are passed; the album screen locates the album
                // from these two extras.
                mContext.startActivity(intent.putExtra("album_name", eventItem.getAlbum_name())
                        .putExtra("uid", eventItem.getUid()));
            }
        });

        holder.toReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An openReg of 0 means closed and only shows a Toast; any other value goes on to
                // the type check.
                if(eventItem.getOpenReg() == 0) {
                    Toast.makeText(mContext, "Registration CLOSED", Toast.LENGTH_LONG).show();
                } else {
                    // Only types 1 and 2 start an activity, and any other type value does nothing;
                    // the two checks are separate ifs, but a value can match only one.
                    if(eventItem.getType() == 1) {
                        Intent intent = new Intent(mContext, EventsRegistrationActivityType1.class);
                        intent.putExtra("uid", eventItem.getUid());
                        // The event's timeStamp string is passed as "keyStamp" with the owner uid;
                        // both registration screens receive the same two extras.
                        intent.putExtra("keyStamp", eventItem.getTimeStamp());
                        mContext.startActivity(intent);
                    }
                    if(eventItem.getType() == 2) {
                        Intent intent = new Intent(mContext, EventsRegistrationActivityType2.class);
                        intent.putExtra("uid", eventItem.getUid());
                        intent.putExtra("keyStamp", eventItem.getTimeStamp());
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView, profileImg;
        TextView textViewUsername, toAlbum, toReg;
        TextView textViewDesc, eventTitle,  textDesc;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview_event);
            profileImg = itemView.findViewById(R.id.profileImg);
            textViewUsername =itemView.findViewById(R.id.feeds_username);
            toAlbum = itemView.findViewById(R.id.text_album);
            toReg = itemView.findViewById(R.id.text_registration);
            eventTitle = itemView.findViewById(R.id.textEvent_title);
            textDesc = itemView.findViewById(R.id.textDesc);
        }
    }
}
