// Stand-in for Unity's com.unity3d.player.UnityPlayerNativeActivity (outside SDK, not shipped with
// this project). It is a plain android.app.Activity, not a NativeActivity, so the game activity
// runs without Unity's native player; everything the game activity uses comes from Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
