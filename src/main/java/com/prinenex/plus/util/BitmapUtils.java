package com.prinenex.plus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BitmapUtils {
    /**
     * A base64 image to a Bitmap; null when it does not decode.
     */
    public static Bitmap stringToBitmap(String string) {
        try {
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sizes the view so that the bitmap shows within width, keeping its shape.
     */
    public static void imageViewZoomTwo(int width, ImageView imageView, Bitmap bitmap) {
        int viewWidth = Math.min(width, bitmap.getWidth());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, bitmap.getHeight() * viewWidth / bitmap.getWidth()));
    }
}
