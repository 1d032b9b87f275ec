/*
 * Lists one event's registrations and adds new ones whose first field is a cropped photo. After a
 * confirmation prompt, DialogForm launches the image cropper and shows a form with four text
 * fields. The crop comes back through onActivityResult into resultUri and the preview. On submit,
 * the text fields and the user's id are written under a millisecond key in
 * events/<keyStamp>/database. Meanwhile setImgReg uploads the photo to Storage under the "uid"
 * extra and later writes its download URL as set1. A live listener on the same node rebuilds the
 * list on every change and is removed in onDestroy.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.belvaro.zaap.util.EvReg;
import com.belvaro.zaap.util.EventsRegistrationAdapter2;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

public class EventsRegistrationActivityType2 extends AppCompatActivity{

    Toolbar toolbar;
    AlertDialog.Builder dialog;
    LayoutInflater inflater;
    View dialogView;
    String mKeyStamp;
    ImageView img_set1;
    String img_set1Url;
    EditText txt_set1,txt_set2,txt_set3,txt_set4,txt_set5;
    TextView txt_hasil;
    String set1,set2,set3,set4,set5;
    String setHint1,setHint2,setHint3,setHint4,setHint5;
    private Context mContext = this;
    FloatingActionButton fab;
    private List<EvReg> mReg;
    private EventsRegistrationAdapter2 mAdapter;
    String keyId;
    /**
     * Set on each valid submit. setImgReg's completion callback reads it to attach the photo URL
     * to, or remove, the record.
     */
    private DatabaseReference mRegRef ;
    private DatabaseReference mRef;
    private ValueEventListener mRegListener;
    String tagUid;
    String eventUidOwner;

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
        mKeyStamp = getIntent().getStringExtra("keyStamp");
        // Folder segment in Storage for uploaded photos; the database paths use mKeyStamp instead.
        tagUid = getIntent().getStringExtra("uid");
        TextView setReg = findViewById(R.id.submitReg);
        setReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the positive button continues to DialogForm. The negative listener does
                // nothing, so that click just closes the prompt.
                new android.app.AlertDialog.Builder(mContext)
                        .setTitle("Pendaftaran :")
                        .setMessage("Mohon unggah foto undangan \ndengan NOMOR UNDIAN \nuntuk proses pendaftaran")
                        .setPositiveButton("Daftar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogForm();
                            }
                        })
                        .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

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

        // The same live list listener as the text-only form. Records written by submit show up
        // here, first without set1, then with it once the upload finishes.
        mRef = FirebaseDatabase.getInstance().getReference().child("events").child(mKeyStamp).child("database");
        mRegListener = mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Replaces rather than appends, because each snapshot carries every registration
                // under the node.
                mReg.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    EvReg reg = postSnapshot.getValue(EvReg.class);
                    mReg.add(reg);
                }
                // A new adapter per snapshot keeps it bound to the list just rebuilt.
                mAdapter = new EventsRegistrationAdapter2(mContext, mReg);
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
        // Detaches the live listener so it stops touching this activity's views after destruction.
        mRef.removeEventListener(mRegListener);
        super.onDestroy();
    }


    private void emptyForm(){
        txt_set2.setText(null);
        txt_set3.setText(null);
        txt_set4.setText(null);
        txt_set1.setText(null);
        txt_set5.setText(null);
    }

    private void DialogForm(){
        dialog = new AlertDialog.Builder(mContext);
        inflater = getLayoutInflater();
        // A fresh view per call, so the txt_set and img_set1 fields always refer to the newest
        // form.
        dialogView = inflater.inflate(R.layout.layout_alert_dialogreg2,null);
        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.setIcon(R.drawable.ic_zaap);
        dialog.setTitle("Registration Form");

        // Started from this activity, so its result comes back through onActivityResult. The 1:1
        // aspect ratio forces a square photo, and the crop screen opens over the form dialog shown
        // below.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1,1)
                .start(this);

       // Looked up before the crop returns, so onActivityResult has a view to load the result
       // into. At this point resultUri still holds any earlier crop.
       img_set1 = dialogView.findViewById(R.id.img_set1);
       Glide.with(mContext).load(resultUri).thumbnail(0.1f).into(img_set1);

        txt_set2 = dialogView.findViewById(R.id.txt_set2);
        txt_set3  = dialogView.findViewById(R.id.txt_set3);
        txt_set4  = dialogView.findViewById(R.id.txt_set4);
        txt_set5  = dialogView.findViewById(R.id.txt_set5);

        DatabaseReference mRegset = FirebaseDatabase.getInstance().getReference().child("events").child(mKeyStamp).child("databaseType");
        // Hints are fetched only for set2..set5; set1 is the photo and has no text field.
        mRegset.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                setHint2 = dataSnapshot.child("set2").getValue(String.class);
                setHint3 = dataSnapshot.child("set3").getValue(String.class);
                setHint4 = dataSnapshot.child("set4").getValue(String.class);
                setHint5 = dataSnapshot.child("set5").getValue(String.class);

                txt_set2.setHint(setHint2);
                txt_set3.setHint(setHint3);
                txt_set4.setHint(setHint4);
                txt_set5.setHint(setHint5);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        final DialogInterface.OnClickListener submit = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                set2 = txt_set2.getText().toString();
                set4 = txt_set4.getText().toString();
                set3 = txt_set3.getText().toString();
                set5 = txt_set5.getText().toString();
                // keyId is a field so that setImgReg names the photo after this record; its upload
                // callback keeps its own copy, since a later submit changes the field.
                keyId = String.valueOf(System.currentTimeMillis());

                // set1 is not checked here because it is filled from the upload, not typed. A
                // field holding only spaces passes.
                if ( set2.equals("") || set3.equals("") || set4.equals("") || set5.equals("")){
                    Toast.makeText(mContext,"Please fill all fields",Toast.LENGTH_SHORT).show();
                }else {


                    // Called before mRegRef is assigned on the next line. That order still works
                    // because the upload callback runs on the main thread only after this click
                    // handler returns.
                    setImgReg();

                    mRegRef = FirebaseDatabase.getInstance().getReference().child("events").child(mKeyStamp).child("database");

                    mRegRef.child(keyId).child("set2").setValue(set2);
                    mRegRef.child(keyId).child("set3").setValue(set3);
                    mRegRef.child(keyId).child("timeStamp").setValue(keyId);
                    mRegRef.child(keyId).child("set4").setValue(set4);
                    mRegRef.child(keyId).child("set5").setValue(set5);
                    // getCurrentUser() is null when nobody is signed in, so this line needs a
                    // signed-in user.
                    String currentUser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    // Stores who registered, next to the event key and timestamp written below.
                    mRegRef.child(keyId).child("userId").setValue(currentUser);
                    mRegRef.child(keyId).child("eventKey").setValue(mKeyStamp);

                    dialog.dismiss();
                }

            }
        };
        dialog.setPositiveButton("SUBMIT", submit);

        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog form = dialog.show();
        // SUBMIT runs through its own click listener, so a form with an empty field stays open.
        form.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit.onClick(form, DialogInterface.BUTTON_POSITIVE);
            }
        });

    }

    private Uri resultUri;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop request is handled. A failed or cancelled crop closes the whole activity,
        // not just the crop screen.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode == RESULT_OK) {
                 // Each successful crop replaces resultUri, and the latest crop is the file
                 // setImgReg uploads.
                 resultUri = result.getUri();
                // Preview in the form's image view.
                Picasso.with(mContext).load(resultUri).into(img_set1);
            } else {
                Toast.makeText(this,
                        "Error Occured: \n No Image  Try Again.",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    public void setImgReg (){
        // The last path segment is a fixed folder name, so every event's uploads for one uid share
        // a folder.
        StorageReference eventPhotosRef = FirebaseStorage.getInstance().getReference().child("events").child(tagUid).child("Sample Cup 2018");

        // The photo is named <keyId>.jpg, so a record and its image share the same key.
        final StorageReference filePath = eventPhotosRef.child(keyId + ".jpg");
        // Captured now because keyId is reassigned on the next submit, while this upload may still
        // be running.
        final String recordKey = keyId;

        // Chains the upload and the URL lookup. Rethrowing a failed upload skips the lookup and
        // delivers the failure to onComplete below.
        filePath.putFile(resultUri).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                // A second async call; the URL exists only once the upload has finished.
                return filePath.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // set1 is written only on success. If the upload or URL lookup fails, the record
                // is removed, so no registration stays without its photo, and a toast tells the user.
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();

                    // Stored as the URL's text, which is what the record's set1 holds.
                    img_set1Url = String.valueOf(downloadUri);

                    mRegRef.child(recordKey).child("set1").setValue(img_set1Url);
                } else {
                    mRegRef.child(recordKey).removeValue();
                    Toast.makeText(mContext, "Error Occured: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void checkUidOwner(){
        DatabaseReference eventRef = FirebaseDatabase.getInstance().getReference().child("events").child(mKeyStamp);
        eventRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                eventUidOwner = dataSnapshot.child("uid").getValue(String.class);
                Toast.makeText(mContext,mKeyStamp, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
