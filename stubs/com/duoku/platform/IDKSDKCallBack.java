// Stand-in for the DK SDK's callback type; the real SDK's jar takes its place in a game.
package com.duoku.platform;

public interface IDKSDKCallBack {
    void onResponse(String rawData);
}
