/*
 * Shows one notification's image and text, taken from the detailImg and detailDesc extras of the
 * intent that started it. The back icon simply finishes the activity.
 */
package com.belvaro.zaap;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class NotifDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_detail);

        String imageUrl = getIntent().getStringExtra("detailImg");
        String description = getIntent().getStringExtra("detailDesc");

        ImageView backHome = findViewById(R.id.backhome);

        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView image = findViewById(R.id.notif_image);

        // Tied to this activity through Glide.with(this), so the load stops when the activity is
        // destroyed.
        Glide.with(this)
                .load(imageUrl)
                .into(image);

        TextView desc = findViewById(R.id.notif_Desc);
        desc.setText(description);

    }
}
