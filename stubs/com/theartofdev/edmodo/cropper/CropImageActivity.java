// Local stand-in for the image cropper library's CropImageActivity: asks for an image with
// ACTION_GET_CONTENT (image/*), crops it around its centre to the requested aspect ratio, saves
// it as a JPEG in the cache folder and returns RESULT_OK with its Uri (read with
// CropImage.getActivityResult). A cancelled pick, or a file that is no image, returns
// RESULT_CANCELED. Its only view, built in code, is a progress circle while it works.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
        setContentView(frame);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        Uri cropped = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                cropped = crop(data.getData());
            } catch (IOException | RuntimeException e) {
                cropped = null;
            }
        }
        if (cropped == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, cropped));
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        // This decode ignores the EXIF orientation, so a rotated photo stays as stored, whereas
        // the library turns it upright.
        Bitmap image = decode(source, options);
        if (image == null) return null;

        int w = image.getWidth(), h = image.getHeight();
        int ax = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int ay = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int cw = w, ch = h;
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) cw = (int) ((long) h * ax / ay);
            else ch = (int) ((long) w * ay / ax);
        }
        Bitmap part = Bitmap.createBitmap(image, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            part.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = "file".equals(source.getScheme())
                ? new FileInputStream(source.getPath()) : getContentResolver().openInputStream(source);
        if (in == null) return null;
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
