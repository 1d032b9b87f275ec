/*
 * Crops a bitmap to a circle for Picasso. The shortest side sets the size of the square output,
 * and a shader paints the centred part of the source into a circle that fills it.
 */
package com.belvaro.zaap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the picture to the largest centred circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // For a 300x200 source, size is 200 and radius is 100; the shader below is shifted by -50
        // in x and 0 in y, so source columns 50 to 249 fill the circle.
        int size = Math.min(source.getWidth(), source.getHeight());
        float radius = size / 2f;

        // The shader is moved so the centre of the source lands in the centre of the circle.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(radius, radius, radius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso builds its cache key from this value, so every instance counts as the same
        // transformation.
        return "circle";
    }
}
