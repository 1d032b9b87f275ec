/*
 * Shows the items of one project from project/<uid>/<projectId> in a two-column grid, and on
 * checkout sends them to the user's purchase list. onCreate takes the project id and name from the
 * launching intent and builds the project reference. It registers a live listener on the items
 * child that rebuilds the list and adapter on each change, and onDestroy removes that same
 * listener. Checkout chains one-time reads: it checks that items exist, asks for confirmation,
 * then calls moveRecord for each item key and opens MainActivity. moveRecord copies one item into
 * purchase/<uid>, then fills in its project name, price and subtotal from the project node.
 */
package com.belvaro.zaap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.ItemProject;
import com.belvaro.zaap.util.ProjectDetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProjectDetailActivity extends AppCompatActivity {
    /**
     * Holds the activity itself, so the anonymous listeners and dialog builders below can use it
     * as their Context.
     */
    private Context mContext = this;
    private RecyclerView mRecyclerView;

    private TextView emptyOrder, checkout;
    private ProjectDetailAdapter mAdapter;
    private DatabaseReference mDatabaseRef;
    /**
     * Filled by the items listener. The same list object is cleared and refilled on each change,
     * then handed to a new adapter.
     */
    private List<ItemProject> mProject;
    /**
     * Written by moveRecord's project read and then used by the nested callbacks that set price
     * and subtotal. Every item moved in one checkout reads the same project, so each of them
     * writes the same values into this field and into mProjectName.
     */
    private Integer mPrice;
    private String mProjectName;
    /**
     * Kept so onDestroy can detach the exact listener that onCreate added to the items child.
     */
    private ValueEventListener itemsListener;

    @Override
    public void onBackPressed() {
        // Ends this screen and returns to the activity that launched it.
        finish();

    }

    @Override
    protected void onDestroy() {
        // Removes the listener before the activity goes away, so later changes under items no
        // longer rebuild this screen's adapter. It must name the same items child the listener was
        // added to.
        mDatabaseRef.child("items").removeEventListener(itemsListener);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_project_detail);

        ImageView backHome = findViewById(R.id.backhome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyOrder = findViewById(R.id.empty_order);
        checkout = findViewById(R.id.checkout);

        // The id chooses the project node that every read and write on this screen goes to.
        // ProjectItemAdapter puts it into the intent when a project row is tapped.
        final String projectId = getIntent().getStringExtra("projectId");

        // Points at project/<uid>/<projectId>. The grid listener and onDestroy both work on its
        // items child.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child("project/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child(projectId);

        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built again on each tap from the same uid and project id, so it is the same path
                // as mDatabaseRef.
                final DatabaseReference projectdb = FirebaseDatabase.getInstance().getReference()
                        .child("project/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child(projectId);

                // Root of the user's purchases. Each copied item ends up here under its own item
                // key.
                final DatabaseReference checkoutdb = FirebaseDatabase.getInstance().getReference()
                        .child("purchase/" + FirebaseAuth.getInstance().getCurrentUser().getUid());

                final ValueEventListener validate = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A project with no items node has nothing to check out, so only a toast
                        // is shown and no dialog opens.
                        if (!dataSnapshot.exists()) {
                            Toast.makeText(mContext, "Mohon tambah foto dahulu", Toast.LENGTH_LONG).show();
                        } else {
                            // Runs after a one-time read of purchase/<uid> returns. The
                            // confirmation dialog is built only inside this callback.
                            ValueEventListener dialogTrigger = new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    new AlertDialog.Builder(mContext)
                                            .setTitle("Checkout ")
                                            .setMessage("Masuk ke Cart?")
                                            .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ValueEventListener moveRecord = new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            // Each child key under items is an item id, and the
                                                            // same key names the copy under purchase/<uid>.
                                                            // Checking out an item whose key is already there
                                                            // replaces that entry.
                                                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                                                String ItemId = postSnapshot.getKey();
                                                                moveRecord(projectdb.child("items").child(ItemId),
                                                                        checkoutdb.child(ItemId), projectId, ItemId);

                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    };
                                                    // The copies run asynchronously after this read
                                                    // returns. The lines below dismiss the dialog and
                                                    // start MainActivity right away, without waiting for
                                                    // them.
                                                    projectdb.child("items").addListenerForSingleValueEvent(moveRecord);
                                                    dialog.dismiss();
                                                    Intent intentTrans = new Intent(mContext, MainActivity.class);
                                                    intentTrans.putExtra("fragmentToOpen", "nav_btm_cart");
                                                    mContext.startActivity(intentTrans);
                                                }
                                            })
                                            .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Do nothing
                                                }
                                            }).show();

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            };
                            checkoutdb.addListenerForSingleValueEvent(dialogTrigger);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                };
                // Starts the checkout chain: items read, then purchase read, then dialog, then one
                // moveRecord per item.
                projectdb.child("items").addListenerForSingleValueEvent(validate);
            }
        });

        final RecyclerView mRecylerView = findViewById(R.id.recycler_view);
        String Name = getIntent().getStringExtra("projectName");

        TextView projectName = findViewById(R.id.projectName);
        projectName.setText(Name);

        mProject = new ArrayList<>();
        // A persistent listener. It fires once with the current items and again on every change,
        // each time replacing the list contents and the adapter.
        itemsListener = mDatabaseRef.child("items").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mProject.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                    // The Firebase data mapper maps each child onto ItemProject.
                    ItemProject project = postSnapshot.getValue(ItemProject.class);
                    mProject.add(project);
                }
                // A new adapter is created on every change; the old one is not notified.
                mAdapter = new ProjectDetailAdapter(mContext, mProject);

                mRecylerView.setAdapter(mAdapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shows the database error message, for example when the read is refused by the
                // database rules.
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Two columns, with each item taking one cell.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        mRecylerView.setLayoutManager(mLayoutManager);
        mRecylerView.setLayoutManager(mLayoutManager);

        // ItemTouchHelper takes SwipeController as its callback and passes it the grid's swipe and
        // drag gestures.
        final SwipeController swipeController = new SwipeController();
        final ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(mRecylerView);
    }

    /**
     * Copies the value at fromPath to toPath, then completes the copy at purchase/<uid>/<itemId>
     * with the project's name, price and subtotal. Each step is a one-time read or write whose
     * callback starts the next. The order is: copy, project read, name write, purchase read, price
     * write, subtotal write. The value at fromPath is left in place, and if the copy fails nothing
     * after it runs.
     */
    private void moveRecord(final DatabaseReference fromPath, final DatabaseReference toPath, final String idProject, final String itemId) {
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Writes the whole item subtree as it was read, so toPath gets the same children
                // as the source.
                toPath.setValue(dataSnapshot.getValue())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Only a successful copy goes on to price the purchase entry.
                                if (task.isSuccessful()) {
                                    DatabaseReference mpriceRef = FirebaseDatabase.getInstance().getReference()
                                            .child("project/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(idProject);
                                    ValueEventListener getMpriceListener = new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            // Price and name come from the project node, not from
                                            // the item.
                                            mPrice = dataSnapshot.child("price").getValue(Integer.class);
                                            mProjectName = dataSnapshot.child("projectName").getValue(String.class);
                                            //update harga
                                            final DatabaseReference checkoutdb = FirebaseDatabase.getInstance().getReference()
                                                    .child("purchase/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(itemId);
                                            // Tags the purchase entry with the project's name.
                                            checkoutdb.child("project").setValue(mProjectName);
                                            ValueEventListener updateValue = new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                                                    // Reads amount from the copied entry, which came
                                                    // over unchanged from the project item.
                                                    final Integer mAmount = dataSnapshot.child("amount").getValue(Integer.class);
                                                    //set price value
                                                    DatabaseReference priceRef = dataSnapshot.child("price").getRef();
                                                    // The subtotal is written in this write's completion
                                                    // callback, whether or not the price write
                                                    // succeeded.
                                                    priceRef.setValue(mPrice)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    // Example: a price of 15000 and an amount of 3 give
                                                                    // a subtotal of 45000, which is stored beside price.
                                                                    Integer subtotal = mPrice * mAmount;
                                                                    DatabaseReference subtotalRef = dataSnapshot.child("subtotal").getRef();
                                                                    subtotalRef.setValue(subtotal);
                                                                }
                                                            });
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            };
                                            checkoutdb.addListenerForSingleValueEvent(updateValue);
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    };
                                    mpriceRef.addListenerForSingleValueEvent(getMpriceListener);
                                }
                            }
                        });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // Starts the chain by reading the source item once.
        fromPath.addListenerForSingleValueEvent(valueEventListener);
    }
}
