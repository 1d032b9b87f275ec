/*
 * Shows the items of one project in a grid and lets the user edit them in place in Firebase
 * Realtime Database. Each bind shows an item's amount, its image and its upper-cased note. Tapping
 * the image opens a dialog that either writes a new amount or removes the item; tapping the note
 * opens a dialog that writes a new note. All writes go to project/<current user
 * uid>/<projectId>/items/<item key>, so the current user must be signed in and each ItemProject
 * must carry its projectId and key. The adapter never changes its own list; the rows shown change
 * only when the caller updates that list.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.belvaro.zaap.R;

import java.util.List;

public class ProjectDetailAdapter extends RecyclerView.Adapter<ProjectDetailAdapter.ImageViewHolder> {
    private Context mContext;
    private List<ItemProject> mProject;

    public ProjectDetailAdapter(Context context, List<ItemProject> project) {
        mContext = context;
        mProject = project;

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_project, parent, false);
        return new ImageViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        final ItemProject current = mProject.get(position);

        holder.amount.setText(String.valueOf(current.getAmount()));

        // The same URL is requested twice. thumbnailRequest is passed as the thumbnail of the main
        // request and is shown until the main load completes.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(mContext).load(current.getmImageUrl());
        RequestOptions requestOptions = new RequestOptions();
        // diskCacheStrategy changes requestOptions in place, so RESOURCE caching applies without
        // reassigning the variable. RESOURCE keeps only the decoded, transformed image on disk.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(mContext)
                .load(current.getmImageUrl())
                .thumbnail(thumbnailRequest)
                .apply(requestOptions)
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker offers amounts from 1 to 200, so zero cannot be chosen. Removing an
                // item goes through the neutral button instead.
                final NumberPicker numberPicker = new NumberPicker(mContext);
                numberPicker.setMaxValue(200);
                numberPicker.setMinValue(1);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(numberPicker);
                builder.setTitle("Jumlah");
                builder.setMessage("Pilih :");


                builder.setPositiveButton("Ubah", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the chosen value is written, to the item's amount child; the item's
                        // other fields are left as they are.
                        Integer amount = numberPicker.getValue();
                        DatabaseReference mDataAmount = FirebaseDatabase.getInstance().getReference().child("project/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(current.getProjectId()).child("items");
                        mDataAmount.child(current.getKey()).child("amount").setValue(amount);

                    }
                });
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // removeValue deletes the whole item node, not just its amount. The
                        // listener shows a short toast once the removal task completes.
                        DatabaseReference mDataAmount = FirebaseDatabase.getInstance().getReference().child("project/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(current.getProjectId()).child("items");
                        mDataAmount.child(current.getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Toast.makeText(mContext, "Terhapus", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
                builder.show();
            }
        });

        // getNote is called with no null check, so every item needs a note. The note is stored
        // lower-case and shown upper-case here.
        holder.mNote.setText(current.getNote().toUpperCase());

        holder.mNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Set Title :");
                final EditText input = new EditText(mContext);
                // The word-capitalisation flag only shapes the keyboard. The LengthFilter limits
                // the note to 50 characters.
                input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(50);
                input.setFilters(fArray);
                builder.setView(input);


                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Lower-casing on save pairs with upper-casing on display. For example,
                        // typing "Red Frame" stores "red frame", and the row then shows "RED
                        // FRAME".
                        String note = input.getText().toString().toLowerCase();
                        DatabaseReference dbItemText = FirebaseDatabase.getInstance().getReference().child("project/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(current.getProjectId()).child("items").child(current.getKey());
                        addTitleText(dbItemText, note);
                    }

                });
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Writes only the note child of the given item reference, replacing any earlier note.
     */
    private void addTitleText(DatabaseReference dbItemText, String note) {
        dbItemText.child("note").setValue(note);
    }


    @Override
    public int getItemCount() {
        return mProject.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView amount;
        public ImageView imageView;
        public TextView mNote;

        public ImageViewHolder(View itemView) {
            super(itemView);

            amount = itemView.findViewById(R.id.amount);
            imageView = itemView.findViewById(R.id.imageview_widget);
            mNote = itemView.findViewById(R.id.mNote);

        }
    }
}
