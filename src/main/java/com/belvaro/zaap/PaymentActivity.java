/*
 * Shows the detail of one payment for the signed-in user. A persistent listener on
 * payment/<uid>/<paymentKey> rebuilds the list of Payment children, shows them and sums their
 * subtotals and amounts. Each update then reads the bank info and the matching
 * transaction/<uid>/<paymentKey> record once. From these it computes the amount to pay, writes
 * totals and the deadline back into the transaction, and fills in the status timeline. The private
 * helpers move purchase records into a new payment node, remove the purchase node, or return to
 * MainActivity.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.Payment;
import com.belvaro.zaap.util.PaymentAdapter;
import com.belvaro.zaap.util.TransactionAdapter;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PaymentActivity extends AppCompatActivity {
    /**
     * Reused across updates: it is cleared and refilled on every change of the payment node, so it
     * always mirrors the latest snapshot.
     */
    private List<Payment> mPayment;
    private RecyclerView mRecyclerView;
    private TextView totalPayment, transferCode, deliveryPrice, totalPurchase;
    private PaymentAdapter mAdapter;
    private Context mContext = this;
    /**
     * paymentdb and purchasedb are assigned only inside gotoPayment, and the onCreate flow never
     * reads them.
     */
    private DatabaseReference mDatabaseRef, paymentdb, purchasedb, mDatabasecount;
    /**
     * Holds the listener returned by addValueEventListener so that onDestroy can detach exactly
     * the instance it registered.
     */
    private ValueEventListener paymentListener;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Without this call the listener stays registered on the reference after the activity is
        // gone. onDestroy assumes onCreate got far enough to set both mDatabaseRef and
        // paymentListener.
        mDatabaseRef.removeEventListener(paymentListener);
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        totalPayment = findViewById(R.id.total_payment);
        transferCode = findViewById(R.id.transfer_code);
        deliveryPrice = findViewById(R.id.delivery_price);




        ImageView backHome = findViewById(R.id.backhome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Indonesian locale, so NumberFormat produces Rupiah currency strings for every amount
        // shown on this screen.
        Locale localeID = new Locale("in", "ID");
        final NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);
        final RecyclerView mRecylerView = findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        // With a reversed layout the rows appear in the opposite order from the children of the
        // snapshot.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        mRecylerView.setLayoutManager(mLayoutManager);

        mPayment = new ArrayList<>();

        // The launching Intent must carry this extra, and a user must be signed in. The same key
        // selects both the payment node and the transaction node read later.
        final String paymentKey = getIntent().getStringExtra("paymentKey");

        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("payment/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()).child(paymentKey);

        // Every change under the payment node reruns the whole chain: list, totals, bank read and
        // transaction read. The writes below go to the transaction node, not this one, so they do
        // not trigger this listener again.
        paymentListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mPayment.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Payment payment = postSnapshot.getValue(Payment.class);
                    mPayment.add(payment);
                }
                // A new adapter is built on each update instead of notifying the old one, so the
                // list always shows the rebuilt mPayment.
                mAdapter = new PaymentAdapter(mContext, mPayment);
                mRecylerView.setAdapter(mAdapter);

                // Running int sums. For example, two payments with subtotals 15000 and 20000 and
                // amounts 2 and 3 give totalPrice 35000 and totalAmount 5.
                int totalPrice = 0;
                int totalAmount = 0;
                for (int i=0; i<mPayment.size(); i++){
                    totalPrice = totalPrice + mPayment.get(i).getSubtotal();
                    totalAmount = totalAmount + mPayment.get(i).getAmount();
                }

                totalPurchase = findViewById(R.id.total_purchase);

                totalPurchase.setText(formatRupiah.format((double)totalPrice));

                // Bank transfer details come from defaultvalue/bank and are fetched once per
                // update of the payment node.
                final DatabaseReference bankInformation = FirebaseDatabase.getInstance().getReference("defaultvalue");

                    bankInformation.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            final String accBankInfo = dataSnapshot.child("bank").getValue(String.class);

                            TextView infoBank = findViewById(R.id.infoBank);

                            infoBank.setText(accBankInfo);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });

                // Copied into final locals so the anonymous transaction callback can capture the
                // totals from this pass.
                final int finalTotalPrice = totalPrice;
                final int finalTotalAmount = totalAmount;
                final DatabaseReference transactiondb = FirebaseDatabase.getInstance().getReference().child("transaction/"+FirebaseAuth.getInstance().getCurrentUser().getUid()).child(paymentKey);
                transactiondb.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // delivery, tCode and timeStamp must exist in the transaction record.
                        // getValue returns null for an absent child, and unboxing that null into a
                        // primitive throws.
                        int delivery = dataSnapshot.child("delivery").getValue(Integer.class);
                        int tCode = dataSnapshot.child("tCode").getValue(Integer.class);
                        long expTime = dataSnapshot.child("timeStamp").getValue(Long.class);
                        String statusPayment = dataSnapshot.child("status").getValue(String.class);
                        // Payment deadline is 24 hours after the transaction time
                        Long expStamp = expTime + 86400000;
                        // tCode is added on top of the item total and delivery. For example, 35000
                        // + 10000 delivery + 123 tCode gives 45123 to pay.
                        int payment = finalTotalPrice + delivery + tCode;

                        deliveryPrice.setText(formatRupiah.format((double)delivery));
                        transferCode.setText(formatRupiah.format((double)tCode));
                        totalPayment.setText(formatRupiah.format((double)payment));
                        // Stores the computed totals and deadline in the transaction record so
                        // that other screens can read them without recomputing.
                        transactiondb.child("totalPayment").setValue(payment);
                        transactiondb.child("totalItems").setValue(finalTotalAmount);
                        transactiondb.child("expTime").setValue(expStamp);

                        Calendar cl = Calendar.getInstance();
                        cl.setTimeInMillis(expStamp);
                        String s1 = cl.get(Calendar.DAY_OF_MONTH) + ":" + cl.get(Calendar.MONTH);
                        String s2 = cl.get(Calendar.HOUR_OF_DAY) + ":" + cl.get(Calendar.MINUTE);

                        // The date comes from TransactionAdapter's static formatter and the clock
                        // time from the HH:mm helper below.
                        final String expDate = TransactionAdapter.getFormattedDateFromTimestamp(expStamp);
                        final String expTime1 = getFormattedTimeFromTimestamp(expStamp);

                        TextView expiredDate = findViewById(R.id.timeexpired);
                        TextView waitingInfo = findViewById(R.id.waiting_for_payment);
                        TextView infoTransfer = findViewById(R.id.info_transfer);
                        TextView infoBank = findViewById(R.id.infoBank);

                        // Each timeline stamp is stored as a string of epoch milliseconds and
                        // shown only when present and non-empty. Only the timeProcess branch makes
                        // the timeInfo container visible.
                        if(dataSnapshot.child("timeProcess").exists() && !TextUtils.isEmpty(dataSnapshot.child("timeProcess").getValue(String.class))){
                            final String prcsTime = dataSnapshot.child("timeProcess").getValue(String.class);
                            TextView processTime = findViewById(R.id.timeProcess);
                            LinearLayout timeInfo = findViewById(R.id.timeInfo);
                            timeInfo.setVisibility(View.VISIBLE);
                            processTime.setText("Proses Cetak  : "+TransactionAdapter.getFormattedDateFromTimestamp(Long.parseLong(prcsTime)));
                        }

                        if(dataSnapshot.child("timeDelivery").exists() && !TextUtils.isEmpty(dataSnapshot.child("timeDelivery").getValue(String.class))){
                            final String dlvyTime = dataSnapshot.child("timeDelivery").getValue(String.class);
                            TextView deliveryTime = findViewById(R.id.timeDelivery);
                            deliveryTime.setText("Dikirim  : "+TransactionAdapter.getFormattedDateFromTimestamp(Long.parseLong(dlvyTime)));
                        }

                        if(dataSnapshot.child("timeDelivered").exists() && !TextUtils.isEmpty(dataSnapshot.child("timeDelivered").getValue(String.class))){
                            final String dlvrdTime = dataSnapshot.child("timeDelivered").getValue(String.class);
                            TextView deliveredTime = findViewById(R.id.timeDelivered);
                            deliveredTime.setText("Diterima  : "+TransactionAdapter.getFormattedDateFromTimestamp(Long.parseLong(dlvrdTime)));
                        }

                        if(dataSnapshot.child("timeFinish").exists() && !TextUtils.isEmpty(dataSnapshot.child("timeFinish").getValue(String.class))){
                            final String fnsTime = dataSnapshot.child("timeFinish").getValue(String.class);
                            TextView finishTime = findViewById(R.id.timeFinish);
                            finishTime.setText("Selesai  : "+TransactionAdapter.getFormattedDateFromTimestamp(Long.parseLong(fnsTime)));
                        }

                        expiredDate.setText("Sebelum " + expDate);

                        // Once any status is set, the deadline and bank transfer hints are hidden
                        // and the status text replaces the waiting message.
                        if(!TextUtils.isEmpty(statusPayment)){
                            expiredDate.setVisibility(View.GONE);
                            infoTransfer.setVisibility(View.GONE);
                            infoBank.setVisibility(View.GONE);
                            waitingInfo.setText(statusPayment);

                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only failures of the main payment listener are reported. Failures of the nested
                // single reads are ignored.
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Starts MainActivity as a fresh task, clearing the back stack, and then closes this screen.
     */
    private void SendtoMain(){
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Moves every purchase record of the user under a newly generated payment key, keeping each
     * record's child key.
     */
    private void gotoPayment(){
        final DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();
        purchasedb = FirebaseDatabase.getInstance().getReference().child("purchase/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());


        // push().getKey() only generates a unique, time-ordered key on the client. Nothing is
        // written at this point.
        String paymentKey = mRootRef.push().getKey();
        paymentdb = FirebaseDatabase.getInstance().getReference().child("payment/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()).child(paymentKey);

        purchasedb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // The move waits for the status write to finish, so the copied record already
                    // carries status false.
                    purchasedb.child(ds.getKey()).child("status").setValue(false).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            moveRecord(purchasedb.child(ds.getKey()), paymentdb.child(ds.getKey()));
                        }
                    });
                }



            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


    }



    /**
     * Reads the source once and writes it to the destination. The source is deleted only if that
     * write succeeds, so a failed write leaves the original in place.
     */
    private void moveRecord(DatabaseReference fromPath, final DatabaseReference toPath) {
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                toPath.setValue(dataSnapshot.getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            fromPath.removeValue();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        fromPath.addListenerForSingleValueEvent(valueEventListener);
    }

    private void deletePurchase(){
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final DatabaseReference deleteRef = ref.child("purchase").child(uid);
        // Removes the user's entire purchase node in one call, with no completion handling.
        deleteRef.removeValue();
    }

    /**
     * Formats in the device's default time zone. A stamp that falls at 14:05 local time becomes
     * "14:05".
     */
    public static String getFormattedTimeFromTimestamp( long timestampInMilliSeconds)
    {
        Date time =new Date();
        time.setTime(timestampInMilliSeconds);
        String formattedTime= new SimpleDateFormat("HH:mm").format(time);
        return formattedTime;
    }
}
