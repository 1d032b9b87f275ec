/*
 * Lets the signed-in user set a username, mobile number, address and profile image, all stored
 * under profiles/<uid>. onCreate binds the views, hides the progress bar, requests permissions and
 * builds the database and storage references. It then fills the fields once from the stored
 * profile and keeps a listener on that profile to show its image. The submit button checks that no
 * other profile holds the username and then calls setProfile, which writes the fields and opens
 * the main screen. Tapping the image opens a square crop screen. Its result is uploaded by
 * setImgprofile, which stores the download URL in profile_img, and the listener then shows the
 * stored image.
 */
package com.belvaro.zaap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.belvaro.zaap.util.CircleTransform;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;

public class SetUserActivity extends AppCompatActivity  {
    private TextView editProfile,textHeadUsername,textHeadFullname,textAccountType,textViewMobile,textViewUser,textViewEmail;
    private ProgressBar mProgressBar;
    private String uid;
    private String user;
    private FirebaseUser mUserRef;
    private DatabaseReference mDatabaseref,mProfilesRef;
    private TextView textViewAddress;
    private ImageView imageprofile;
    private static final int REQUEST_CODE = 1;
    private StorageReference UserProfileImageRef;
    private Uri resultUri;
    private String currentUserID;
    private DatabaseReference UsersRef;
    private ValueEventListener usersListener;
    private Context mContext = SetUserActivity.this ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user);

        textViewUser = findViewById(R.id.fillusername);
        textViewMobile = findViewById(R.id.fillmobileNumber);
        editProfile = findViewById(R.id.submituser);
        textViewAddress = findViewById(R.id.fillAddress);
        textHeadFullname=findViewById(R.id.HeadName);
        imageprofile = findViewById(R.id.profileImg);
        mProgressBar = findViewById(R.id.progressBar);

        initProgressBar();
        verifyPermissions();

        mUserRef = FirebaseAuth.getInstance().getCurrentUser();
        // A signed-in user is required, since getUid is called without a null check.
        currentUserID = mUserRef.getUid();

        // UsersRef and mProfilesRef (set in dabaseRef) both point at profiles/<uid>.
        UsersRef = FirebaseDatabase.getInstance().getReference().child("profiles").child(currentUserID);
        // Images are stored as "Profile Images/<uid>.jpg", so each upload by the same user
        // replaces the previous file.
        UserProfileImageRef = FirebaseStorage.getInstance().getReference().child("Profile Images");



        // dabaseRef must run first: it sets uid and mProfilesRef, which getProfile and the
        // username check both use.
        dabaseRef();
        getProfile();


        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is lowercased before both the query and the write, so "Ann" is checked
                // and stored as "ann". The match is exact on that lowercase value.
                user = textViewUser.getText().toString().toLowerCase();

                final Query mcheckUser = FirebaseDatabase.getInstance().getReference("profiles").orderByChild("username").equalTo(user);
                mcheckUser.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Another user's profile with this exact username counts as taken; the
                        // user's own profile does not. An empty name is queried too, and it
                        // reaches setProfile's empty check only when no other profile matches it.
                        if(dataSnapshot.exists() && !(dataSnapshot.getChildrenCount() == 1 && dataSnapshot.hasChild(uid))){
                            // With two matching profiles, the name counts as taken even when one
                            // of them is the user's own.
                            Toast.makeText(mContext, "Username already used by another user", Toast.LENGTH_SHORT).show();

                        }else{
                            setProfile();

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });

            }
        });

        imageprofile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                // Starts the crop screen with guidelines and a 1:1 aspect ratio. Its result
                // returns through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1,1)
                        .start(SetUserActivity.this);
            }
        });

        // This listener fires once when attached and again on every change to the profile node.
        // That includes the profile_img write from setImgprofile, so the image switches to the
        // stored URL after an upload.
        usersListener = UsersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists())
                {

                }

                if (dataSnapshot.hasChild("profile_img"))
                {
                    // The stored value is turned into a string with toString and used as the image
                    // URL.
                    String image = dataSnapshot.child("profile_img").getValue().toString();

                    Picasso.with(mContext).load(image).transform(new CircleTransform()).into(imageprofile);


                }
                else
                {

                    // Without a stored image, a bundled drawable is shown with the same circle
                    // transform.
                    Picasso.with(mContext).load(R.drawable.man).transform(new CircleTransform()).into(imageprofile);
                }

            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed here so it stops updating the views of a destroyed screen.
        UsersRef.removeEventListener(usersListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only crop results are handled. Results with any other request code are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK)
            {
                resultUri = result.getUri();

                // The cropped local file is shown right away, before the upload finishes.
                Picasso.with(mContext).load(resultUri).into(imageprofile);
                // The bar is shown before the upload starts and is hidden in setImgprofile's
                // completion listener.
                showProgressBar();
                setImgprofile();




            }
            else
            {
                Toast.makeText(this, "Error Occured: Image can not be cropped. Try Again.", Toast.LENGTH_SHORT).show();
            }
        }


    }


    private void getProfile(){
        // This is a one-time read. Later changes to fullName, mobile or address do not refresh
        // these views.
        mProfilesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                String mName = dataSnapshot.child("fullName").getValue(String.class);
                textHeadFullname.setText(mName);
                String mMobile = dataSnapshot.child("mobile").getValue(String.class);
                String mAddress = dataSnapshot.child("address").getValue(String.class);


                textViewMobile.setText(mMobile);
                textViewAddress.setText(mAddress);



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    private void dabaseRef(){
        // Sets uid and mProfilesRef, which getProfile, the username check and setProfile all
        // depend on.
        uid = mUserRef.getUid();
        mDatabaseref = FirebaseDatabase.getInstance().getReference("profiles");
        mProfilesRef = mDatabaseref.child(uid);



    }

    private void setProfile(){
        String mobile = textViewMobile.getText().toString();
        String address = textViewAddress.getText().toString();




        // All three fields must be non-empty; for example, a blank mobile number shows "Please
        // fill all fields" and nothing is written. A single space counts as filled.
        if(!user.equals("") && !mobile.equals("") && !address.equals("")){
            DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference()
                    .child("profiles")
                    .child(uid);

            HashMap<String,Object> userMap = new HashMap<>();
            userMap.put("username",user.toLowerCase());
            userMap.put("mobile",mobile);
            userMap.put("address",address);




            // updateChildren changes only these three children, so fullName and profile_img stay
            // as they are. Success opens the main screen; failure shows the error message.
            dbRef.updateChildren(userMap).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    if(task.isSuccessful()){
                        SendtoMAin();
                        Toast.makeText(mContext, "your Account is created Successfully.", Toast.LENGTH_LONG).show();
                    }else{
                        String message = task.getException().getMessage();
                        Toast.makeText(mContext, "Error Occured: " + message, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // This second write is issued right away. It does not wait for, or depend on, the
            // result of the profile update above.
            FirebaseDatabase.getInstance().getReference().child("users")
                    .child(uid)
                    .child("username")
                    .setValue(user.toLowerCase());

        }else{
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
        }

    }

    private void SendtoMAin(){
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the main screen
        // does not return here.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);


    }

    /**
     * Requests storage and camera permissions if any of them is not granted.
     */
    private void verifyPermissions() {
        String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        // All three permissions are requested together when any one of them is missing.
        if(
                ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]) != PackageManager.PERMISSION_GRANTED
                        ||
                ContextCompat.checkSelfPermission(getApplicationContext(), permissions[1]) != PackageManager.PERMISSION_GRANTED
                        ||
                ContextCompat.checkSelfPermission(getApplicationContext(), permissions[2]) != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(SetUserActivity.this,
                    permissions,
                    REQUEST_CODE);

        }
    }

    private void checkuser(){


    }


    public void setImgprofile()
    {

        // The file is named by the user's uid, so it overwrites that user's earlier upload.
        StorageReference filePath = UserProfileImageRef.child(currentUserID + ".jpg");

        filePath.putFile(resultUri).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>()
        {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception
            {
                if (!task.isSuccessful())
                {
                    // Rethrowing makes the chained task fail with the upload's own exception,
                    // which the completion listener below then reports.
                    throw task.getException();
                }

                // The download URL is fetched only after a successful upload, and it becomes the
                // chained task's result.
                return filePath.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>()
        {
            @Override
            public void onComplete(@NonNull Task<Uri> task)
            {
                // The bar is hidden on both outcomes. A failed upload shows its error.
                hideProgressBar();
                if (task.isSuccessful())
                {
                    Uri downloadUri = task.getResult();

                    // Writing the URL string triggers usersListener, which then loads the image
                    // from that URL with the circle transform.
                    UsersRef.child("profile_img").setValue(String.valueOf(downloadUri)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {


                                Toast.makeText(mContext, "Profile Image updated", Toast.LENGTH_SHORT).show();


                            } else {
                                String message = task.getException().getMessage();
                                Toast.makeText(mContext, "Error Occured: " + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else
                {
                    String message = task.getException().getMessage();
                    Toast.makeText(mContext, "Error Occured: " + message, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    private void showProgressBar(){
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        // Hiding uses INVISIBLE, so the bar keeps its layout space. The visibility check makes
        // repeated calls harmless.
        if(mProgressBar.getVisibility() == View.VISIBLE){
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initProgressBar(){
        // Runs in onCreate before anything else, so the bar starts hidden until an upload begins.
        mProgressBar.setVisibility(View.INVISIBLE);
    }


}
