/*
 * Keeps shared static state for a location request, turns a location fix into text, and converts
 * coordinates for the map SDK. The stored state is a start time, the last location, a display
 * flag, a webview and a call id. showLocationInfoDialog computes the elapsed time from the stored
 * start time. It appends a one-line record to locationInfo.txt through write2SD. Only when the
 * flag is set does it also show a fuller text in a dialog on the stored webview's activity.
 * setStartTime should therefore run before a fix arrives, and setKaoqin_IWebview before the flag
 * is turned on. convertToGaode converts a coordinate to GCJ02 and is independent of this state.
 */
package com.prinenex.plus.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;

import io.dcloud.common.DHInterface.IWebview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KaoqinUtils {
    public static long getStartTime() {
        return startTime;
    }

    /**
     * Stores the timestamp in milliseconds that showLocationInfoDialog subtracts from the current
     * time. If it is never set it stays 0, so the reported duration becomes the whole current
     * epoch millis.
     */
    public static void setStartTime(long startTime) {
        KaoqinUtils.startTime = startTime;
    }

    public static BDLocation getBdLocation() {
        return bdLocation;
    }

    public static void setBdLocation(BDLocation bdLocation) {
        KaoqinUtils.bdLocation = bdLocation;
    }

    public static boolean isLocationToJsflag() {
        return locationToJsflag;
    }

    /**
     * When true, showLocationInfoDialog also shows a dialog. The file record is written either
     * way.
     */
    public static void setLocationToJsflag(boolean locationToJsflag) {
        KaoqinUtils.locationToJsflag = locationToJsflag;
    }

    public static IWebview getKaoqin_IWebview() {
        return kaoqin_IWebview;
    }

    public static void setKaoqin_IWebview(IWebview kaoqin_IWebview) {
        KaoqinUtils.kaoqin_IWebview = kaoqin_IWebview;
    }

    public static String getKaoqin_callId() {
        return kaoqin_callId;
    }

    public static void setKaoqin_callId(String kaoqin_callId) {
        KaoqinUtils.kaoqin_callId = kaoqin_callId;
    }
    private static boolean locationToJsflag=false;
    private static BDLocation bdLocation;
    private static long startTime;
    private static IWebview kaoqin_IWebview;
    private static String kaoqin_callId;

    /**
     * 将给定类型的坐标转换成高德地图SDK所能使用的坐标（GCJ02）
     * @param sourceLatLng 待转换的坐标
     * @param mode 待转换坐标的类型
     * @return 高德地图SDK所能使用的经纬度坐标
     */
    public static LatLng convertToGaode(Context context,LatLng sourceLatLng, CoordinateConverter.CoordType mode) {
        CoordinateConverter converter = new CoordinateConverter(context);
        // 待转换坐标类型
        converter.from(mode);
        // sourceLatLng待转换坐标点 LatLng类型
        converter.coord(sourceLatLng);
        // 执行转换操作
        LatLng desLatLng = converter.convert();
        return desLatLng;
    }
    public static void showLocationInfoDialog(BDLocation location,String msg) {
        //显示信息 经纬度，位置描述，定位类型，定位时间，定位耗时
        long currentTime= System.currentTimeMillis();
        // Example: a start time of 1000 and a current time of 1350 give 350, shown as "350毫秒".
        long consumeTime=currentTime-getStartTime();
        String consumeTime_=consumeTime+"毫秒";
        int locType=location.getLocType();
        String loction_type="";
        // Only network, GPS and offline fix types get a label. Any other type leaves the label
        // empty in both texts.
        if(locType==BDLocation.TypeNetWorkLocation){
            Log.d("KaoqinUtils",location.getNetworkLocationType());
            loction_type="网络定位";
        }else if(locType==BDLocation.TypeGpsLocation){
            loction_type="GPS定位\n当前GPS搜星数:"+location.getSatelliteNumber();
        }else if(locType==BDLocation.TypeOffLineLocation){
            loction_type="离线定位";
        }
        // This multi-line text is for the dialog. The one-line variant below adds the formatted
        // current time and is the one written to the file.
        String locationText="经度:"+location.getLongitude()+"\n"
                +"纬度:"+location.getLatitude()+"\n"
                +"位置描述:"+msg+"\n定位类型:"+loction_type+"\n定位耗时:"
                +consumeTime_+"\n定位精确度:"+location.getRadius();
        String locationText_txt="(经度:"+location.getLongitude()+"纬度:"+location.getLatitude()+") ;位置描述:"+msg+";定位类型:"+loction_type+";定位时间:"+TimeUtils.stampToDate(System.currentTimeMillis()+"")+";定位耗时:"+consumeTime_+";定位精度:"+location.getRadius();
        // A failed write only prints the stack trace, so the dialog step still runs.
        try {
            KaoqinUtils.write2SD("locationInfo.txt",locationText_txt);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(KaoqinUtils.isLocationToJsflag()){
            // The dialog uses the stored webview's activity as its context, so a webview must have
            // been stored before the flag is set.
            new AlertDialog.Builder(KaoqinUtils.getKaoqin_IWebview().getActivity())
                    .setTitle("定位信息:")
                    .setMessage(locationText
                    ).setPositiveButton("确定",null).show();
        }
    }
    /**
     * 追加一行文本到内存卡上的文件
     * @param fileName 文件名
     * @param fileContent 写入的内容
     * @throws IOException
     */
    public static void write2SD(String fileName,String fileContent) throws IOException{
        // Records go under a folder named after the package on external storage. mkdir creates
        // only this last directory level.
        String rootPath = Environment.getExternalStorageDirectory() + "/com.prinenex.insales/";
        File path = new File(rootPath);
        if(!path.exists()) {
            path.mkdir();
        }
        File file = new File(path, fileName);
        try {
            if(!file.exists()){
                file.createNewFile();
            }
            // Opening in append mode and ending each entry with CRLF keeps one record per line
            // across calls.
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                fos.write((fileContent + "\r\n").getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
