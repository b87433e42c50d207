/*
 * Fingerprint login screen that talks to the rest of the app only through EventBus messages.
 * Verification begins in onCreate and again whenever the fingerprint icon is tapped, and its
 * results arrive in fingerprintCallback. activityStatus records whether the web login page is
 * ready ("Login.Webview") or this screen is closing ("onFinish"). fingerStatus remembers a
 * successful scan, so "finger_success" is sent either right away or as soon as the web page
 * reports that it is ready. A FingerLoginStatus result closes the loading dialog and the screen.
 * The subscription lasts from onCreate to onDestroy.
 */
package com.prinenex.plus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.shanjing.fingerprint.FingerprintCallback;
import com.shanjing.fingerprint.FingerprintVerifyManager;
import com.shanjing.fingerprint.uitls.FingerPrintUtil;
import com.prinenex.insales.R;
import com.prinenex.plus.LoadingProDialog;
import com.prinenex.plus.eventbus.ActivityStatusMessage;
import com.prinenex.plus.eventbus.FingerLoginStatus;
import com.prinenex.plus.eventbus.FingerMessage;
import com.prinenex.plus.util.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FingerPrintActivity extends Activity {

    /**
     * Holds "", "Login.Webview" or "onFinish". It decides whether a successful scan is forwarded
     * immediately and whether onPause broadcasts "onPause".
     */
    private String activityStatus = "";
    private TextView userId;
    private TextView usePwdToLogin;
    private TextView changeUser;
    /**
     * Set to "Finger_Success" once a scan succeeds, so that a later "Login.Webview" message can
     * still deliver the result.
     */
    private String fingerStatus = "";

    /**
     * There is at most one loading dialog: showDialog creates it only when this is null, and
     * closeDialog sets it back to null.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        EventBus.getDefault().register(this);
        // Comparing from the literal side means the null extra produced by start(Context) simply
        // leaves activityStatus empty.
        if ("PrineNexMainActivity".equals(getIntent().getStringExtra("from"))) {
            activityStatus = "Login.Webview";
        }

        Log.d("FingerLogin", "onCreat: FingerPrintActivity:注册EventBus");
        fingerprint();
        findViewById(R.id.ivFingerprint).setOnClickListener(v -> {
            fingerprint();
        });

        initView();
    }

    private void initView() {
        userId = findViewById(R.id.tv_userId);
        usePwdToLogin = findViewById(R.id.tv_usePwdToLogin);
        changeUser = findViewById(R.id.tv_changeUser);
        //LAST_LOGIN_USERINFO
        String last_login_userInfo = SPUtil.getSP(this).getString(SPUtil.LAST_LOGIN_USERINFO, "");
        userId.setText(last_login_userInfo);
        usePwdToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知结束当前页面
                EventBus.getDefault().post(new ActivityStatusMessage("onFinish"));
                // The status is set before finish() so that the onPause which follows does not
                // post an "onPause" message.
                activityStatus = "onFinish";
                //通知原生页面调回用户名密码手动登录
                EventBus.getDefault().post(new FingerMessage("usePwdLogin"));
                finish();
            }
        });
        changeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //通知结束当前页面
                EventBus.getDefault().post(new ActivityStatusMessage("onFinish"));
                activityStatus = "onFinish";
                //通知原生页面跳到选择用户页面
                EventBus.getDefault().post(new FingerMessage("changeUser"));
                finish();
            }
        });
    }

    /**
     * Each call builds a fresh manager that has the password option enabled and reports through
     * fingerprintCallback.
     */
    private void fingerprint() {
        FingerprintVerifyManager.Builder builder = new FingerprintVerifyManager.Builder(this);
        builder.isShowUsePwd(true);
        builder.callback(fingerprintCallback)
                .fingerprintColor(ContextCompat.getColor(this, R.color.biometricprompt_color_primary))
                .build();

    }

    private FingerprintCallback fingerprintCallback = new FingerprintCallback() {

        // When the web page is not ready yet, success is only recorded, and getActivityStastus
        // sends it later. The loading dialog stays open until a FingerLoginStatus message arrives.
        @Override
        public void onSucceeded() {
            showDialog("正在登录，请稍后...");
            fingerStatus = "Finger_Success";
            //页面是登录的web页面时才会发消息
            if (activityStatus.equals("Login.Webview")) {
                //发送消息，告诉web页面可以自动登录了
                EventBus.getDefault().post(new FingerMessage("finger_success"));
                Log.d("FingerLogin", ";;;;Finger_Success");//指纹验证成功
            }
        }

        @Override
        public void onFailed() {

        }

        // Handles the same way out as the "use password" link, but here the two messages are
        // posted in the opposite order.
        @Override
        public void onUsepwd() {
            //通知原生页面调回用户名密码手动登录
            EventBus.getDefault().post(new FingerMessage("usePwdLogin"));
            //通知结束当前页面
            EventBus.getDefault().post(new ActivityStatusMessage("onFinish"));
            activityStatus = "onFinish";
            finish();
        }

        @Override
        public void onCancel() {

        }

        // Only shows a toast, and the screen stays open.
        @Override
        public void onHwUnavailable() {

            Toast.makeText(FingerPrintActivity.this, getString(R.string.biometricprompt_finger_hw_unavailable), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNoneEnrolled() {
            new AlertDialog.Builder(FingerPrintActivity.this)
                    .setTitle(getString(R.string.biometricprompt_tip))
                    .setMessage("您还没有录入指纹,请录入指纹后再登录或使用其他方式登录")
                    .setCancelable(false)
                    .setPositiveButton("录入指纹", (dialog, which) -> {
                        // From Android P onward the system fingerprint-enrollment settings action
                        // is opened. Older versions use FingerPrintUtil, chosen by the device
                        // brand.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            Intent intent = new Intent("android.settings.FINGERPRINT_ENROLL");
                            startActivity(intent);
                        } else {
                            String brand = Build.BRAND;
                            FingerPrintUtil.getInstance(FingerPrintActivity.this, brand).startFingerprint();
                        }

                    })
                    .setNegativeButton(getString(R.string.biometricprompt_cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                    .create().show();
        }
    };

    /**
     * Without a "from" extra, a successful scan waits for a "Login.Webview" message before it is
     * forwarded.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FingerPrintActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, String from) {
        Intent intent = new Intent(context, FingerPrintActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Only a "Login.Webview" message has any effect. For example, if the scan succeeds first,
     * fingerStatus is set but nothing is sent, and once this message arrives "finger_success" is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getActivityStastus(ActivityStatusMessage activityStatusMessage) {
        if ("Login.Webview".equals(activityStatusMessage.getMessage())) {
            activityStatus = "Login.Webview";
            if (fingerStatus.equals("Finger_Success")) {
                //发送消息，告诉web页面可以自动登录了
                EventBus.getDefault().post(new FingerMessage("finger_success"));
                Log.d("FingerLogin", "Login.Webview ;;;;Finger_Success");//指纹验证成功
            }

        }
    }

    /**
     * Every status message posts "onFinish" and marks the screen as closing. Only "Login_Success"
     * and "Login_Faile" dismiss the dialog and finish the screen; any other message leaves it open
     * while it is marked as closing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getFingerLoginStatus(FingerLoginStatus fingerLoginStatus) {
        //通知登陆页面结束当前页面
        EventBus.getDefault().post(new ActivityStatusMessage("onFinish"));
        activityStatus = "onFinish";
        if ("Login_Success".equals(fingerLoginStatus.getMessage())) {//登录成功
            Log.d("FingerLogin", "FingerPrintActivity:: 处理登录成功的消息");
            closeDialog();
            finish();
        }
        if ("Login_Faile".equals(fingerLoginStatus.getMessage())) {//登录失败
            closeDialog();
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes both this screen and PrineNexMainActivity instead of returning to the
        // previous page. The key event is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Calls the static instance of the main activity, so this requires that activity to
            // have set it.
            PrineNexMainActivity.instance.finish();
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("FingerLogin", "FingerPrintActivity::onDestroy");
        // Dismisses any loading dialog that is still showing before the window goes away.
        closeDialog();

        EventBus.getDefault().unregister(this);
    }

    /**
     * If a dialog already exists, msg is ignored and nothing new is shown.
     */
    public void showDialog(String msg) {
        if (dialog == null) {
            dialog = LoadingProDialog.createLoadingDialog(this, msg);
            dialog.show();
        }
    }

    /**
     * 关闭加载对话框
     */
    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("FingerLogin", "FingerPrintActivity::onPause");
        if (!activityStatus.equals("onFinish")) {
            EventBus.getDefault().post(new ActivityStatusMessage("onPause"));
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("FingerLogin", "FingerPrintActivity::onResume");
    }
}
