// Local stand-in for the image cropper library's CropImage: activity() builds a request that
// starts the local CropImageActivity for a result with CROP_IMAGE_ACTIVITY_REQUEST_CODE (203);
// getActivityResult reads the Uri of the cropped JPEG from the returned Intent.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_ASPECT_X = "cropper.aspectX";
    static final String EXTRA_ASPECT_Y = "cropper.aspectY";
    static final String EXTRA_RESULT = "cropper.result";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result in a returned Intent; null when there is no Intent (a cancelled pick). */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static class ActivityBuilder {
        private int aspectX, aspectY;

        ActivityBuilder() {
        }

        /**
         * The argument is ignored here, while the library draws guide lines over its crop window.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** Width to height of the crop; without it the picked image keeps its own shape. */
        public ActivityBuilder setAspectRatio(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Holds only the Uri; the library's result also gives getError and the original image's Uri.
     */
    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
