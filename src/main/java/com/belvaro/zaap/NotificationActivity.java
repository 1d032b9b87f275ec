/*
 * Lists every child of the public_notif node, each with its key, and rebuilds the list on every
 * database change. A listener registered in onCreate clears and refills both mNotif and the static
 * keyArray from the full snapshot, then sets a fresh NotificationAdapter. The listener is removed
 * in onDestroy. The back icon and the back key both finish the activity, and the event icon opens
 * EventsActivity.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.NotificationAdapter;
import com.belvaro.zaap.util.PublicNotif;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {
    private Context mContext = this;
    /**
     * Never assigned; onCreate works through the local mRecylerView instead.
     */
    private RecyclerView mRecyclerView;

    private NotificationAdapter mAdapter;
    private List<PublicNotif> mNotif;

    private DatabaseReference mDatabaseRef;
    private ValueEventListener mNotifListener;

    /**
     * Static, so its contents outlive this activity; rebuilt with mNotif on every update.
     */
    public static final List<String> keyArray = new ArrayList<>();


    // Force onBackpressed to finishActivity
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        ImageView backHome = findViewById(R.id.backhome);
        final RecyclerView mRecylerView = findViewById(R.id.notif_list);

        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView event = findViewById(R.id.event);

        event.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intentevent = new Intent(NotificationActivity.this, EventsActivity.class);
                startActivity(intentevent);
            }
        });


        mNotif = new ArrayList<>();

        // Reads the whole node with no ordering or limit, so children arrive sorted by key.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("public_notif");
        // Kept until onDestroy, so a closed screen no longer rebuilds its list.
        mDatabaseRef.addValueEventListener(mNotifListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both lists are cleared and filled together so their indexes stay aligned; for
                // example, 4 children give 4 keys and 4 items at matching positions.
                mNotif.clear();
                keyArray.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    PublicNotif notify = postSnapshot.getValue(PublicNotif.class);
                    String keyValue = postSnapshot.getKey();

                    keyArray.add(keyValue);

                    mNotif.add(notify);
                }

                mAdapter = new NotificationAdapter(mContext, mNotif);

                mRecylerView.setAdapter(mAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shows the database error, for example a denied read; the list keeps whatever it
                // last displayed.
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // These settings come after the listener is registered, which works because the first
        // snapshot arrives only after onCreate returns.
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        // Combined with setStackFromEnd, this puts item 0 at the bottom and fills from the top, so
        // the last child of public_notif is shown first.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        mRecylerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the same listener object that was given to addValueEventListener, which
        // removeEventListener needs in order to match it.
        mDatabaseRef.removeEventListener(mNotifListener);
    }
}
