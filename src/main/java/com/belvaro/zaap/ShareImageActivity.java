/*
 * Previews an image whose URL comes in the intent and, on submit, publishes it to the feed. The
 * back image only closes the screen. Submit writes a node under feeds/<current millisecond time>
 * holding the album, the owner's email, the image URL, uid, description, a fresh push key, the
 * source image key and the timestamp. It then shows a toast and closes.
 */
package com.belvaro.zaap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ShareImageActivity extends AppCompatActivity {
    private DatabaseReference mDatabaseRef;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        TextView submitBtn = findViewById(R.id.feed_share);
        ImageView imgBack = findViewById(R.id.backhome);
        ImageView imageView = findViewById(R.id.imageview_feed);
        TextView textViewDesc = findViewById(R.id.text_description);




        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();


            }
        });


        String imageUrl = getIntent().getStringExtra("image_url");

        //load the shared image into the preview
        RequestOptions requestOptions = new RequestOptions();
        // RESOURCE caches the decoded, transformed image on disk rather than the downloaded source
        // data.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);


        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //retrieving values to set to feeds db
                String imageKey = getIntent().getStringExtra("image_key");
                String imageAlbum = getIntent().getStringExtra("image_album");
                String imageUrl = getIntent().getStringExtra("image_url");
                // A signed-in user is required; getCurrentUser is used without a null check.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                // The same millisecond value is both the node name, as a string, and the stored
                // timeStamp number.
                Long mtimeStamp = System.currentTimeMillis();
                String timeStamp = mtimeStamp.toString();



                mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("feeds/");

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // push().getKey() only generates a unique key locally; nothing is written at that
                // path.
                final String imgKey = FirebaseDatabase.getInstance().getReference().push().getKey();

                // Each field is a separate write, so a listener on feeds may see the entry before
                // all eight fields arrive.
                mDatabaseRef.child(timeStamp).child("mAlbum").setValue(imageAlbum);
                String userEmail = user.getEmail();
                mDatabaseRef.child(timeStamp).child("owner").setValue(userEmail);
                mDatabaseRef.child(timeStamp).child("mImageUrl").setValue(imageUrl);
                mDatabaseRef.child(timeStamp).child("uid").setValue(uid);
                mDatabaseRef.child(timeStamp).child("mDesc").setValue(textViewDesc.getText().toString());
                mDatabaseRef.child(timeStamp).child("imgKey").setValue(imgKey);
                mDatabaseRef.child(timeStamp).child("sourceKey").setValue(imageKey);
                mDatabaseRef.child(timeStamp).child("timeStamp").setValue(mtimeStamp);


                // The toast appears as soon as the writes are issued, without waiting for them to
                // complete.
                Toast.makeText(ShareImageActivity.this, "Telah ditambah to Feed", Toast.LENGTH_LONG).show();





                finish();

            }
        });

    }
}
