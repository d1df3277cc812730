// Stand-in for the Unity host's plugin interface, which the host program hands in; not part of
// this plugin's jar.
package com.pelderio.unityplugin;

import android.content.Intent;

public interface IUnityPlugin {
    void setActivity(Platform activity);
    void Init(String loginType, String appId, String appKey, String appSecret, String callback);
    void Login(String callback);
    void Logout(String callback);
    void Pay(String json, String callback);
    void Quit(String callback);
    void pluginHandleIntent(Intent intent);
    void pluginOnActivityResult(int requestCode, int resultCode, Intent data);
    void pluginOnCreate();
    void pluginOnDestroy();
    void pluginOnNewIntent(Intent intent);
    void pluginOnPause();
    void pluginOnResume();
    void openForum(String strParam);
    void OpenGameUserCenter(String strParam);
    void hideFloatBtn(String strParam);
    void showFloatBtn(String strParam);
    void realNameRegist(String userId, String encryInfo);
    void requestAntiAddition(String userId, String callBackInfo);
    void openPausePage(String callBackInfo);
    void openExitPage(String callBackInfo);
}
