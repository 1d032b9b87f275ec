/*
 * Shows an "about" image and lets the user share it. The image URL is read from the "defaultvalue"
 * node of Firebase Realtime Database. onCreate wires the back button and attaches a live listener
 * that reloads the image through Glide whenever that node changes. It also sets a share handler
 * that saves the bitmap currently on screen to the media store and offers it in a chooser. The
 * listener is kept in a field so onDestroy can detach it from the same reference.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AboutActivity extends AppCompatActivity{

    private ImageView sharebtn, aboutImg;
    /**
     * The activity itself, used as the context for Glide, toasts and starting the chooser.
     */
    private Context mContext = AboutActivity.this;
    private DatabaseReference dbDefaultValue;
    /**
     * addValueEventListener returns the listener it was given; keeping it lets onDestroy remove
     * exactly this one.
     */
    private ValueEventListener aboutListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ImageView backhome = findViewById(R.id.backhome);
        sharebtn = findViewById(R.id.share);
        aboutImg = findViewById(R.id.about);

        backhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        hideSoftKeyboard();

        dbDefaultValue = FirebaseDatabase.getInstance().getReference().child("defaultvalue");
        // Fires once with the current data and again on every change under defaultvalue, so the
        // image follows later edits of the URL.
        aboutListener = dbDefaultValue.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the "about" child is read; any other children of defaultvalue are ignored
                // here.
                String aboutImageUrl = dataSnapshot.child("about").getValue(String.class);
                RequestOptions requestOptions = new RequestOptions();
                // RESOURCE keeps the decoded image on disk rather than the raw download, so
                // reopening the screen can skip decoding.
                requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(mContext)
                        .load(aboutImageUrl)
                        .apply(requestOptions)
                        .into(aboutImg);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        //share function
        sharebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Until Glide has set a bitmap, the drawable may be null or of another type;
                // instanceof is false for null, so this check also makes the cast below valid.
                if (!(aboutImg.getDrawable() instanceof BitmapDrawable)) {
                    Toast.makeText(mContext, "Image is not ready to share", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap mBitmap=((BitmapDrawable)aboutImg.getDrawable()).getBitmap();
                // insertImage writes the bitmap to the shared image store and returns a content
                // URI string, or null when the insert fails; the null case is handled below.
                String path= MediaStore.Images.Media.insertImage(mContext.getContentResolver(),mBitmap,"Zaap Image Sharing",null);
                if (path == null) {
                    Toast.makeText(mContext, "Image could not be saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri=Uri.parse(path);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
                // The text carries a store link built from this app's package name, next to the
                // image stream.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey please check this application :\n" +  "\n" +
                        "https://play.google.com/store/apps/details?id="+
                        mContext.getPackageName());
                shareIntent.setType("image/png");
                mContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, onDataChange would keep firing after the screen is gone and call Glide
        // with a destroyed activity.
        dbDefaultValue.removeEventListener(aboutListener);
    }

    private void hideSoftKeyboard(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
