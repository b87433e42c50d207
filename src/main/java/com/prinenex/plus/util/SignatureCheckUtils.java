/*
 * Reads the app's first signing certificate in two forms, and ends the app when an external
 * signature check reports "error". In that case check schedules a process kill 1.5 seconds ahead,
 * then shows a dialog whose title and message come from TextAESUtils. The dialog therefore stays
 * up only until the process dies.
 */
package com.prinenex.plus.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.prinenex.plus.apkcheck.SignatureCheck;

public class SignatureCheckUtils {
    /**
     * 方法1：获取签名
     */
    public static String getSignature1(Context context){
        String signature="";
        try {
            // Encodes the first signature as a hex character string. The empty string is returned
            // if the package lookup fails.
            signature = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signature;
    }
    /**
     * 方法2：
     *获取签名
     */
    public static int getSignature2(Context context){
        int signature = 0;
        try {
            // Returns the hash of the first signature, or 0 when the package lookup fails.
            signature = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode() ;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signature;
    }

    public static void check(final Context ctx){
        String key = SignatureCheck.getSuccessKey(ctx);
        if("error".equals(key)){
            // A Handler built without a Looper binds to the calling thread's Looper, so check must
            // run on a thread that has one, such as the main thread.
            Handler handler = new Handler();
            //延迟线程，1.5s后退出应用
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //结束进程
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1500);
            // The kill is scheduled before the dialog is built, so it still happens if building or
            // showing the dialog throws.
            try{
                AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                dialog.setTitle(TextAESUtils.getTitle()).setMessage(TextAESUtils.getMessage());
                AlertDialog d = dialog.create();
                d.setCanceledOnTouchOutside(false);
                d.show();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
