/*
 * Binds a list of Prints to rows that each show the print's image through Glide and a delete icon.
 * Tapping the icon stores that row's refKey in the adapter-wide delrefKey field and opens a
 * confirmation dialog. When the user confirms, prints/<uid>/<refKey> is removed from the Firebase
 * Realtime Database, and purchase/<uid>/<refKey> is removed only after that succeeds. Because
 * delrefKey and uid are shared fields rather than arguments, the dialog uses whichever key was
 * stored when its positive button runs.
 */
package com.belvaro.zaap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.belvaro.zaap.util.Prints;

import java.util.List;

/**
 * One adapter serves the whole list, so its fields hold state across rows rather than per row.
 */
public class ImagePrintAdapter extends RecyclerView.Adapter<ImagePrintAdapter.ImageViewHolder> {
    private Context mContext;
    private List<Prints> mPrints;

    private OnItemClickListener mListener;

    private String Idprint;
    /**
     * Set when a deletion is confirmed, then read again by the completion callback to build the
     * purchase path.
     */
    private String uid;

    /**
     * Key of the row whose delete icon was last tapped; deleteDataPrint reads it only when the
     * user confirms.
     */
    private String delrefKey;
    private String mNum;

    DatabaseReference dbItemPurchase;

    private List<String> listValue;


    public ImagePrintAdapter(Context context, List<Prints> prints) {
        mContext = context;
        mPrints = prints;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_print_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Final so the delete listener below captures the item this holder was bound to, and each
        // click reads that item's key.
        final Prints current = mPrints.get(position);



        holder.delPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be assigned before deleteDataPrint runs, since that method takes no
                // argument and reads this field instead.
                delrefKey = current.getRefKey();

                deleteDataPrint();
                deleteDataPurchase();
            }
        });

            // thumbnail(0.1f) first shows a copy loaded at one tenth of the target size while the
            // full image loads.
            Glide.with(mContext)
                    .load(current.getmImageUrl())
                    .thumbnail(0.1f)
                    .into(holder.imageView);

    }
    
    @Override
    public int getItemCount() {
        return mPrints.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onDeleteClick(int position);
        void onOpenClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Looks up each row view once when the layout is inflated, so later binds reuse these
     * references.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewName;
        public TextView textViewDesc;
        public ImageView imageView;
        public ImageView delPrint;
        public TextView mediaPrint;
        public TextView mediaPrice;
        public ElegantNumberButton printAmount;
        public EditText notePrint;
        public TextView mBuy;
        private Button addBtn;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview_widget);
            delPrint = itemView.findViewById(R.id.delete_print);
            mediaPrint = itemView.findViewById(R.id.media_type);
            mediaPrice = itemView.findViewById(R.id.item_price);
            printAmount = itemView.findViewById(R.id.print_amount);
            mBuy = itemView.findViewById(R.id.editCart);
            addBtn = itemView.findViewById(R.id.add_btn);
            notePrint = itemView.findViewById(R.id.print_note);

        }
    }

    /**
     * Shows a confirmation dialog; nothing is removed until the positive button runs, and the
     * negative button only closes it.
     */
    private void deleteDataPrint() {
        new AlertDialog.Builder(mContext)
                .setTitle("Anda Yakin ?")
                .setMessage("Daftar akan terhapus.")
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        // Requires a signed-in user, since getUid is called directly on the result
                        // of getCurrentUser().
                        uid = currentUser.getUid();
                        // The confirmed row's key, kept here since a later delete click changes
                        // the field before the removal completes.
                        final String refKey = delrefKey;
                        // Builds the path prints/<uid>/<refKey>; for example, uid "u1" and key
                        // "k9" give prints/u1/k9.
                        DatabaseReference dbRef = FirebaseDatabase.getInstance()
                                .getReference()
                                .child("prints")
                                .child(uid)
                                .child(refKey);

                        dbRef
                                .removeValue()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // The purchase entry at purchase/<uid>/<refKey> goes
                                        // second, only once the print is removed.
                                        if (!task.isSuccessful()) {
                                            // Shows the failure text taken from the task's
                                            // exception, then returns before the purchase entry is
                                            // touched.
                                            Toast.makeText(mContext, "Gagal hapus: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        DatabaseReference dbPurchaseRef = FirebaseDatabase.getInstance()
                                                .getReference()
                                                .child("purchase")
                                                .child(uid)
                                                .child(refKey);

                                        // The result of this second removal is not checked; the
                                        // toast below is shown as soon as the removal is started.
                                        dbPurchaseRef.removeValue()
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                    }
                                                });
                                        Toast.makeText(mContext, "Terhapus", Toast.LENGTH_LONG).show();
                                    }
                                });

                        // Closes the dialog right away, because both removals run asynchronously
                        // and report back only through toasts.
                        dialog.dismiss();
                    }
                }).setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void deleteDataPurchase() {
        return;
    }
}
