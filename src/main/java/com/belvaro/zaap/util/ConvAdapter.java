/*
 * Lists conversations, each row showing the other user's username and profile picture, a highlight
 * while unseen, and controls to open or delete the conversation. Apart from view lookup, all row
 * setup happens inside a one-time read of profiles/<userId>: the name, the unseen styling, the
 * picture and both click listeners are set only once that read returns. Opening starts
 * ChatActivity and sets chat/<me>/<other>/seen to true. Deleting removes messages/<me>/<other> and
 * then chat/<me>/<other>. Both paths sit under the signed-in user's uid, so only that user's side
 * is changed.
 */
package com.belvaro.zaap.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.ChatActivity;
import com.belvaro.zaap.R;

import java.util.List;

public class ConvAdapter extends RecyclerView.Adapter<ConvAdapter.ImageViewHolder> {
    private Context context;
    /**
     * Conversations read by position and held by reference.
     */
    private List<Conv> conv;

    public ConvAdapter(Context context, List<Conv> uploads) {
        this.context = context;
        this.conv = uploads;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_conv, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        // Final so the profile callback and the click listeners below keep this conversation.
        final Conv mconv = conv.get(position);


        //get data from profiles
        DatabaseReference mDatabaseref = FirebaseDatabase.getInstance().getReference("profiles");
        // The other participant's uid, used as the profiles key and as the child key under chat
        // and messages.
        String uid = String.valueOf(mconv.getUserId());

        DatabaseReference mProfilesRef = mDatabaseref.child(uid);

        mProfilesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Final so the open listener can pass it to ChatActivity; it is null when the
                // profile has no username.
                final String mUsername = dataSnapshot.child("username").getValue(String.class);
                String profileUrl = dataSnapshot.child("profile_img").getValue(String.class);
                holder.textUser.setText(mUsername);

                // getSeen() is a boxed value compared with equals(false). Unseen gives a green
                // name and a visible info marker, and seen restores the original color and hides
                // the marker; both branches set both properties, so a recycled row never keeps the
                // other state.
                if(mconv.getSeen().equals(false)) {
                    holder.textUser.setTextColor(Color.parseColor("#33cc33"));
                    holder.msgInfo.setVisibility(View.VISIBLE);
                } else {
                    holder.textUser.setTextColor(holder.userColor);
                    holder.msgInfo.setVisibility(View.GONE);
                }

                // Without profile_img no load is started and the image view keeps its current
                // drawable.
                if(dataSnapshot.child("profile_img").exists()) {
                    //rounding profile picture using Glide library
                    RequestOptions requestOptions = new RequestOptions();
                    // thumbnail(0.1f) shows a copy at a tenth of the size first, and circleCrop
                    // rounds the picture.
                    Glide.with(context).load(profileUrl)
                            .thumbnail(0.1f)
                            .apply(requestOptions.circleCrop())
                            .into(holder.imgProfile);
                }
                // Set inside the profile callback, so in a freshly created row the name becomes
                // clickable only after the read returns.
                holder.textUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ChatActivity.class);
                        // The activity starts before the seen flag is written.
                        context.startActivity(intent.putExtra("uid", mconv.getUserId())
                                .putExtra("username", mUsername));

                        DatabaseReference mRootref = FirebaseDatabase.getInstance().getReference();
                        final String currentUser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        // Writes seen on the current user's chat entry only; a later bind of this
                        // row then takes the seen branch above.
                        mRootref.child("chat").child(currentUser).child(mconv.getUserId()).child("seen").setValue(true);

                    }
                });
                holder.deleteChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setTitle("Anda Yakin ?")
                                .setMessage("Percakapan akan dihapus.")
                                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String currentUser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                        final DatabaseReference mDeleteRef = FirebaseDatabase.getInstance().getReference();
                                        // The chat entry is removed only from the completion
                                        // callback, so it goes after the messages removal has
                                        // finished, and "Deleted" is shown at that point.
                                        mDeleteRef.child("messages").child(currentUser).child(mconv.getUserId()).removeValue()
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        mDeleteRef.child("chat").child(currentUser).child(mconv.getUserId()).removeValue();
                                                        Toast.makeText(context, "Deleted", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                    // Does nothing itself; AlertDialog buttons dismiss the dialog
                                    // on their own.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    @Override
    public int getItemCount() {
        return conv.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView textUser, msgInfo;
        ImageView imgProfile, deleteChat;
        CardView cardUser;
        /**
         * Original text color from the layout, restored for seen conversations.
         */
        ColorStateList userColor;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imgProfile = itemView.findViewById(R.id.profileImg);
            msgInfo = itemView.findViewById(R.id.MsgInfo);
            textUser = itemView.findViewById(R.id.textMsg);
            userColor = textUser.getTextColors();
            cardUser = itemView.findViewById(R.id.cardView);
            deleteChat = itemView.findViewById(R.id.deleteChat);

        }
    }
}
