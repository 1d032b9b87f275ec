/*
 * Builds the projects tab for the signed-in user: a button to PickProjectActivity and a list fed
 * by a live listener on project/<uid>. Each change refills the list from the snapshot's children,
 * sets a new adapter over it, and shows the empty text when the node does not exist. The reference
 * and listener are kept so that onDestroyView removes the same registration.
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
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.PickProjectActivity;
import com.belvaro.zaap.ProjectItemAdapter;
import com.belvaro.zaap.R;
import com.belvaro.zaap.util.Projects;

import java.util.ArrayList;
import java.util.List;

/**
 * Projects tab: the signed-in user's projects from project/<uid>, and a button that starts a new
 * one through PickProjectActivity.
 */
public class ProjectFragment extends Fragment {

    private List<Projects> mProjects;
    private ProjectItemAdapter mAdapter;
    private DatabaseReference projectRef;
    private ValueEventListener projectListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project, container, false);
        final Context context = getActivity();

        view.findViewById(R.id.new_project).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PickProjectActivity.class));
            }
        });

        // Shown only while project/<uid> holds no data at all; a single project hides it.
        final TextView emptyOrder = view.findViewById(R.id.empty_order);
        final RecyclerView mRecylerView = view.findViewById(R.id.recycler_view);
        mRecylerView.setLayoutManager(new LinearLayoutManager(context));

        mProjects = new ArrayList<>();
        // Removed with the view in onDestroyView.
        projectRef = FirebaseDatabase.getInstance().getReference().child("project")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        projectListener = projectRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // exists() is false when the user has no projects node, which shows the
                        // empty text; otherwise the text is hidden before the rows are rebuilt.
                        emptyOrder.setVisibility(dataSnapshot.exists() ? View.GONE : View.VISIBLE);
                        mProjects.clear();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            // Children are added in the order the snapshot gives them, with no
                            // reversal, unlike the feed tab.
                            mProjects.add(postSnapshot.getValue(Projects.class));
                        }
                        mAdapter = new ProjectItemAdapter(context, mProjects);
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
        projectRef.removeEventListener(projectListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Project");
    }
}
