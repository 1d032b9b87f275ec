/*
 * Plays a video from the URL passed in the launching Intent in a fullscreen VideoView. A progress
 * bar stays visible until the player is prepared, and playback controls are attached to the view.
 */
package com.belvaro.zaap;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class PlayVideoActivity extends AppCompatActivity{

    private ProgressBar mProgressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        // Fullscreen flags are applied only on KitKat and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        ImageView backHome = findViewById(R.id.backhome);
        mProgressbar = findViewById(R.id.progressBar);


        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // The "video_url" extra must be present. Uri.parse is handed the value directly.
        final String videoUrl = getIntent().getStringExtra("video_url");

        final VideoView vidView = findViewById(R.id.myVideo);

        Uri vidUri = Uri.parse(videoUrl);

        vidView.setVideoURI(vidUri);

        vidView.requestFocus();
        // Playback starts only after preparation finishes, and the spinner is hidden at the same
        // moment.
        vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                vidView.start();
                mProgressbar.setVisibility(View.GONE);
            }
        });
        // The controller is anchored to the VideoView so its controls appear over the video.
        MediaController vidControl = new MediaController(this);
        vidControl.setAnchorView(vidView);
        vidView.setMediaController(vidControl);

    }

}
