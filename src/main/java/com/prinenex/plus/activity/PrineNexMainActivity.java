/*
 * Main activity of an app hosted in the DCloud Pandora container, acting as the native bridge for
 * requests from the web layer. On creation it registers with EventBus, creates two notification
 * channels on Android O and later, builds the location service, and initializes the Baidu map SDK,
 * Fresco and Universal Image Loader. Requests from the web layer arrive as MessageEvent posts, and
 * requestPermission turns each one into a runtime permission request or a contact picker launch.
 * onRequestPermissionsResult then posts follow-up events or shows toasts, and onActivityResult
 * sends the picked contact to the web view callback held by JSCallBackUtils. ActivityStatusMessage
 * events set activityStatus, which onResume reads to decide whether to reopen FingerPrintActivity.
 */
package com.prinenex.plus.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.prinenex.plus.LocationService;
import com.prinenex.plus.ServiceManger;
import com.prinenex.plus.apkcheck.SignatureCheck;
import com.prinenex.plus.eventbus.ActivityStatusMessage;
import com.prinenex.plus.eventbus.MessageEvent;
import com.prinenex.plus.printe.util.ToastUtil;
import com.prinenex.plus.util.JSCallBackUtils;
import com.prinenex.plus.util.TextAESUtils;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PrineNexMainActivity extends PandoraEntryActivity {
    String TAG = "PrineNexMainActivity";
    /**
     * Set in onCreate to the most recently created activity, and passed to
     * FingerPrintActivity.start from onResume.
     */
    public static PrineNexMainActivity instance;
    /**
     * Replaced with a new LocationService, built on the application context, each time onCreate
     * runs.
     */
    public static LocationService locationService;

    /**
     * Kept after onCreate so onDestroy can cancel every notification this app has posted.
     */
    private NotificationManager manager;
    public static String Channel_TRACK = "channel_track";//行动轨迹

    /**
     * Posted as MessageEvent messages once location permission is granted, one for each location
     * feature, so subscribers can tell which one to start.
     */
    public static String START_KAOQIN_LOCATION = "start_kaoqin_location";//启动考勤定位
    public static String START_GUIJI_LOCATION = "start_guiji_location";//启动行动轨迹定位

    /**
     * Each code marks which web request a permission result belongs to, so
     * onRequestPermissionsResult can route it.
     */
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 10001;
    private static final int REQUEST_CODE_KAOQIN_PERMISSIONS = 10002;
    private static final int REQUEST_CODE_XINGDONGGUIJI_PERMISSIONS = 10003;

    private static final int REQUEST_CODE_READCONTACT_PERMISSIONS = 10004;
    public static String START_SYSTEM_CONTACTS = "start_system_contacts";//执行系统级的 选择联系人

    private static PrineNexMainActivity selfInstance;

    public static PrineNexMainActivity self() {
        return selfInstance;
    }


    /**
     * Starts empty, so onResume does not open the fingerprint screen until an
     * ActivityStatusMessage of "onPause" arrives.
     */
    private String activityStatus = "";

    public static String Channel_SERVERNOTIFICATION = "channel_servernotification";//网页推送给原生客户端的消息

    /**
     * Built in initLoder and installed as the image loader's default options. The field is static,
     * so it is shared across activity instances.
     */
    public static DisplayImageOptions defaultOptions;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so a destroyed activity stops receiving events.
        EventBus.getDefault().register(this);

        instance = this;
        //消息推送相关初始化
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Older devices skip this block and post
        // notifications without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建推送消息的通道  行动轨迹相关的通知通道
            NotificationChannel channel = new NotificationChannel(Channel_TRACK, "行动轨迹定位通知", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            //创建网页消息推送的通知
            NotificationChannel channel_servernotifacation = new NotificationChannel(
                    Channel_SERVERNOTIFICATION, "APP消息提醒", NotificationManager.IMPORTANCE_HIGH);
            channel_servernotifacation.enableLights(true);
            channel_servernotifacation.setLightColor(Color.RED);
            channel_servernotifacation.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel_servernotifacation);
        }

        locationService = new LocationService(getApplicationContext());
        // The Baidu map SDK is initialized with the application context, so it does not hold on to
        // this activity.
        SDKInitializer.initialize(getApplicationContext());

        //执行Fresco图片加载框架的的相关代码
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this).setBaseDirectoryName("images").setBaseDirectoryPath(Environment.getExternalStorageDirectory()).build();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, config);

        // Sets up Universal Image Loader. It runs alongside Fresco, so the two libraries keep
        // separate caches.
        initLoder();

    }

    @Override
    public void onStart() {
        super.onStart();
        // When the signature check reports "error", the process is killed 1500 ms later. The kill
        // is scheduled before the dialog, so a failure inside the try block cannot prevent it.
        if ("error".equals(SignatureCheck.getSuccessKey(PrineNexMainActivity.this))) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1500);
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(PrineNexMainActivity.this);
                builder.setTitle(TextAESUtils.getTitle()).setMessage(TextAESUtils.getMessage());

                AlertDialog alertDialog = builder.create();
                // Outside taps cannot dismiss the dialog, so it stays on screen until the process
                // ends.
                alertDialog.setCanceledOnTouchOutside(false);//用户点击窗口外无法消失
                alertDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("FingerLogin", "PrineNexMainActivity:: onRestart;;; activityStatus===" + activityStatus);


    }


    public void onResume() {
        super.onResume();
        Log.d("FingerLogin", "PrineNexMainActivity:: onResume;;;activityStatus====" + activityStatus);
        // Example: the fingerprint screen posts "onPause" when the user leaves it, which sets this
        // status; on returning here, the fingerprint screen is started again. The status is not
        // reset here, so it persists until an "onFinish" message replaces it.
        if (activityStatus.equals("FingerPrintActivity_onPause")) {
            FingerPrintActivity.start(instance, "PrineNexMainActivity");
        }
        if (!isPollingServiceRunning()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                }
            }, 300);
        }


    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("FingerLogin", "PrineNexMainActivity::onPause");
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels all of this app's notifications, on both channels.
        if (null != manager) manager.cancelAll();
    }

    /**
     * Runs on the main thread. Any message other than "onPause" or "onFinish" leaves
     * activityStatus unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getActivityStastus(ActivityStatusMessage activityStatusMessage) {
        //接收来自 FingerPrintActivity 的 onPause 状态的
        if ("onPause".equals(activityStatusMessage.getMessage())) {
            activityStatus = "FingerPrintActivity_onPause";
        }

        if ("onFinish".equals(activityStatusMessage.getMessage())) {
            activityStatus = "FingerPrintActivity_onFinish";
        }
    }

    /**
     * eventbus 处理接收 JS 过来的权限申请
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPermission(MessageEvent event) {
        // Messages are compared in order, and an unrecognized message does nothing. "camera"
        // borrows the QR code request code.
        if ("camera".equals(event.getMessage())) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_QRCODE_PERMISSIONS);
        } else if (ServiceManger.KAOQIN.equals(event.getMessage())) {
            // Attendance and the movement track request the same two location permissions under
            // different codes, so the result handler can tell them apart.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_CODE_KAOQIN_PERMISSIONS);
        } else if (ServiceManger.XINGDONGGUIJI.equals(event.getMessage())) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_CODE_XINGDONGGUIJI_PERMISSIONS);
        } else if (ServiceManger.READ_CONTACTS.equals(event.getMessage())) {
            //读取联系人权限
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE},
                    REQUEST_CODE_READCONTACT_PERMISSIONS);
        } else if (ServiceManger.START_SYSTEM_CONTACTS.equals(event.getMessage())) {
            // This path opens the contact picker with no permission request. Request code 0 is the
            // value onActivityResult treats as a contact pick.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * android 6.0 以上需要动态申请权限
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result array is empty when the request is interrupted, and returning early avoids
        // reading index 0 of an empty array.
        if (grantResults.length == 0) {
            return;
        }
        // Only grantResults[0] is checked, which is the first permission in each request. Example:
        // fine location denied but coarse granted counts as denied.
        if (requestCode == REQUEST_CODE_QRCODE_PERMISSIONS) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new MessageEvent("startSpot"));
            } else {
                ToastUtil.showToast(this, "扫描需要打开相机权限！");
            }

        } else if (requestCode == REQUEST_CODE_KAOQIN_PERMISSIONS) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new MessageEvent(START_KAOQIN_LOCATION));
            } else {
                ToastUtil.showToast(this, "考勤定位需要打开位置权限！");
            }
        } else if (requestCode == REQUEST_CODE_XINGDONGGUIJI_PERMISSIONS) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new MessageEvent(START_GUIJI_LOCATION));
            } else {
                ToastUtil.showToast(this, "行动轨迹定位需要打开位置权限！");
            }
        } else if (requestCode == REQUEST_CODE_READCONTACT_PERMISSIONS) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Besides posting the event, the handler opens the picker with code 0, so the
                // contact flows back through onActivityResult.
                EventBus.getDefault().post(new MessageEvent(START_SYSTEM_CONTACTS));
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
            } else {
                ToastUtil.showToast(this, "选择联系人需要允许读取联系人权限");
            }
        }
    }

    /**
     * 判断消息中心服务是否运行
     *
     * @return
     */
    private boolean isPollingServiceRunning() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list. The match is on the exact class name. On
        // Android O and later, getRunningServices returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> svcList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : svcList) {
            ComponentName serviceName = serviceInfo.service;
            if ("com.prinenex.plus.PollingService".equals(serviceName.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as a service or the
     * application context, where startActivity would otherwise throw.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PrineNexMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("wjp", "requestCode===>" + requestCode + ";;;" + "resultCode===>" + resultCode);
        // Both picker launches use request code 0. A null intent, for example when the user backs
        // out of the picker, still answers the web callback, with an empty string.
        if (requestCode == 0) {
            if (null == data) {
                JSUtil.execCallback(JSCallBackUtils.getiWebview(), JSCallBackUtils.getCallBackID(), "", JSUtil.OK, true);
                return;
            }
            String[] contacts = getPhoneContacts(data.getData());
            String userName = null;
            String phoneNumber = null;
            // Contacts is null when the query returned no cursor, and both fields then stay null.
            // JSONObject.put with a null value removes the key, so the web layer receives "{}".
            if (null != contacts) {
                userName = contacts[0];
                phoneNumber = contacts[1];
            }
            Log.d("wjp", "contactsName===>" + userName + ";;;" + "contactsPhone===>" + phoneNumber);
            JSONObject contactObj = new JSONObject();
            try {
                contactObj.put("userName", userName);
                contactObj.put("phoneNumber", phoneNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String contactStr = contactObj.toString();
            JSUtil.execCallback(JSCallBackUtils.getiWebview(), JSCallBackUtils.getCallBackID(), contactStr, JSUtil.OK, true);
        }
        // Called after the contact handling, so the host activity also sees every result,
        // including request code 0.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 得到手机通讯录联系人的信息
     **/
    private String[] getPhoneContacts(Uri uri) {
        // Slot 0 holds the display name and slot 1 the phone number. Slot 1 stays null when the
        // contact has no phone row.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (null == cursor) return null;

        // The return value of moveToFirst is not checked; the picked URI is expected to yield one
        // row.
        cursor.moveToFirst();
        //取得联系人名字
        int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
        contact[0] = cursor.getString(nameFieldColumnIndex);
        //取得电话号码
        String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        // Queries the phone data table filtered by the contact id. Only the first row is read, so
        // a contact with several numbers yields just one.
        Cursor phone = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId,
                null,
                null);
        if (null != phone) {
            //联系人可能没有电话号码
            if (phone.moveToFirst()) {
                contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            // Each cursor is closed after use, the phone cursor before the contact cursor.
            phone.close();
        }
        cursor.close();
        return contact;
    }


    private void initLoder() {
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. IN_SAMPLE_POWER_OF_2
        // decodes at 1/2, 1/4 and so on of full size to save memory.
        defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                //本地是否需要缓存
                .cacheOnDisk(true)
                //不处理图片的EXIF参数
                .considerExifParams(false)
                //控制图片的大小.优化
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Cached image files go in an "/images" directory from StorageUtils. The configuration
        // that follows uses 9 loader threads in FIFO order, 13% of app memory for the memory
        // cache, one cached size per image and an unlimited disk cache.
        File cacheDir = StorageUtils.getOwnCacheDirectory(
                getApplicationContext(), "/images");
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPoolSize(9)
                .threadPriority(9)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(cacheDir)) // 很关键，留出本地文件存放的区域
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs()
				.build();

        // Must run before any image is displayed. Universal Image Loader ignores a second init
        // with a warning, so a later onCreate does not replace this configuration.
        ImageLoader.getInstance().init(config);
    }


    /**
     * Only delegates to the host's splash handling.
     */
    public void onCloseSplash() {
        super.onCloseSplash();
    }
}
