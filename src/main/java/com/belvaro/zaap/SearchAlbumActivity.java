/*
 * Lets the user find shared albums by a name prefix and lists the matching tag entries. The search
 * button and the keyboard's search action both copy the field's text into searchText and then call
 * performsearch. performsearch attaches a live Firebase listener on tags, ordered by album_name,
 * and each callback rebuilds albumTags and sets a fresh TagsAdapter on the reversed list. At most
 * one search listener is held at a time, in searchQuery and searchListener, and onDestroy detaches
 * it.
 */
package com.belvaro.zaap;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.belvaro.zaap.util.Tags;
import com.belvaro.zaap.util.TagsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen that lists Tags entries whose album name starts with the text typed in the search
 * field.
 */
public class SearchAlbumActivity extends AppCompatActivity {

    private RecyclerView mRecylerView;
    private TagsAdapter adapter;
    private ProgressBar mProgressBar;
    private List<Tags> albumTags;
    private DatabaseReference mDatabaseRef;
    private DatabaseReference ref;
    private String tagUid;
    EditText mSearchField;
    private String m_Text ="";
    private String m_Text2 ="";
    private RecyclerView recyclerView;
    private String searchText;
    /**
     * searchQuery and searchListener are set together in performsearch, so the same pair can later
     * be passed to removeEventListener.
     */
    private Query searchQuery;
    private ValueEventListener searchListener;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchalbum);

        ImageView backHome = findViewById(R.id.backhome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Keeps the soft keyboard closed when the screen opens; it appears only once the user taps
        // the search field.
        hideSoftKeyboard();

        mRecylerView = findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // With reverse layout and stack-from-end, adapter position 0 sits at the bottom, so the
        // last entry of albumTags is drawn at the top.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        mRecylerView.setLayoutManager(mLayoutManager);

        albumTags = new ArrayList<>();



        mSearchField = findViewById(R.id.editTextSearch);
        ImageButton mSearchBtn  = findViewById(R.id.searchButton);


        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, so any other IME action keeps its
                // default handling.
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
                // textSearchgrab must run first because performsearch builds its query from the
                // searchText field, not from the EditText itself.
                textSearchgrab();
                performsearch();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // searchQuery stays null until the first search, so leaving without searching has nothing
        // to detach.
        if (searchQuery != null) searchQuery.removeEventListener(searchListener);
    }

    private void hideSoftKeyboard(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void textSearchgrab(){
        searchText = mSearchField.getText().toString();
    }

    private void performsearch() {
        // prefix search on shared album names
        Query query = FirebaseDatabase.getInstance().getReference().child("tags/").orderByChild("album_name").startAt(searchText).endAt(searchText+"\uF8ff");
        // The previous search's listener is removed, so only the latest search fills the list.
        if (searchQuery != null) searchQuery.removeEventListener(searchListener);
        searchQuery = query;
        // addValueEventListener returns the listener it was given, which is stored so the next
        // search or onDestroy can detach it; it fires once with the current data and again on
        // every change under the query.
        searchListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists())
                {
                    // Clearing before refilling keeps repeated callbacks from piling up duplicate
                    // entries.
                    albumTags.clear();
                    for(DataSnapshot postSnapshot : dataSnapshot.getChildren())
                    {
                        Tags tagsDetail = postSnapshot.getValue(Tags.class);
                        albumTags.add(tagsDetail);
                    }

                    adapter = new TagsAdapter(SearchAlbumActivity.this, albumTags);
                    mRecylerView.setAdapter(adapter);
                }
                else
                {

                    // When nothing matches, albumTags is left untouched, so the previous results
                    // stay on screen under the toast.
                    Toast.makeText(SearchAlbumActivity.this, "Sorry, No Album Shared by That Name", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read only shows the error message; the list keeps its current contents.
                Toast.makeText(SearchAlbumActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Uses the same fill logic as performsearch, but over every child of tags with no ordering or
     * range, and its listener is not stored in any field.
     */
    private void init(){

        Query query = FirebaseDatabase.getInstance().getReference().child("tags/");
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists())
                {
                    albumTags.clear();
                    for(DataSnapshot postSnapshot : dataSnapshot.getChildren())
                    {
                        Tags tagsDetail = postSnapshot.getValue(Tags.class);
                        albumTags.add(tagsDetail);
                    }

                    adapter = new TagsAdapter(SearchAlbumActivity.this, albumTags);
                    mRecylerView.setAdapter(adapter);
                }
                else
                {

                    Toast.makeText(SearchAlbumActivity.this, "Sorry, No Album Shared", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(SearchAlbumActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }

}
