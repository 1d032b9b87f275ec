/*
 * Shows the signed-in user's cart from purchase/<uid> with a running rupiah total, and their saved
 * address from profiles/<uid>. Both are kept live by listeners that onCreate attaches and
 * onDestroy removes. Confirming payment first writes a transaction record under
 * transaction/<uid>/<paymentKey>. It then moves each cart entry to payment/<uid>/<paymentKey>,
 * marking it status false before the copy and deleting the source and prints/<uid> after it. The
 * same paymentKey ties the transaction, the moved entries and the started PaymentActivity
 * together, so it is generated once per screen instance.
 */
package com.belvaro.zaap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.Prints;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PurchaseListActivity extends AppCompatActivity  {
    /**
     * Points at purchase/<uid>; it is kept so onDestroy can detach purchaseListener from the same
     * reference.
     */
    private DatabaseReference mDatabaseRef;
    private DatabaseReference mDatabasecount;
    private DatabaseReference purchasedb;
    private DatabaseReference paymentdb;
    private EditText addressInfo;
    /**
     * Replaced with a new adapter over mPrints on every purchase update.
     */
    private PurchaseListAdapter mAdapter;
    private Context mContext = this;
    private TextView totalPurchase;


    private List<Prints> mPrints;

    private RecyclerView mRecyclerView;
    private String addressInformation;
    private LinearLayout infoAddress;
    private TextView textInfo;

    /**
     * One key per opening of this screen, shared by setTransaction, the moved payment entries and
     * the extra passed to PaymentActivity.
     */
    private String paymentKey;
    /**
     * Held only so onDestroy can detach them; both are assigned during onCreate, which onDestroy
     * relies on.
     */
    private ValueEventListener purchaseListener, addressListener;
    private DatabaseReference addressDb;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Without these removals the listeners would keep firing after the screen is gone and
        // write into its views.
        mDatabaseRef.removeEventListener(purchaseListener);
        addressDb.removeEventListener(addressListener);
        super.onDestroy();
    }
    @SuppressWarnings({"ConstantConditions", "unchecked", "deprecation"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchaselist);

        ImageView backHome =  findViewById(R.id.backhome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Local view captured by the purchase listener below, which sets a fresh adapter on it at
        // each update.
        RecyclerView mRecylerView = findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLayoutManager);

        Button mPaymentBtn = findViewById(R.id.payment_process);
        addressInfo = findViewById(R.id.text_info_address);
        infoAddress = findViewById(R.id.addressInfo);

        textInfo = findViewById(R.id.text_info);
        TextView infoEmpty = findViewById(R.id.text_info_empty);
        TextView textInfoTotal = findViewById(R.id.info_total);

        // Create a new push with a random key
        DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();

        // push().getKey() only generates a unique, time-ordered key on the client; nothing is
        // written at this point.
        paymentKey = mRootRef.push().getKey();

        // "in"/"ID" selects Indonesian formatting, so totals render as rupiah currency.
        Locale localeID = new Locale("in", "ID");
        final NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

        // Attaches the profile listener that fills the address field. setTransaction later stores
        // whatever text the field holds when the user confirms, including the user's own edits.
        findAddress();


        // Payment button asks for confirmation before the list is locked

        mPaymentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Confirmation is asked for because confirming moves every entry out of
                // purchase/<uid>, after which this list no longer holds them.
                new AlertDialog.Builder(mContext)
                        .setTitle("Daftar sudah lengkap ?")
                        .setMessage("Selanjutnya daftar tidak dapat diubah kembali")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                    // gotoPayment only starts asynchronous database work, so
                                    // PaymentActivity is launched and this screen finishes before
                                    // the copies and deletions complete; PaymentActivity receives
                                    // just the key.
                                    gotoPayment();
                                    SendtoPayment();
                                    finish(); // close activity
                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();

            }
        });

        mPrints = new ArrayList<>();
        // Requires a signed-in user: getCurrentUser() returns null otherwise and this line throws.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("purchase/" + FirebaseAuth.getInstance().getCurrentUser().getUid());

        // The listener fires once with the current data and again on every change under
        // purchase/<uid> until the screen is destroyed. Each time, the list, adapter and total
        // are rebuilt from scratch.
        purchaseListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Cleared first because each event delivers the whole node, not just the change;
                // without it entries would appear twice.
                mPrints.clear();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                    Prints prints = postSnapshot.getValue(Prints.class);

                    mPrints.add(prints);

                }

                mAdapter = new PurchaseListAdapter(mContext, mPrints);
                mRecylerView.setAdapter(mAdapter);

                // Sums every entry's subtotal; e.g. subtotals 15000 and 25000 give 40000, which is
                // then formatted as rupiah. An empty cart yields 0.
                int totalPrice = 0;
                for (int i = 0; i < mPrints.size(); i++) {
                    totalPrice = totalPrice +  mPrints.get(i).getSubtotal();
                }

                totalPurchase = findViewById(R.id.total_purchase);

                totalPurchase.setText(formatRupiah.format((double)totalPrice));

                // A missing node (empty cart) hides the payment controls, address and total and
                // shows the empty message instead; any entry brings them back.
                if(!dataSnapshot.exists()) {
                    textInfo.setVisibility(View.GONE);
                    mPaymentBtn.setVisibility(View.GONE);
                    infoAddress.setVisibility(View.GONE);
                    textInfoTotal.setVisibility(View.GONE);
                    totalPurchase.setVisibility(View.GONE);
                    infoEmpty.setVisibility(View.VISIBLE);


                }
                else {
                    textInfo.setVisibility(View.VISIBLE);
                    mPaymentBtn.setVisibility(View.VISIBLE);
                    textInfoTotal.setVisibility(View.VISIBLE);
                    infoAddress.setVisibility(View.VISIBLE);
                    totalPurchase.setVisibility(View.VISIBLE);
                    infoEmpty.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listener, e.g. on permission denial, only surfaces as a toast; the
                // list keeps its last content.
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Keeps listening to profiles/<uid> until the screen is destroyed. A later change to the
     * stored address replaces whatever text is currently in the field.
     */
    private void findAddress() {

        addressDb = FirebaseDatabase.getInstance().getReference().child("profiles/" + FirebaseAuth.getInstance().getCurrentUser().getUid());

        addressListener = addressDb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A profile without an address yields null, which setText shows as an empty field.
                addressInformation = dataSnapshot.child("address").getValue(String.class);
                addressInfo.setText(addressInformation);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Passes paymentKey, the key under which setTransaction and gotoPayment store this order.
     */
    private void SendtoPayment() {
        Intent intent = new Intent(mContext, PaymentActivity.class);

        intent.putExtra("paymentKey", paymentKey);

        startActivity(intent);
        finish();
    }
    /**
     * Writes the transaction first, then reads purchase/<uid> once. For each entry it sets status
     * to false, and only after that write completes does it copy the entry, so the copied record
     * already carries status false. The completion callback runs whether or not the status write
     * succeeded.
     */
    private void gotoPayment() {

        purchasedb = FirebaseDatabase.getInstance().getReference().child("purchase/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        paymentdb = FirebaseDatabase.getInstance().getReference().child("payment/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(paymentKey);

        setTransaction();

        purchasedb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    // ds is captured by the callback, so each entry gets its own status write and
                    // its own move.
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

    private void setTransaction() {

        Random r = new Random();
        // nextInt(399) returns 0 to 398, so tCode lies in 100 to 498; e.g. 250 gives 350.
        int tCode = r.nextInt(399) + 100;
        int delivery = 10000;

        // Each field below is a separate write, so they are not applied as one atomic update.
        DatabaseReference transactiondb = FirebaseDatabase.getInstance().getReference().child("transaction/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(paymentKey);

        transactiondb.child("itemKey").setValue(paymentKey);
        transactiondb.child("tCode").setValue(tCode);
        transactiondb.child("delivery").setValue(delivery);
        transactiondb.child("status").setValue("");
        // Stores the field's current text, which may differ from the profile address if the user
        // edited it.
        transactiondb.child("address").setValue(String.valueOf(addressInfo.getText()));
        // ServerValue.TIMESTAMP is replaced by the server with its time in milliseconds since the
        // epoch; transactionID gets the same kind of value.
        transactiondb.child("timeStamp").setValue(ServerValue.TIMESTAMP);
        transactiondb.child("timeProcess").setValue("");
        transactiondb.child("timeDelivery").setValue("");
        transactiondb.child("timeDelivered").setValue("");
        transactiondb.child("timeFinish").setValue("");
        transactiondb.child("transactionID").setValue(ServerValue.TIMESTAMP);

    }

    /**
     * Copies the single-read value at fromPath to toPath; once the copy is written, deletes the
     * prints/<uid> node and the source entry.
     */
    @SuppressWarnings("rawtypes")
    private void moveRecord(final DatabaseReference fromPath, final DatabaseReference toPath) {
        // The source is read once. Deletion happens only if the copy succeeded, so a failed write
        // leaves the entry in purchase/<uid>.
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                toPath.setValue(dataSnapshot.getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            // Runs once per successfully moved entry, so prints/<uid> is removed
                            // as soon as the first entry is copied.
                            removePrint();

                            fromPath.removeValue();
                        }
                    }
                });
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        fromPath.addListenerForSingleValueEvent(valueEventListener);
    }
    /**
     * Removes the user's whole prints/<uid> node, not a single print.
     */
    private void removePrint(){
        DatabaseReference removePrn = FirebaseDatabase.getInstance().getReference();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference delete_ref = removePrn.child("prints").child(uid);
        delete_ref.removeValue();
    }
    private void deletePurchase(){
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference delete_ref = ref.child("purchase").child(uid);
        delete_ref.removeValue();
    }

}
