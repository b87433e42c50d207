/*
 * Builds a non-cancelable loading dialog: it inflates progress_dialog, starts the loadingrotate
 * animation on its image, sets the message text, and sizes the content to half the screen width.
 */
package com.prinenex.plus;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinenex.insales.R;
import com.prinenex.plus.util.DeviceUtils;

public class LoadingProDialog {
    /**
     * Returns the dialog without showing it, so the caller must call show() and later dismiss(),
     * as FingerPrintActivity.showDialog and closeDialog do.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.progress_dialog, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = v.findViewById(R.id.img);
        TextView tipTextView = v.findViewById(R.id.tipTextView);
        // 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loadingrotate);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        //设置loadingDialog 属性：
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        // Uses half the device width, so a 1080-wide screen gives a 540-wide panel whose height
        // follows its content.
        int w = DeviceUtils.deviceWidth(context) / 2;
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                w, LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
        return loadingDialog;

    }
}
