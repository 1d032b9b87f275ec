// Local stand-in for the image cropper library's CropImageView. Only its Guidelines choice is
// used by the app, as an option of CropImage.activity(); the local CropImageActivity crops
// without showing guidelines.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * Only ON here; the library also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }

    private CropImageView() {
    }
}
