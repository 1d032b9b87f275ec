/*
 * Keeps a list of Transaction objects in step with the user's transaction node. onCreate sets up
 * the reused layout and its empty message, then attaches one value listener. On each change the
 * listener toggles the empty message, refills the shared list and sets a new TransactionAdapter.
 * onDestroy detaches that same listener, and the back image simply closes the screen.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.Transaction;
import com.belvaro.zaap.util.TransactionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's transactions from transaction/<uid>. A row opens PaymentActivity and
 * can confirm the payment (see TransactionAdapter).
 */
public class TransactionActivity extends AppCompatActivity {

    private TextView emptyOrder;
    private DatabaseReference mDatabaseRef;
    private TransactionAdapter mAdapter;
    private Context mContext = this;
    private List<Transaction> mTrans;
    private ValueEventListener transListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the pick-project layout, so the empty_order text is overwritten below for this
        // screen.
        setContentView(R.layout.activity_pick_project);

        ImageView backHome = findViewById(R.id.backhome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyOrder = findViewById(R.id.empty_order);
        emptyOrder.setText("Belum ada transaksi");

        final RecyclerView mRecylerView = findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(mContext));

        mTrans = new ArrayList<>();

        mDatabaseRef = FirebaseDatabase.getInstance().getReference("transaction")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        // Kept until onDestroy, so a closed screen no longer rebuilds its list.
        transListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // exists() is false when the node is missing or empty, so the empty message shows
                // only in that case.
                emptyOrder.setVisibility(dataSnapshot.exists() ? View.GONE : View.VISIBLE);

                mTrans.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Each child is read into a Transaction by matching field names, and the list
                    // follows the node's key order.
                    Transaction trans = postSnapshot.getValue(Transaction.class);
                    mTrans.add(trans);
                }
                // A fresh adapter over the same list is set on each change.
                mAdapter = new TransactionAdapter(mContext, mTrans);
                mRecylerView.setAdapter(mAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the exact reference and listener from onCreate, so only that subscription stops.
        mDatabaseRef.removeEventListener(transListener);
    }
}
