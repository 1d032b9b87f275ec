/*
 * Shows the signed-in user's own albums in a vertical list and the albums they follow in a
 * horizontal strip, and lets them add an album through a name dialog. onCreateView attaches two
 * persistent Realtime Database listeners, on follows/<uid> and albums/<uid>. Each listener refills
 * its list, builds a new adapter on every change and hides the shared progress bar. The add button
 * stores the typed name in m_Text, and addNewAlbum reads that field, looks in albums/<uid> for the
 * same album_name and writes a new record if none matches. onDestroyView detaches both listeners
 * through the references and listener objects saved in the fields.
 */
package com.belvaro.zaap.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.MainActivity;
import com.belvaro.zaap.R;
import com.belvaro.zaap.util.Album;
import com.belvaro.zaap.util.AlbumAdapter;
import com.belvaro.zaap.util.AlbumhrzAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment {

    /**
     * Backing lists for the two recycler views; each is cleared and refilled in place on every
     * snapshot rather than replaced.
     */
    private List<Album> albumListhrz;
    private List<Album> albumList;
    private AlbumhrzAdapter adapterhrz;
    private AlbumAdapter adapter;
    /**
     * Last name entered in the add dialog, lowercased and trimmed; addNewAlbum reads it from here,
     * so the dialog's positive button must set it before the call.
     */
    private String m_Text = "";

    private ProgressBar mProgressBar;

    private DatabaseReference emailDatabaseref;

    private int num;

    private DatabaseReference mCount;

    /**
     * Points at albums/<uid>; the album listener is removed through this field in onDestroyView,
     * and addNewAlbum reassigns it to the same path.
     */
    private DatabaseReference mDatabaseRef;
    private DatabaseReference mDatabasehrzRef;
    /**
     * Kept so onDestroyView can detach exactly the listener objects that were added here.
     */
    private ValueEventListener mAlbumListener, mFollowsListener;

    DatabaseReference dbAlbum;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);

        mProgressBar = view.findViewById(R.id.progressBar);
        // Casts the host to MainActivity; getMyData supplies the storage figure, so a value of
        // "12" is shown as "Storage : 12 MB".
        MainActivity activity = (MainActivity) getActivity();
        String storageSize = activity.getMyData();
        TextView storage = view.findViewById(R.id.size);
        storage.setText("Storage : "+storageSize+" MB");
        // Stays visible until the first of the two database listeners delivers data; whichever one
        // answers first hides it.
        showProgressBar();



        ImageView addAlbum = view.findViewById(R.id.addAlbum);
        addAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Nama Album Baru :");


                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                // The 20-character cap applies to the raw input, before the positive button
                // lowercases and trims it, so the stored name can end up shorter than 20.
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
                builder.setView(input);


                builder.setPositiveButton("Tambah", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Normalising here makes names added through this dialog compare
                        // case-insensitively: "Beach Trip " and "beach trip" both become "beach
                        // trip" before the duplicate query.
                        m_Text = input.getText().toString().toLowerCase().trim();
                        addNewAlbum();
                    }
                });
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        final RecyclerView mRecylerViewhrz = view.findViewById(R.id.recycler_viewhrz);
        mRecylerViewhrz.setHasFixedSize(true);
        mRecylerViewhrz.setItemViewCacheSize(20);
        mRecylerViewhrz.setDrawingCacheEnabled(true);
        mRecylerViewhrz.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecylerViewhrz.setLayoutManager(horizontalLayoutManagaer);




        albumListhrz = new ArrayList<>();

        // Reads the current user's uid, so a user must be signed in when the view is created.
        mDatabasehrzRef = FirebaseDatabase.getInstance().getReference().child("follows" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Persistent listener until onDestroyView. It runs once with the current follows data and
        // again on every change, building a new adapter each time.
        mFollowsListener = mDatabasehrzRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the follows node does not exist the strip is hidden, and the list and
                // adapter are left as they were.
                if (!dataSnapshot.exists()){
                    mRecylerViewhrz.setVisibility(View.GONE);
                } else {
                    mRecylerViewhrz.setVisibility(View.VISIBLE);
                    albumListhrz.clear();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Album album = postSnapshot.getValue(Album.class);
                        albumListhrz.add(album);

                    }
                    // A fresh adapter is built on each snapshot, so every row of the strip is
                    // bound again after any change to the follows node.
                    adapterhrz = new AlbumhrzAdapter(getActivity(), albumListhrz);
                    mRecylerViewhrz.setAdapter(adapterhrz);
                }
                hideProgressBar();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });



        final RecyclerView mRecylerView = view.findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);

        // The vertical list uses low drawing-cache quality, unlike the high quality set on the
        // horizontal strip.
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        mRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Shown in place of the list when albums/<uid> does not exist.
        final TextView textEmptyvert = view.findViewById(R.id.recycler_emptyvrt);



        albumList = new ArrayList<>();

        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("albums" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        mAlbumListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()){
                    textEmptyvert.setVisibility(View.VISIBLE);
                    mRecylerView.setVisibility(View.GONE);
                } else {
                    textEmptyvert.setVisibility(View.GONE);
                    mRecylerView.setVisibility(View.VISIBLE);
                    // Children are added in key order, the default for an unordered read; the keys
                    // come from push(), which sorts by creation time, so albums appear oldest
                    // first.
                    albumList.clear();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Album album = postSnapshot.getValue(Album.class);
                        albumList.add(album);
                    }
                    adapter = new AlbumAdapter(getActivity(), albumList);
                    mRecylerView.setAdapter(adapter);
                }

                hideProgressBar();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops the persistent listeners from updating views of a destroyed layout;
        // the fields must still hold the objects added in onCreateView.
        mDatabasehrzRef.removeEventListener(mFollowsListener);
        mDatabaseRef.removeEventListener(mAlbumListener);
        // Recycles the rows, which removes their cover listeners.
        ((RecyclerView) getView().findViewById(R.id.recycler_viewhrz)).setAdapter(null);
        ((RecyclerView) getView().findViewById(R.id.recycler_view)).setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Album");
    }

    /**
     * Exact comparison with the empty string; callers pass m_Text after trimming, so a name made
     * only of spaces counts as empty.
     */
    private boolean isEmpty(String string) {
        return string.equals("");
    }

    private void showProgressBar(){
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The visibility check means that repeated calls from both listeners change the bar only once.
     */
    private void hideProgressBar(){
        if(mProgressBar.getVisibility() == View.VISIBLE){
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initProgressBar(){
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The uniqueness check is a single read of albums/<uid> filtered on album_name equal to
     * m_Text. The new album is written only when that read finds nothing; otherwise a toast is
     * shown.
     */
    private void addNewAlbum(){
        if(!isEmpty(m_Text)){
            mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("albums" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            mDatabaseRef.orderByChild("album_name").equalTo(m_Text).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()){
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        /**create timestamp**/
                        Long mtimeStamp = System.currentTimeMillis ();

                        // The key is generated on the client by a push on the root and names the
                        // new child; the same key is stored again as tag_user.
                        String shareKey = FirebaseDatabase.getInstance().getReference().push().getKey();
                        // Each field is a separate write, so the persistent album listener can
                        // fire with a partly written album before the remaining fields arrive.
                        mDatabaseRef.child(shareKey).child("album_name").setValue(m_Text);

                        String email = user.getEmail();
                        String shareUid = user.getUid();


                        mDatabaseRef.child(shareKey).child("owner").setValue(email);
                        mDatabaseRef.child(shareKey).child("tag_user").setValue(shareKey);
                        mDatabaseRef.child(shareKey).child("timeStamp").setValue(mtimeStamp);
                        // New albums start with share set to "private" and an empty pin.
                        mDatabaseRef.child(shareKey).child("share").setValue("private");
                        mDatabaseRef.child(shareKey).child("pin").setValue("");
                        mDatabaseRef.child(shareKey).child("uid").setValue(shareUid);


                    } else{
                        //duplicate
                        Toast.makeText(getActivity(), "Cannot Duplicate Album Name", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else{
            // Reached when the trimmed name is empty.
            Toast.makeText(getActivity(), "Nama tidak boleh kosoong", Toast.LENGTH_LONG).show();
        }
    }
}
