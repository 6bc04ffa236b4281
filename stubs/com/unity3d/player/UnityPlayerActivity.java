// Stand-in for the Unity player's activity, which the engine supplies in a real build. The engine
// is not rebuilt here: this is a plain Activity so that the bridge activity can run without it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
