// Stand-in for the Unity game's host activity; not part of this plugin's jar. It loads the plugin
// as the host does and logs each message under "Unity" as Unity would get it.
package com.pelderio.unityplugin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelderio.baidudkunityplugin.BaiduDkPluginActivity;

public class Platform extends Activity {
    public static Handler handler;
    public IUnityPlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                Log.i("Unity", msg.what + " " + b.getString("callback") + " " + b.getString("data"));
            }
        };
        plugin = new BaiduDkPluginActivity();
        plugin.setActivity(this);
        plugin.pluginOnCreate();
    }

    @Override
    protected void onDestroy() {
        plugin.pluginOnDestroy();
        super.onDestroy();
    }
}
