/*
 * Zooms a picture with a pinch. Touches go to a scale detector only after setHasPic(true). The
 * first scale step switches the view to matrix mode, starting from a matrix that stretches the
 * drawable over the view. Each later step multiplies that same matrix around the fingers' focus
 * point. When a second pointer appears, the gesture is claimed once: the parent stops intercepting
 * and the base handler gets a cancel. The pinching flag is cleared on every new first touch.
 */
package com.prinenex.plus.imagepreview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers once it has its picture (setHasPic(true)). A tap still
 * reaches its click listener; a pinch does not.
 */
public class PinchImageView extends ImageView {
    private boolean hasPic;
    private boolean pinching;
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    public PinchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only the first scale step converts the view; after that the type stays MATRIX
                // and zoom keeps adding up.
                if (getScaleType() != ScaleType.MATRIX) {
                    // start from the picture as it is shown, filling the view
                    zoom.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                            new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
                    setScaleType(ScaleType.MATRIX);
                }
                // For example, a factor of 1.1 with focus (100, 200) enlarges by ten percent while
                // that screen point stays fixed.
                zoom.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoom);
                return true;
            }
        });
    }

    public void setHasPic(boolean hasPic) {
        this.hasPic = hasPic;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pinching = false;
        }
        // onScale reads the drawable's size, so scaling waits until a picture is set.
        if (hasPic) {
            scaleDetector.onTouchEvent(event);
            if (event.getPointerCount() > 1 && !pinching) {
                pinching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // a pinch is no tap
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        // True while pinching keeps the rest of the gesture here; otherwise ImageView's own
        // handling answers, which is what lets a tap click.
        return pinching || super.onTouchEvent(event);
    }
}
