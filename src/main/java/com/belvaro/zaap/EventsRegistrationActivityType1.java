/*
 * Shows the registrations stored under one event and lets the user add a new one through a
 * four-field text form. The event key arrives as the "keyStamp" intent extra and selects the node
 * events/<key>. onCreate keeps a live listener on that node's "database" child that rebuilds the
 * list, and onDestroy detaches it. The submit button opens DialogForm, which reads the field hints
 * once from the sibling "databaseType" node and writes a new child under "database", keyed by the
 * current time in milliseconds. That write comes back through the live listener, so the list
 * updates with no extra refresh code.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.util.EvReg;
import com.belvaro.zaap.util.EventsRegistrationAdapter1;

import java.util.ArrayList;
import java.util.List;

public class EventsRegistrationActivityType1 extends AppCompatActivity{

    Toolbar toolbar;
    AlertDialog.Builder dialog;
    LayoutInflater inflater;
    View dialogView;
    /**
     * Path segment under "events" for every read and write here; it comes from the intent extra
     * and must be present before onCreate builds its references.
     */
    String mKeyStamp;
    EditText txt_set1,txt_set2,txt_set3,txt_set4,txt_set5;
    TextView txt_hasil;
    String set1,set2,set3,set4,set5;
    String setHint1,setHint2,setHint3,setHint4,setHint5;
    private Context mContext = this;
    FloatingActionButton fab;
    /**
     * Adapter data. Snapshot children arrive in key order, and the equal-length millisecond keys
     * make that oldest first: "1000" sorts before "1001".
     */
    private List<EvReg> mReg;
    private EventsRegistrationAdapter1 mAdapter;
    private DatabaseReference mRef;
    private ValueEventListener mRegListener;

    @Override
    public void onBackPressed(){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventsreg);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        final ImageView backHome = findViewById(R.id.backhome);

        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Read before any database reference is built, because both the list path and the form's
        // paths depend on it.
        mKeyStamp = getIntent().getStringExtra("keyStamp");

        TextView setReg = findViewById(R.id.submitReg);
        setReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DialogForm();
            }
        });

        final RecyclerView mRecylerView = findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLayoutManager);

        mReg = new ArrayList<>();

        // This listener stays attached until onDestroy. It fires once with the current data and
        // again on every change below this node.
        mRef = FirebaseDatabase.getInstance().getReference().child("events").child(mKeyStamp).child("database");
        mRegListener = mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole node, so clearing first makes the list a
                // replacement rather than an append.
                mReg.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Maps one registration child's fields (set1..set4, timeStamp, eventKey) onto
                    // an EvReg.
                    EvReg reg = postSnapshot.getValue(EvReg.class);
                  mReg.add(reg);
                }
                // A fresh adapter is built for each snapshot instead of notifying the old one, so
                // the adapter always holds the list as just rebuilt.
                mAdapter = new EventsRegistrationAdapter1(mContext, mReg);
                mRecylerView.setAdapter(mAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Without this removal the listener would keep firing after the activity is gone, still
        // holding the activity and its RecyclerView.
        mRef.removeEventListener(mRegListener);
        super.onDestroy();
    }


    private void emptyForm(){
        txt_set2.setText(null);
        txt_set3.setText(null);
        txt_set4.setText(null);
        txt_set1.setText(null);
    }

    /**
     * Each call inflates a new form and reassigns the txt_set fields, so they always point at the
     * newest dialog's views.
     */
    private void DialogForm(){
        dialog = new AlertDialog.Builder(mContext);
        inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.layout_alert_dialogreg1,null);
        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.setIcon(R.drawable.ic_zaap);
        dialog.setTitle("Registration Form");

        txt_set2 = dialogView.findViewById(R.id.txt_set2);
        txt_set1 = dialogView.findViewById(R.id.txt_set1);
        txt_set3  = dialogView.findViewById(R.id.txt_set3);
        txt_set4  = dialogView.findViewById(R.id.txt_set4);

        DatabaseReference mRegset = FirebaseDatabase.getInstance().getReference().child("events").child(mKeyStamp).child("databaseType");
        // One-time read. The hints land on views that may already be visible, and on cancel they
        // stay empty.
        mRegset.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                setHint1 = dataSnapshot.child("set1").getValue(String.class);
                setHint2 = dataSnapshot.child("set2").getValue(String.class);
                setHint3 = dataSnapshot.child("set3").getValue(String.class);
                setHint4 = dataSnapshot.child("set4").getValue(String.class);

                txt_set1.setHint(setHint1);
                txt_set2.setHint(setHint2);
                txt_set3.setHint(setHint3);
                txt_set4.setHint(setHint4);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        final DialogInterface.OnClickListener submit = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                set2 = txt_set2.getText().toString();
                set1 = txt_set1.getText().toString();
                set4 = txt_set4.getText().toString();
                set3 = txt_set3.getText().toString();
                // Computed on every click. Two submits in the same millisecond would share a key
                // and write into one record.
                String keyId = String.valueOf(System.currentTimeMillis());

                // Only truly empty text fails. A field holding only spaces passes.
                if (set1.equals("") || set2.equals("") || set3.equals("") || set4.equals("")){
                    Toast.makeText(mContext,"Please fill all fields",Toast.LENGTH_SHORT).show();
                }else {

                    DatabaseReference regRef = FirebaseDatabase.getInstance().getReference().child("events").child(mKeyStamp).child("database");
                    // Each setValue is its own write, so the live listener can see the record with
                    // only some of its fields set before the rest arrive.
                    regRef.child(keyId).child("set2").setValue(set2);
                    regRef.child(keyId).child("set1").setValue(set1);
                    regRef.child(keyId).child("set3").setValue(set3);
                    regRef.child(keyId).child("timeStamp").setValue(keyId);
                    regRef.child(keyId).child("set4").setValue(set4);
                    regRef.child(keyId).child("eventKey").setValue(mKeyStamp);


                    dialog.dismiss();
                }

            }
        };
        // Registers the button so that it exists; its default click, which would always close the
        // dialog, is replaced below.
        dialog.setPositiveButton("SUBMIT", submit);

        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // getButton returns the button only once the dialog is shown, so the override has to come
        // after show().
        final AlertDialog form = dialog.show();
        // SUBMIT runs through its own click listener, so a form with an empty field stays open.
        form.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the shown dialog lets submit's dismiss() close it when validation
                // passes.
                submit.onClick(form, DialogInterface.BUTTON_POSITIVE);
            }
        });

    }

}
