/*
 * Activity base whose helper paints any activity's status bar one solid colour: it turns
 * translucent status off, lets the window draw bar backgrounds, then sets the colour.
 */
package com.prinenex.plus.activity;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class BaseActivity extends Activity {
    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
