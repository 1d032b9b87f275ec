// Local stand-in for the image pop-up library's ImagePopup: loads an image URL into an ImageView
// with Picasso and shows it in a Dialog of the given size (or the whole screen) over the given
// background colour, with a close button unless hidden, closing on a tap of the image if asked.
package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ImagePopup {
    private final Context context;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean fullScreen, hideCloseIcon, imageOnClickClose;
    private ImageView image;

    public ImagePopup(Context context) {
        this.context = context;
    }

    public void setWindowWidth(int width) {
        this.width = width;
    }

    public void setWindowHeight(int height) {
        this.height = height;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setHideCloseIcon(boolean hide) {
        hideCloseIcon = hide;
    }

    public void setImageOnClickClose(boolean close) {
        imageOnClickClose = close;
    }

    /** Starts loading the image now, so it is ready when the pop-up is shown. */
    public void initiatePopupWithPicasso(String url) {
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (url != null && !url.isEmpty()) Picasso.with(context).load(url).into(image);
    }

    public void viewPopup() {
        if (image == null) initiatePopupWithPicasso(null);
        if (image.getParent() != null) ((ViewGroup) image.getParent()).removeView(image);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(backgroundColor);
        frame.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        if (imageOnClickClose) image.setOnClickListener(close);
        if (!hideCloseIcon) {
            TextView closeButton = new TextView(context);
            closeButton.setText("X");
            closeButton.setTextSize(24);
            closeButton.setTextColor(Color.WHITE);
            closeButton.setBackgroundColor(Color.DKGRAY);
            closeButton.setPadding(24, 8, 24, 8);
            closeButton.setOnClickListener(close);
            frame.addView(closeButton, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
        dialog.setContentView(frame);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : width,
                    fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : height);
        }
    }
}
