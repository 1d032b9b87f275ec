/*
 * Shows every entry under purchase_items as an ItemPrints row in a vertical list, rebuilt on each
 * database change. Swipe handling comes from a SwipeController attached through ItemTouchHelper.
 * The value listener is kept so that onDestroy can detach it.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.ItemPrints;
import com.belvaro.zaap.util.ProjectTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class PickProjectActivity extends AppCompatActivity {

    private TextView emptyOrder;
    private RecyclerView mRecyclerView;
    private DatabaseReference mDatabaseRef;

    private ProjectTypeAdapter mAdapter;

    private Context mContext = this;

    private List<ItemPrints> mItems;
    /**
     * The returned listener is stored so that removeEventListener in onDestroy targets the same
     * instance that was registered.
     */
    private ValueEventListener mListener;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener so that database changes stop rebuilding the adapter after the
        // activity is destroyed.
        mDatabaseRef.removeEventListener(mListener);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_project);

        ImageView backHome = findViewById(R.id.backhome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyOrder = findViewById(R.id.empty_order);




        final RecyclerView mRecylerView = findViewById(R.id.recycler_view);
        mItems = new ArrayList<>();

        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("purchase_items");


        // Registering before the layout manager is set still works, because Firebase delivers
        // callbacks later on the main thread.
        mListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mItems.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    ItemPrints item = postSnapshot.getValue(ItemPrints.class);
                    mItems.add(item);
                }
                // A new adapter wraps the refilled list on every change. An empty purchase_items
                // node therefore yields an empty list.
                mAdapter = new ProjectTypeAdapter(mContext, mItems);
                mRecylerView.setAdapter(mAdapter);

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLayoutManager);

        // SwipeController serves as the ItemTouchHelper callback that handles touch gestures on
        // this RecyclerView.
        SwipeController swipeController = new SwipeController();
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(mRecylerView);


    }


}
