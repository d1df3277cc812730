// Stand-in for one of the DK SDK's screens; the real SDK's jar takes its place in a game.
package com.duoku.platform.ui;

import android.app.Activity;

public class DKContainerActivity extends Activity {
}
