/*
 * Shows every child of the events node as a vertical list. One listener on that node refills the
 * list and installs a new adapter whenever anything under it changes. If the read is cancelled, it
 * shows the database error as a toast instead. The listener is removed in onDestroy, and back,
 * from the system button or the back icon, just finishes the activity.
 */
package com.belvaro.zaap;

import android.content.Context;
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
import com.belvaro.zaap.util.Events;
import com.belvaro.zaap.util.EventsAdapter;

import java.util.ArrayList;
import java.util.List;

public class EventsActivity extends AppCompatActivity {

    /**
     * mDatabaseRef points at events and is also the reference the listener is removed from in
     * onDestroy.
     */
    private DatabaseReference mDatabaseRef,mDatabasecount;
    private ValueEventListener mEventsListener;
    private RecyclerView mRecyclerView;
    private EventsAdapter mAdapter;
    private List<Events> mEvents;
    private Context mContext = this;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        ImageView backHome = findViewById(R.id.backhome);

        backHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView mRecylerView = findViewById(R.id.recycler_view);

        // Fixed size and a cache of 20 off-screen rows, with each row cached as a high-quality
        // drawing.
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLayoutManager);

        mEvents = new ArrayList<>();
        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("events");
        // Stays registered until onDestroy, and each change delivers the whole events node.
        mEventsListener = mDatabaseRef.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The snapshot carries the whole node, so clearing before refilling keeps
                        // the list from doubling on each change.
                        mEvents.clear();

                        // With no ordering on the reference, children arrive in key order, so
                        // events are listed by their keys.
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            Events events = postSnapshot.getValue(Events.class);
                            mEvents.add(events);
                        }

                        // A new adapter per update rebinds every row.
                        mAdapter = new EventsAdapter(mContext, mEvents);
                        mRecylerView.setAdapter(mAdapter);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read, for example when permission is denied, the error
                        // message shows briefly and the last list stays on screen.
                        Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so that no further snapshot reaches the finished
        // activity.
        mDatabaseRef.removeEventListener(mEventsListener);
        super.onDestroy();
    }
}
