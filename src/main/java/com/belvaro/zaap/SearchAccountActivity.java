/*
 * Searches profiles/ for usernames starting with the typed text and lists the matching accounts.
 * Pressing the search key or the search button first copies the field's text into searchText, then
 * runs a prefix query. The query's listener stays attached, so results keep updating. Starting
 * another search detaches the previous listener, and onDestroy detaches the last one.
 */
package com.belvaro.zaap;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.ProfileAccAdapter;
import com.belvaro.zaap.util.ProfilesAcc;

import java.util.ArrayList;
import java.util.List;

public class SearchAccountActivity extends AppCompatActivity {

    private RecyclerView mRecylerView;

    private DatabaseReference mDatabaseRef;
    private DatabaseReference ref;
    private List<ProfilesAcc> profileAccount;
    private ProfileAccAdapter adapter;
    private String tagUid;

    private String m_Text = "";
    private String m_Text2 = "";

    EditText mSearchField;
    /**
     * Snapshot of the field taken by textSearchgrab. performsearch reads this, not the field, so
     * the two must run in that order.
     */
    private String searchText;
    private ProgressBar mProgressBar;
    private RecyclerView recyclerView;
    /**
     * Current query and its listener, kept together so the pair can be detached on the next search
     * or in onDestroy.
     */
    private Query mSearchQuery;
    private ValueEventListener mSearchListener;

    @SuppressWarnings("rawtypes")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchalbum);

        ImageView backHome =  findViewById(R.id.backhome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Keeps the soft keyboard from opening automatically when the screen appears.
        hideSoftKeyboard();

        mRecylerView = findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecylerView.setLayoutManager(mLayoutManager);
        profileAccount = new ArrayList<>();

        mSearchField = findViewById(R.id.editTextSearch);
        ImageButton mSearchBtn = findViewById(R.id.searchButton);

        // Returning true only for the search action consumes that key; other actions fall through
        // to the default handling.
        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    textSearchgrab();
                    performsearch();
                    handled = true;
                }
                return handled;
            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                textSearchgrab();
                performsearch();

            }
        });
    }

    private void hideSoftKeyboard() {
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN hides the keyboard whenever this window gains focus, not
        // just on first display.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void textSearchgrab() {

        searchText = mSearchField.getText().toString();

    }

    private void performsearch() {

        // Empty or unset text does nothing, leaving the previous results on screen.
        if (!TextUtils.isEmpty(searchText)) {

            // Detaching the old listener first stops an earlier search from overwriting the new
            // results when its data changes.
            if (mSearchQuery != null) mSearchQuery.removeEventListener(mSearchListener);
            mSearchQuery = FirebaseDatabase.getInstance().getReference().child("profiles/")
                    .orderByChild("username")
                    .startAt(searchText)
                    .endAt(searchText+"\uf8ff");

            // The listener stays attached after results arrive, until the next search or
            // onDestroy, so later changes to matching profiles refresh the list.
            mSearchQuery.addValueEventListener(mSearchListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // No match shows a toast but does not clear profileAccount, so the previous
                    // results stay listed.
                    if(dataSnapshot.exists()) {

                        // Cleared because each event carries the full result set.
                        profileAccount.clear();

                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                ProfilesAcc accDetail = postSnapshot.getValue(ProfilesAcc.class);
                                profileAccount.add(accDetail);

                            }

                            // A new adapter is built for each event over the same list.
                            adapter = new ProfileAccAdapter(SearchAccountActivity.this, profileAccount);
                            mRecylerView.setAdapter(adapter);

                    }
                    else{
                        Toast.makeText(SearchAccountActivity.this, "Sorry, No Account  by That Name", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(SearchAccountActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener of the last search; earlier ones were already removed in
        // performsearch.
        if (mSearchQuery != null) mSearchQuery.removeEventListener(mSearchListener);
    }

    private void init() {

        Query mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("profiles/").orderByChild("username");
        mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()) {

                    profileAccount.clear();

                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                        ProfilesAcc acc = postSnapshot.getValue(ProfilesAcc.class);

                        profileAccount.add(acc);

                    }

                    adapter = new ProfileAccAdapter(SearchAccountActivity.this, profileAccount);
                   mRecylerView.setAdapter(adapter);

                }
                else{
                    Toast.makeText(SearchAccountActivity.this, "Sorry,  Account not exist", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(SearchAccountActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


}
