// Stand-in for the Qihoo 360 game SDK's com.qihoo.gamecenter.sdk.activity.ContainerActivity
// (outside SDK, not shipped with this project). The game names it as the target of the intents it
// gives Matrix.invokeActivity; the stand-in Matrix answers those itself and never starts it.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
