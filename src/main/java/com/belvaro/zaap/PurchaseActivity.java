/*
 * Lists the signed-in user's prints from prints/<uid> in a vertical RecyclerView through
 * ImagePrintAdapter. onCreate registers a value listener that, on each change, shows or hides the
 * empty notice and rebuilds the list and adapter. onDestroy removes that same listener. The cart
 * icon opens PurchaseListActivity, and both the back icon and the back key close the screen.
 */
package com.belvaro.zaap;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.belvaro.zaap.util.Prints;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends AppCompatActivity {
    Dialog myDialog;

    private Context mContext = this;

    private RecyclerView mRecyclerView;

    private TextView emptyOrder;
    private ImagePrintAdapter mAdapter;
    private DatabaseReference mDatabaseRef, mDatabasecount;
    /**
     * Cleared and refilled on every change, then handed to a new adapter.
     */
    private List<Prints> mPrints;
    /**
     * Kept so onDestroy can detach the same listener that onCreate added.
     */
    private ValueEventListener eventListener;

    @Override
    public void onBackPressed() {
        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);

        ImageView cartList = findViewById(R.id.cartlist_menu);
        cartList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, PurchaseListActivity.class);
                mContext.startActivity(intent);
            }
        });

        ImageView backHome = findViewById(R.id.backhome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyOrder = findViewById(R.id.empty_order);

        myDialog = new Dialog(this);

        final RecyclerView mRecylerView = findViewById(R.id.recycler_view);

        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLayoutManager);

        mPrints = new ArrayList<>();

        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("prints/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {//count child
                // The empty notice shows only when nothing exists under prints/<uid>; any data
                // hides it.
                if (!dataSnapshot.exists()) {
                    emptyOrder.setVisibility(View.VISIBLE);
                } else {
                    emptyOrder.setVisibility(View.GONE);
                }

                mPrints.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                    // The Firebase data mapper maps each child onto Prints.
                    Prints prints = postSnapshot.getValue(Prints.class);
                    mPrints.add(prints);
                }

                // A new adapter replaces the old one on each change.
                mAdapter = new ImagePrintAdapter(mContext, mPrints);
                mRecylerView.setAdapter(mAdapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shows the database error message when the listener is cancelled.
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // The listener fires once with the current data and again on every change under
        // prints/<uid>, until onDestroy removes it.
        mDatabaseRef.addValueEventListener(eventListener);
     }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches after super.onDestroy. Once the listener is removed, changes under prints/<uid>
        // no longer reach the destroyed screen.
        mDatabaseRef.removeEventListener(eventListener);
    }
}
