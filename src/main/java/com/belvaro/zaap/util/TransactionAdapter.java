/*
 * Fills a RecyclerView with one row per Transaction, showing its id, the payment in Indonesian
 * currency format, the date, the item count and a status taken from the stored status and the
 * expiry time. onCreateViewHolder inflates a row and ImageViewHolder looks up its views once.
 * onBindViewHolder fills those views and attaches two listeners. Tapping a row opens
 * PaymentActivity with the item key. Tapping confirm asks for approval, then writes a confirmation
 * under the signed-in user's uid in Firebase Realtime Database and shows a thank-you dialog.
 */
package com.belvaro.zaap.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.belvaro.zaap.PaymentActivity;
import com.belvaro.zaap.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ImageViewHolder> {
    /**
     * Used to inflate rows, resolve colors, start PaymentActivity and build the AlertDialogs.
     * AlertDialog.Builder needs an Activity context to show a window, so an application context
     * does not work here.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always read the caller's
     * current list.
     */
    private List<Transaction> mTrans;

    public TransactionAdapter(Context context, List<Transaction> trans){
        mContext = context;
        mTrans = trans;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout's params resolve against it.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_transaction_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Captured by both listeners below, so each click acts on the transaction bound at this
        // position.
        final Transaction current = mTrans.get(position);

        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(current.getTimeStamp());
        String dateTrans = getFormattedDateFromTimestamp(current.getTimeStamp());
        getFormattedTimeFromTimestamp(current.getTimeStamp());

        // Language code "in" with country "ID" selects the Indonesian locale, so the currency
        // formatter produces Rupiah amounts.
        Locale localeID = new Locale("in", "ID");
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

        holder.transId.setText("ID :"+current.getTransactionID());
        holder.transId.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        // intValue() drops the fraction before formatting, so a total of 15000.9 is shown as the
        // currency form of 15000.
        holder.payment.setText(formatRupiah.format((double) current.getTotalPayment().intValue()));
        holder.time.setText(dateTrans);
        holder.itemAmount.setText(String.valueOf(current.getTotalItems()));

        // The result is positive once the current time is past the expiry. With expTime 1,000 ms
        // before now it is 1000 and the row is marked expired. A future expiry gives a negative
        // value.
        Long expired =  System.currentTimeMillis() - current.getExpTime();

        // TextUtils.isEmpty treats both null and "" as having no status, and only those rows are
        // checked for expiry. A row with any status shows that text and hides confirm, whatever
        // its expiry.
        if (TextUtils.isEmpty(current.getStatus())){

            if (expired > 0) {
                holder.status.setText("EXPIRED");
                holder.status.setTextColor(Color.RED);
                // A disabled view does not perform clicks, so the row listener set below does not
                // open the payment screen for expired rows.
                holder.itemView.setEnabled(false);
                holder.confirm.setVisibility(View.GONE);

            }
        } else {
            holder.status.setText(current.getStatus());
            holder.confirm.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PaymentActivity.class);
                // PaymentActivity reads the transaction's item key from the "paymentKey" extra.
                intent.putExtra("paymentKey", current.getItemKey());
                mContext.startActivity(intent);
            }
        });

        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Konfirmasi Pembayaran")
                        .setMessage("Anda akan melakukan konfirmasi?")
                        .setPositiveButton("Ya" , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This requires a signed-in user, because FirebaseAuth returns a
                                // null current user when nobody is signed in.
                                String confirmUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                // The status is written first under transaction/<uid>/<itemKey>.
                                // The confirmation record then goes under
                                // confirmation/<uid>/<transactionID>. Each setValue is a separate
                                // write, not one atomic update.
                                DatabaseReference statusKey = FirebaseDatabase.getInstance().getReference("transaction/" + confirmUid);
                                statusKey.child(current.getItemKey()).child("status").setValue("Konfirmasi");

                                // The transaction id as a string serves both as the child key and
                                // as the stored transactionId value.
                                String confirmKey = String.valueOf(current.getTransactionID());
                                DatabaseReference confirmation = FirebaseDatabase.getInstance().getReference("confirmation/" + confirmUid);
                                confirmation.child(confirmKey).child("uid").setValue(confirmUid);
                                confirmation.child(confirmKey).child("transactionId").setValue(confirmKey);
                                confirmation.child(confirmKey).child("payment").setValue(current.getItemKey());
                                // ServerValue.TIMESTAMP is a placeholder that the database
                                // replaces with its own time when the write is applied.
                                confirmation.child(confirmKey).child("timeStamp").setValue(ServerValue.TIMESTAMP);
                                // The listener is attached only to this last write. The thank-you
                                // dialog appears when that write finishes, and the code does not
                                // check whether the task succeeded.
                                confirmation.child(confirmKey).child("amount").setValue(current.getTotalPayment()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                        builder.setTitle("Terima Kasih")
                                                .setMessage("Mohon menunggu, sementara kami proses")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();

                                    }
                                });

                            }
                        })
                        .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        })
                        .show();


            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return mTrans.size();
    }

    /**
     * Caches each row's views when the row is created, so binding does not search the layout
     * again. detil and delTrx are declared but never looked up, so they stay null.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView detil;
        public TextView payment;
        public TextView time;
        public TextView transId;
        public TextView itemAmount;
        public TextView status;
        public ImageView delTrx;
        public TextView confirm;

        public ImageViewHolder(View itemView) {
            super(itemView);

            itemAmount      = itemView.findViewById(R.id.total_item);
            payment         = itemView.findViewById(R.id.total_payment);
            time            = itemView.findViewById(R.id.timeStamp);
            transId         = itemView.findViewById(R.id.transaction_id);
            status          = itemView.findViewById(R.id.status_pay);
            confirm          = itemView.findViewById(R.id.confirmation);
        }
    }

    /**
     * Formats the timestamp in the default time zone and locale as month, day and 24-hour time. In
     * a UTC zone, 0 ms gives "Jan 1, 00:00".
     */
    public static String getFormattedDateFromTimestamp(long timestampInMilliSeconds)
    {
        Date date = new Date();
        date.setTime(timestampInMilliSeconds);
        String formattedDate=new SimpleDateFormat("MMM d, HH:mm").format(date);
        return(formattedDate);
    }

    /**
     * Returns only the 24-hour clock part, so the same instant as above gives "00:00".
     */
    public static String getFormattedTimeFromTimestamp(long timestampInMilliSeconds)
    {
        Date time = new Date();
        time.setTime(timestampInMilliSeconds);
        String formattedTime=new SimpleDateFormat("HH:mm").format(time);
        return(formattedTime);
    }
}
