/*
 * Builds the home tab from five buttons that each open a screen and a list fed by a live listener
 * on feeds/ ordered by timeStamp. Every change to feeds/ rebuilds the whole list from the snapshot
 * and sets a fresh adapter over it. The query and listener are kept in fields so that
 * onDestroyView detaches the same pair it attached.
 */
package com.belvaro.zaap.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.AboutActivity;
import com.belvaro.zaap.NotificationActivity;
import com.belvaro.zaap.PurchaseActivity;
import com.belvaro.zaap.R;
import com.belvaro.zaap.SearchAccountActivity;
import com.belvaro.zaap.SearchAlbumActivity;
import com.belvaro.zaap.util.Feeds;
import com.belvaro.zaap.util.FeedsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab: the public feed of feeds/, newest first, and the ways to the search, notification,
 * print list and about screens.
 */
public class FeedFragment extends Fragment {

    /**
     * Reused across updates: it is cleared and refilled on each snapshot, then handed to a new
     * adapter.
     */
    private List<Feeds> mFeeds;
    private FeedsAdapter mAdapter;
    /**
     * Kept with its listener so onDestroyView removes exactly the registration made in
     * onCreateView; otherwise the listener would keep firing into a view that is gone.
     */
    private Query feedsRef;
    private ValueEventListener feedsListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        // Captured once as final so the listener can still build adapters with it after
        // onCreateView returns.
        final Context context = getActivity();

        openOnClick(view, R.id.feed_search_album, SearchAlbumActivity.class);
        openOnClick(view, R.id.feed_search_account, SearchAccountActivity.class);
        openOnClick(view, R.id.feed_notification, NotificationActivity.class);
        openOnClick(view, R.id.feed_purchase, PurchaseActivity.class);
        openOnClick(view, R.id.feed_about, AboutActivity.class);

        final RecyclerView mRecylerView = view.findViewById(R.id.recycler_view);
        mRecylerView.setLayoutManager(new LinearLayoutManager(context));

        mFeeds = new ArrayList<>();
        // Children come in timeStamp order; each is put first, so the newest is on top. Removed
        // with the view in onDestroyView.
        feedsRef = FirebaseDatabase.getInstance().getReference().child("feeds").orderByChild("timeStamp");
        feedsListener = feedsRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Clearing first keeps the list equal to the latest snapshot; without it
                        // every update would append the whole feed again.
                        mFeeds.clear();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Feeds feed = postSnapshot.getValue(Feeds.class);
                            // The child's key is not among its values, so it is copied onto the
                            // object here.
                            feed.setKey(postSnapshot.getKey());
                            mFeeds.add(0, feed);
                        }
                        // A new adapter over the same list is set on every change, rather than the
                        // old one being notified.
                        mAdapter = new FeedsAdapter(context, mFeeds);
                        mRecylerView.setAdapter(mAdapter);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        feedsRef.removeEventListener(feedsListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Beranda");
    }

    /**
     * Wires the view with this id to start the given activity; the activity is looked up through
     * getActivity() at click time.
     */
    private void openOnClick(View view, int id, final Class<?> screen) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }
}
