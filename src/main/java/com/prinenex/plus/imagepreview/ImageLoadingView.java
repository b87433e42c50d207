package com.prinenex.plus.imagepreview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loading indicator laid over an image while it loads: shows the progress, goes away once the
 * image is loaded, and says so when loading fails.
 */
public class ImageLoadingView extends TextView {

    public ImageLoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setShadowLayer(2, 1, 1, Color.BLACK);
    }

    /**
     * Places this view over target, in target's parent.
     */
    public void setTargetView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        parent.addView(this, parent.indexOfChild(target) + 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * progress: the loaded fraction, 0 to 1.
     */
    public void setProgress(double progress) {
        setText((int) (progress * 100) + "%");
    }

    public void loadCompleted() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void loadFaild() {
        setText("加载失败");
    }
}
