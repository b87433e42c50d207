/*
 * Names the keys for the last user, the paper type, the copy count and the printer command set.
 * getSP opens the single private preferences file they are stored in, named by
 * Contants.PACKAGE_NAME.
 */
package com.prinenex.plus.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    public static final String LAST_LOGIN_USERINFO = "last_login_userinfo";//上次登录的用户
    public static final String PAGE_TYPE = "page_type";//打印纸张型号
    public static final String PRINT_COPY_NUMS = "print_copy_nums";//打印份数
    public static final String PRINT_TYPE = "print_type";//打印机命令

    public static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(Contants.PACKAGE_NAME, Context.MODE_PRIVATE);
    }
}
