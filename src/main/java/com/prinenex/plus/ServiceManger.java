package com.prinenex.plus;

import com.prinenex.plus.activity.PrineNexMainActivity;

/**
 * Names of the messages that the web side posts as MessageEvent.
 */
public class ServiceManger {
    public static final String KAOQIN = "kaoqin";//考勤定位
    public static final String XINGDONGGUIJI = "xingdongguiji";//行动轨迹
    public static final String READ_CONTACTS = "read_contacts";//读取联系人权限
    public static final String START_SYSTEM_CONTACTS = PrineNexMainActivity.START_SYSTEM_CONTACTS;//选择联系人
}
