/*
 * Changes the calling activity's window so that its status bar is drawn in the given color.
 */
package com.evlalix.helpbusiness.view;

import android.app.Activity;
import android.view.WindowManager;

public class PhoneInfo {

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // Without this flag the window does not draw the status bar background, and the color set
        // below would not show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
