/*
 * Admin screen for one profile, identified by the "uid" extra. It shows the account's fields live
 * and offers a dialog to grant premium. The listener refreshes every text view on each change.
 * DialogForm builds a three-field form; its submit writes maxSize, premiumExp, premium = 1 and
 * premiumPax into the profile and sets premium_order/<uid>/status to true. Because the listener
 * stays attached, those writes come straight back and the displayed values update.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AdminSetAccountActivity extends AppCompatActivity{

    /**
     * RegisteUid is the uid from the intent and keys both the live read and the premium writes;
     * uid holds the "uid" child read from the profile.
     */
    private String uid, RegisteUid;
    private String user;
    private String email;
    /**
     * Boxed types, because getValue returns null for an absent child; String.valueOf then shows
     * "null" in the text view.
     */
    private Integer premium;
    private Long premiumExp, timestamp, maxSize;
    private TextView premiumExpText;
    private String premiumPax;
    private DatabaseReference RootRef, mAccountRef;
    private ValueEventListener accountListener;
    private Context mContext = this;
    private TextView premiumPaxText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_adm_acc);

        RegisteUid = getIntent().getStringExtra("uid");
        DatabaseReference mDataProfile = FirebaseDatabase.getInstance().getReference().child("profiles");
        mAccountRef = mDataProfile.child(RegisteUid);
        // Runs on every change to the profile, including this screen's own premium writes, so the
        // labels always show stored values.
        accountListener = mAccountRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataS) {

                user = dataS.child("username").getValue(String.class);
                uid = dataS.child("uid").getValue(String.class);
                email = dataS.child("email").getValue(String.class);
                premium = dataS.child("premium").getValue(Integer.class);
                maxSize = dataS.child("maxSize").getValue(Long.class);
                premiumExp = dataS.child("premiumExp").getValue(Long.class);
                premiumPax = dataS.child("premiumPax").getValue(String.class);

                TextView uidText = findViewById(R.id.acc_uid);
                TextView userText = findViewById(R.id.acc_user);
                TextView emailText = findViewById(R.id.acc_email);
                TextView maxSizeText = findViewById(R.id.acc_maxsize);
                TextView premiumText = findViewById(R.id.acc_premium);
                premiumExpText = findViewById(R.id.acc_premiumExp);
                premiumPaxText =  findViewById(R.id.acc_premiumPax);

                uidText.setText("Uid  :" + uid);
                userText.setText("user  :" + user);
                emailText.setText("email  :" + email);
                maxSizeText.setText("maxSize  :" + String.valueOf(maxSize));
                premiumExpText.setText("Premium Exp.  :" + String.valueOf(premiumExp));
                premiumText.setText("Premium Stat  :" + String.valueOf(premium));
                premiumPaxText.setText("Premium Pax  :" + premiumPax);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


        Button premiumSet = findViewById(R.id.submitPremium);
        premiumSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogForm();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAccountRef.removeEventListener(accountListener);
    }

    /**
     * These fields are reassigned each time DialogForm runs, so each dialog gets a fresh view and
     * fresh inputs.
     */
    AlertDialog.Builder dialog;
    LayoutInflater inflater;
    View dialogView;
    EditText txt_set1, txt_set2, txt_set3, txt_set4, txt_set5;
    String set1, set2, set3, set4, set5;
    String setHint1, setHint2, setHint3, setHint4, setHint5;
    String mKeyStamp;
    TextView txt_hasil;

    private void DialogForm() {

        dialog = new AlertDialog.Builder(mContext);
        inflater = getLayoutInflater();
        // Inflated without a parent because the view is handed to the dialog, which attaches it.
        dialogView = inflater.inflate(R.layout.layout_alert_dialogreg1, null);
        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.setIcon(R.drawable.ic_zaap);
        dialog.setTitle("Set Premium");


        txt_set2 = dialogView.findViewById(R.id.txt_set2);
        txt_set1 = dialogView.findViewById(R.id.txt_set1);
        txt_set3 = dialogView.findViewById(R.id.txt_set3);
        txt_set4 = dialogView.findViewById(R.id.txt_set4);

        txt_set1.setHint("Size");
        txt_set2.setHint("TimeStamp");
        txt_set3.setHint("Pax");
        // Only three inputs are used: size, timestamp and pax; the fourth is hidden.
        txt_set4.setVisibility(View.GONE);

        // Number input restricts the keyboard to digits, which the parse calls below depend on.
        txt_set1.setInputType(InputType.TYPE_CLASS_NUMBER);
        txt_set2.setInputType(InputType.TYPE_CLASS_NUMBER);

        dialog.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                set2 = txt_set2.getText().toString();
                set1 = txt_set1.getText().toString();
                set3 = txt_set3.getText().toString();
                String tahunBulanHari = String.valueOf(System.currentTimeMillis());


                // All three fields must be non-empty before anything is written.
                if (!set1.equals("") && !set2.equals("") && !set3.equals("")) {

                    DatabaseReference mPrem = FirebaseDatabase.getInstance().getReference().child("profiles").child(RegisteUid);
                    // A size beyond Integer.MAX_VALUE makes parseInt throw NumberFormatException,
                    // and the timestamp has the same limit through parseLong. premiumExp is stored
                    // exactly as typed, without any unit conversion.
                    mPrem.child("maxSize").setValue(Integer.parseInt(set1));
                    mPrem.child("premiumExp").setValue(Long.parseLong(set2));
                    mPrem.child("premium").setValue(1);
                    mPrem.child("premiumPax").setValue(set3);
                    // Marks this user's entry under premium_order as handled.
                    FirebaseDatabase.getInstance().getReference().child("premium_order").child(RegisteUid).child("status").setValue(true);

                    dialog.dismiss();
                }else {
                    // Dialog buttons close the dialog after any press, so on missing fields the
                    // form is already gone and must be reopened.
                    Toast.makeText(mContext, "Please fill all fields", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
