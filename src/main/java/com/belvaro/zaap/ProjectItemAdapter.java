/*
 * Binds a list of Projects into rows, one row per project of the signed-in user. Each bind first
 * loads the row's image from the project's stored URL. After a one-time read of
 * project/<uid>/<projectId>/items, it replaces that image with the first item's image, and a
 * second one-time read sums the items' amounts into the description line. Tapping a row opens
 * ProjectDetailActivity for that project, and the delete icon removes the whole project node after
 * confirmation. The adapter reads the list it was given and never changes it.
 */
package com.belvaro.zaap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.Projects;

import java.util.List;

public class ProjectItemAdapter extends RecyclerView.Adapter<ProjectItemAdapter.ImageViewHolder> {
    private OnItemClickListener mListener;
    private Context mContext;
    private List<Projects> mPrints;
    /**
     * Shared by all rows. The thumbnail callback writes it and uses it at once within the same
     * call.
     */
    private String photoUrl;
    /**
     * Set from the tapped row just before deleteProject runs. The confirmation dialog reads it
     * when the user confirms.
     */
    private String delrefKey;
    private String mNum;
    private String Idprint;
    /**
     * Shared by all rows. Each item-sum callback resets it to zero before adding.
     */
    private int sumItem;
    private String uid;

    DatabaseReference dbItemPurchase;

    private List<String> listValue;

    /**
     * The adapter keeps the caller's list, and getItemCount and binding read it directly.
     */
    public ProjectItemAdapter(Context context, List<Projects> prints) {
        mContext = context;
        mPrints = prints;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the row layout without attaching it, because RecyclerView attaches rows itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_project_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        final Projects current = mPrints.get(position);
        //find thumbnail from the first item of the project
        ValueEventListener projectthumb = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A project with no items keeps the image loaded from the project's own URL at the
                // end of the bind.
                if (dataSnapshot.exists()) {
                    for (DataSnapshot appleSnapshot : dataSnapshot.getChildren()) {
                        photoUrl = appleSnapshot.child("mImageUrl").getValue(String.class);
                    }
                    // A request for the same URL serves as the thumbnail of the main request
                    // below.
                    RequestBuilder<Drawable> thumbnailRequest = Glide
                            .with(mContext)
                            .load(photoUrl);
                    RequestOptions requestOptions = new RequestOptions();
                    // Caches the decoded resource on disk and crops the image to a circle. The
                    // placeholder shows until the load finishes.
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    requestOptions.circleCrop();
                    // Glide replaces an earlier request on the same view, so once this load starts
                    // it takes over from the one started at the end of onBindViewHolder.
                    Glide.with(mContext).load(photoUrl)
                            .apply(new RequestOptions().placeholder(R.drawable.ic_zaapplace))
                            .thumbnail(thumbnailRequest)
                            .apply(requestOptions)
                            .into(holder.imageView);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        // limitToFirst(1) returns only the first child by key, so the loop above ends with that
        // item's image URL. Read once per bind, so later changes do not reach a row recycled for
        // another project.
        FirebaseDatabase.getInstance().getReference()
                .child("project/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child(current.getProjectId())
                .child("items").limitToFirst(1).addListenerForSingleValueEvent(projectthumb);

        // The project name goes into the name view. The description and item sum are set later by
        // the sum callback.
        holder.mediaPrint.setText(current.getProjectName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the id and name that ProjectDetailActivity reads in onCreate.
                Intent intent = new Intent(mContext, ProjectDetailActivity.class);
                intent.putExtra("projectId", current.getProjectId());
                intent.putExtra("projectName", current.getProjectName());
                mContext.startActivity(intent);
            }
        });

        //sum item status
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference()
                .child("project/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child(current.getProjectId())
                .child("items");

        // Computed from zero, read once per bind like the thumbnail. Example: items with amount 2
        // and 3 show "Item :5".
        final ValueEventListener getItemSum = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reset here because every bound row shares this field.
                sumItem = 0;
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Integer amount = snapshot.child("amount").getValue(Integer.class);
                    // A child without "amount" counts nothing.
                    if (amount == null) continue;
                    sumItem += amount;
                }
                // The description and the total share one view, separated by a newline.
                holder.mediaType.setText(current.getDesc() + "\nItem :" + sumItem);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        rootRef.addListenerForSingleValueEvent(getItemSum);

        holder.delPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the call because deleteProject takes no argument and reads the
                // key from this field.
                delrefKey = current.getProjectId();
                deleteProject();
            }
        });

        // Runs at once during bind, before the item read above returns, so it shows the project's
        // own image until the first-item image replaces it.
        Glide.with(mContext)
                .load(current.getmImageUrl())
                .thumbnail(0.1f)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // One row per entry in the list.
        return mPrints.size();
    }

    /**
     * Holds the row's views, looked up once when the row is created.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView mediaPrint, mediaType, textViewDesc;
        public ImageView imageView, delPrint;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview_widget);
            delPrint = itemView.findViewById(R.id.delete_print);
            mediaPrint = itemView.findViewById(R.id.project_name);
            mediaType = itemView.findViewById(R.id.item_type);
        }

    }

    /**
     * Callback for row, delete and open clicks, given the row position. setOnItemClickListener
     * stores it.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onDeleteClick(int position);

        void onOpenClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Asks for confirmation, then removes project/<uid>/<key> with all of its items. The toast
     * tells whether the removal succeeded.
     */
    private void deleteProject() {
        new AlertDialog.Builder(mContext)
                .setTitle("Anda Yakin ?")
                .setMessage("Project akan terhapus.")
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        uid = user.getUid();
                        // Removes project/<uid>/<key> as one node, so its items child is removed
                        // with it.
                        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference()
                                .child("project").child(uid).child(delrefKey);
                        dbRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    Toast.makeText(mContext, "Gagal hapus: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Toast.makeText(mContext, "Terhapus", Toast.LENGTH_LONG).show();
                            }
                        });
                        // Closes the dialog right away. The toast follows once the delete
                        // completes.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).show();

    }

}
