// Stand-in for the DK SDK, a sign-in and billing service that is not rebuilt here; the real SDK's
// jar takes its place in a game. It opens the SDK's screens and keeps the callbacks, through which
// a screen's answer (the SDK's raw JSON) comes back. The pay center answers at once, unpaid.
package com.duoku.platform;

import android.app.Activity;
import android.content.Intent;

import com.duoku.platform.ui.DKPaycenterActivity;

public class DkPlatform {
    public static IDKSDKCallBack screenCallBack;
    public static IDKSDKCallBack suspendWindowCallBack;

    public static void init(Activity activity, DkPlatformSettings settings) {
    }

    public static void destroy(Activity activity) {
    }

    public static void invokeActivity(Activity activity, Intent intent, IDKSDKCallBack callBack) {
        screenCallBack = callBack;
        activity.startActivity(intent);
        if (DKPaycenterActivity.class.getName().equals(intent.getComponent().getClassName())) {
            callBack.onResponse("{\"state_code\":-1,\"message\":\"unpaid\"}");
        }
    }

    public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
        suspendWindowCallBack = callBack;
    }

    public static boolean doDKUserLogout() {
        return true;
    }
}
