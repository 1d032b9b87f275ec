/*
 * Shows the signed-in user's cart from purchase/<uid> with a running total, and lets the user
 * clear the cart or move it to payment. A persistent listener rebuilds the list, sums the
 * subtotals and switches the controls between the filled and empty states, while a second listener
 * keeps the address field filled from the profile. Confirming payment writes a transaction record
 * under transaction/<uid>/<paymentKey>, sets each cart item's status to false and moves the item
 * to payment/<uid>/<paymentKey>, then opens PaymentActivity with the same key. paymentKey is
 * created once per view, so every record of one checkout shares it.
 */
package com.belvaro.zaap.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belvaro.zaap.PaymentActivity;
import com.belvaro.zaap.PurchaseListAdapter;
import com.belvaro.zaap.R;
import com.belvaro.zaap.util.Prints;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CartFragment extends Fragment {

    private DatabaseReference mDatabaseRef;
    private RecyclerView mRecyclerView;
    private PurchaseListAdapter mAdapter;
    private List<Prints> mPrints;
    private DatabaseReference mDatabasecount;

    private DatabaseReference paymentdb;
    private DatabaseReference purchasedb;

    /**
     * Generated once in onCreateView and shared by the transaction node, the payment node and the
     * intent extra, so all three refer to the same checkout.
     */
    private String paymentKey;
    private int delivery;

    /**
     * Holds the delivery address; setTransaction reads its text when the delivery fee arrives, not
     * when the button is pressed.
     */
    private EditText addressInfo;
    private String addressInformation;
    private LinearLayout infoAddress;
    private TextView totalPurchase;
    private TextView textInfo;
    /**
     * Saved so onDestroyView can detach them; addressListener and addressDb are set only by
     * findAddress.
     */
    private ValueEventListener cartListener, addressListener;
    private DatabaseReference addressDb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        final RecyclerView mRecylerView = view.findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecylerView.setLayoutManager(mLayoutManager);

        Button mPaymentBtn = view.findViewById(R.id.payment_process);
        ImageView mCancel = view.findViewById(R.id.cancel_process);

        addressInfo = view.findViewById(R.id.text_info_address);
        infoAddress = view.findViewById(R.id.addressInfo);

        textInfo = view.findViewById(R.id.text_info);
        final TextView infoEmpty = view.findViewById(R.id.text_info_empty);
        TextView textInfoTotal = view.findViewById(R.id.info_total);

        DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();
        // push().getKey() creates a time-ordered key on the client without writing anything to the
        // database.
        paymentKey =  mRootRef.push().getKey();

        Locale localeID = new Locale("in", "ID");
        // Formats totals as Indonesian rupiah; "in" is the language code used for Indonesian.
        final NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

        // Sets addressDb and addressListener, which onDestroyView dereferences when it removes the
        // listener.
        findAddress();
        mPaymentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Daftar sudah lengkap ?")
                        .setMessage("Selanjutnya daftar tidak dapat diubah kembali")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // gotoPayment only starts asynchronous reads and writes, and
                                // SendtoPayment opens the next screen straight away without
                                // waiting for them to finish.
                                gotoPayment();
                                SendtoPayment();
                                dialog.dismiss();
                            }})
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }})
                        .show();
            }
        });

        mPrints = new ArrayList<>();

        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("purchase" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Removed with the view in onDestroyView.
        cartListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is rebuilt from scratch on every change to purchase/<uid>.
                mPrints.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Prints prints = postSnapshot.getValue(Prints.class);
                    mPrints.add(prints);

                }

                mAdapter = new PurchaseListAdapter(getActivity(), mPrints);
                mRecylerView.setAdapter(mAdapter);

                // Sums each item's integer subtotal; subtotals of 15000 and 5000 give 20000, shown
                // in the rupiah format. An empty cart yields 0, which is set before the controls
                // are hidden.
                int totalPrice = 0;
                for(int i = 0; i < mPrints.size(); i++){
                    totalPrice = totalPrice + mPrints.get(i).getSubtotal();
                }

                totalPurchase = view.findViewById(R.id.total_purchase);
                totalPurchase.setText(formatRupiah.format((double)totalPrice));

                // A missing purchase node, as after the cart is cleared, hides every control and
                // shows only the empty notice.
                if(!dataSnapshot.exists()){
                    textInfo.setVisibility(View.GONE);
                    mPaymentBtn.setVisibility(View.GONE);
                    mCancel.setVisibility(View.GONE);
                    infoAddress.setVisibility(View.GONE);
                    textInfoTotal.setVisibility(View.GONE);
                    totalPurchase.setVisibility(View.GONE);
                    infoEmpty.setVisibility(View.VISIBLE);
                } else {
                    textInfo.setVisibility(View.VISIBLE);
                    mPaymentBtn.setVisibility(View.VISIBLE);
                    mCancel.setVisibility(View.VISIBLE);
                    textInfoTotal.setVisibility(View.VISIBLE);
                    infoAddress.setVisibility(View.VISIBLE);
                    totalPurchase.setVisibility(View.VISIBLE);
                    infoEmpty.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Anda yakin ?")
                        .setMessage("Data Cart akan dihapus")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Deletes the whole purchase/<uid> node; the cart listener then
                                // fires with no data and switches to the empty state.
                                mDatabaseRef.removeValue();
                                Toast.makeText(getActivity(), "Cart dihapus", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }})
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }})
                        .show();
            }
        });
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Cart");
    }

    @Override
    public void onDestroyView() {
        // Both listeners are removed here so they stop updating the view after it is gone;
        // addressDb is already set because findAddress runs in onCreateView.
        mDatabaseRef.removeEventListener(cartListener);
        addressDb.removeEventListener(addressListener);
        super.onDestroyView();
    }

    /**
     * Starts the transaction write, then sets status to false on every cart item and, once that
     * write completes, moves the item under the payment node. Items keep their own key, so
     * purchase/<uid>/k ends up at payment/<uid>/<paymentKey>/k.
     */
    private void gotoPayment(){
        purchasedb = FirebaseDatabase.getInstance().getReference().child("purchase" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        paymentdb = FirebaseDatabase.getInstance().getReference().child("payment" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(paymentKey);
        setTransaction();

        purchasedb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (final DataSnapshot ds : dataSnapshot.getChildren()){
                    // Waiting for the status write before the move means the copied record already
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

    private void setTransaction(){
        DatabaseReference deliverydb = FirebaseDatabase.getInstance().getReference().child("defaultvalue").child("delivery");
        // Reads the shared delivery fee once, so the transaction keeps the fee and tCode it was
        // written with.
        deliverydb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int delivery = dataSnapshot.getValue(Integer.class);

                Random rand = new Random();
                // nextInt(399) returns 0 to 398, so tCode ranges from 100 to 498.
                int  tCode = rand.nextInt(399) + 100;

                DatabaseReference transactiondb = FirebaseDatabase.getInstance().getReference().child("transaction" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(paymentKey);
                // Each field is a separate write under transaction/<uid>/<paymentKey>; itemKey
                // repeats the key so the record names its own payment node.
                transactiondb.child("itemKey").setValue(paymentKey);
                transactiondb.child("tCode").setValue(tCode);
                transactiondb.child("delivery").setValue(delivery);
                // Status and the later time fields start out as empty strings.
                transactiondb.child("status").setValue("");
                transactiondb.child("address").setValue(String.valueOf(addressInfo.getText()));
                // ServerValue.TIMESTAMP is replaced on write by the server's epoch milliseconds,
                // so timeStamp and transactionID hold server time rather than device time.
                transactiondb.child("timeStamp").setValue(ServerValue.TIMESTAMP);
                transactiondb.child("timeProcess").setValue("");
                transactiondb.child("timeDelivery").setValue("");
                transactiondb.child("timeDelivered").setValue("");
                transactiondb.child("timeFinish").setValue("");
                transactiondb.child("transactionID").setValue(ServerValue.TIMESTAMP);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Copies the value at fromPath to toPath with one read and one write, then deletes the source.
     * The read is a single-value event, so the move runs once.
     */
    private void moveRecord(final DatabaseReference fromPath, final DatabaseReference toPath) {
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // setValue replaces whatever is already stored at toPath.
                toPath.setValue(dataSnapshot.getValue())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Only drop the source once the copy was written
                                if (task.isSuccessful()) {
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
     * Deletes the whole prints/<uid> node in one write.
     */
    private void removePrint(){
        DatabaseReference removePrn = FirebaseDatabase.getInstance().getReference();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference delete_ref = removePrn.child("prints").child(uid);
        delete_ref.removeValue();
    }

    /**
     * Passes paymentKey so the next screen receives the same key used for the payment and
     * transaction nodes.
     */
    private void SendtoPayment(){
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra("paymentKey", paymentKey);
        startActivity(intent);
    }

    /**
     * Fills the address field from profiles/<uid>/address. It fills the field again whenever the
     * profile changes while the view lives, which replaces anything typed in the meantime.
     */
    private void findAddress(){
        addressDb = FirebaseDatabase.getInstance().getReference().child("profiles" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        addressListener = addressDb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A profile without an address gives null, which setText shows as an empty field.
                addressInformation = dataSnapshot.child("address").getValue(String.class);
                addressInfo.setText(addressInformation);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
