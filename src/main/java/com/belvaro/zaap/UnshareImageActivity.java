/*
 * Reuses the share-screen layout to show a post's image and description taken from the extras. Its
 * share button is relabelled as a delete action. A tap disables the button, removes the feed node
 * and closes the screen once the database answers. The caller must supply the key, URL and
 * description, because nothing is read from the database here.
 */
package com.belvaro.zaap;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Shows one of the user's own feed posts and takes it off the feed by removing
 * feeds/<image_key>. The "image_key" extra is the feed node's key.
 */
public class UnshareImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        TextView unshareBtn = findViewById(R.id.feed_share);
        ImageView imgBack = findViewById(R.id.backhome);
        ImageView imageView = findViewById(R.id.imageview_feed);
        TextView textViewDesc = findViewById(R.id.text_description);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final String imageKey = getIntent().getStringExtra("image_key");
        String imageUrl = getIntent().getStringExtra("image_url");

        textViewDesc.setText(getIntent().getStringExtra("desc"));
        // Non-focusable, so the reused description field only displays the text.
        textViewDesc.setFocusable(false);

        RequestOptions requestOptions = new RequestOptions();
        // RESOURCE keeps the decoded and resized bitmap in the disk cache, not the downloaded
        // original.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);

        unshareBtn.setText("Hapus dari Feed");
        unshareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so a second tap cannot start another removal; it is never
                // re-enabled, because the screen closes when the removal completes.
                view.setEnabled(false);
                FirebaseDatabase.getInstance().getReference().child("feeds").child(imageKey)
                        .removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Toast.makeText(UnshareImageActivity.this, "Telah dihapus dari Feed", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        });
    }
}
