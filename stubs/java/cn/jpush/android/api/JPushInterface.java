/*
 * Stand-in for the JPush push service's client API, which no registry here serves: it lets the app
 * start. It connects to no push server and delivers no messages.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
