/*
 * Stand-in for the JPush push service's client API, which no registry here serves: it lets the app
 * start. It connects to no push server and delivers no messages.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPushInterface", "stand-in push service, nothing to connect for " + context.getPackageName());
        }
    }
}
