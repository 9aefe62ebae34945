/*
 * Initialises the JPush push library when the application process starts, and keeps session values
 * in mutable static strings that any class can read or overwrite. LOGE_DEBUG checks the installed
 * package's debuggable flag at runtime, not a build constant, so it prints only on debuggable
 * installs, while LOGE always prints.
 */
package com.evlalix.helpbusiness;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class HelpBusiness extends Application {

    /**
     * 项目的context类
     */

    public static String http_tag = "HelpBusiness";

    public static String token = "";

    public static String user_id =  "";

    public static String user_name =  "";

    public static String id = "";

    @Override
    public void onCreate() {
        super.onCreate();
        LOGE_DEBUG(this, "jpush init");
        JPushInterface.setDebugMode(true);// 设置开启日志
        JPushInterface.init(this);// 初始化 JPush
        LOGE_DEBUG(this, "jpush over");
    }
    /**
     * 打印debug信息至控制台
     */
    public static String HELP_BUSINESS = "HelpBusiness";

    public static void LOGE_DEBUG(Context context, String info) {
        if (HelpBusiness.isApkInDebug(context)) {
            LOGE(info);
        }
    }

    public static void LOGE(String info) {
        Log.e(HELP_BUSINESS, info);
    }

    /**
     * 判断程序是否为Debug状态
     */
    public static boolean isApkInDebug(Context context) {
        boolean bRet = false;
        try {
            // Any failure while reading the application flags leaves the result false, which
            // suppresses debug logging.
            bRet = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            // ignore;
        }
        return bRet;
    }
}
