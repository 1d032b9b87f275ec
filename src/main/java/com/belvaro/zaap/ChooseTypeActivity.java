/*
 * Shows the entries stored under media_size/<type> as a vertical list of swipeable cards, with
 * type taken from the "type" intent extra. A listener on that node refills the list and installs a
 * new adapter on every change. onDestroy removes that listener, finding the node again through the
 * same extra. An ItemTouchHelper driven by SwipeController handles the swipe gestures.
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
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.ItemType;
import com.belvaro.zaap.util.ItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseTypeActivity extends AppCompatActivity {

    /**
     * Points at media_size; the listener itself lives on a child of it chosen by the intent extra.
     */
    private DatabaseReference mDatabaseRef;
    private RecyclerView mRecyclerView;
    private ItemTypeAdapter mAdapter;
    private List<ItemType> mType;
    private Context mContext = this;
    /**
     * Held so onDestroy can detach the exact listener added in onCreate.
     */
    private ValueEventListener mListener;

    @Override
    public void onBackPressed() {
        // Back finishes the activity, the same as the back icon.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Rebuilds the child path from the same intent extra to reach the node the listener was
        // added to, so the extra must be the same value read in onCreate. The listener is detached
        // before super.onDestroy runs.
        mDatabaseRef.child(getIntent().getStringExtra("type")).removeEventListener(mListener);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_type);

        // Selects which child of media_size is listed; onDestroy reads the same extra again.
        String type = getIntent().getStringExtra("type");

        ImageView backHome = findViewById(R.id.backhome);

        backHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView mRecylerView = findViewById(R.id.recycler_view);



        mType = new ArrayList<>();
        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("media_size");
        // Stays registered until the activity is destroyed; any change under this node reloads the
        // whole list.
        mListener = mDatabaseRef.child(type).addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Emptied first because each snapshot carries the whole node; without the
                        // clear, every update would duplicate the list.
                        mType.clear();

                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            ItemType itemType = postSnapshot.getValue(ItemType.class);
                            mType.add(itemType);
                        }

                        // A new adapter is set on each update instead of notifying the old one.
                        mAdapter = new ItemTypeAdapter(mContext, mType);
                        mRecylerView.setAdapter(mAdapter);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read shows the database's error message as a short toast,
                        // and the list keeps its previous contents.
                        Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLayoutManager);

        // Card swiping
        SwipeController swipeController = new SwipeController();
        // SwipeController is the ItemTouchHelper callback; attaching the helper makes it watch
        // touch events on this list.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(mRecylerView);

    }
}
