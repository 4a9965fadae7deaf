// Stand-in for Tencent GCloud voice's com.tencent.gcloud.voice.GCloudVoiceEngine (outside SDK, not
// shipped with this project). One engine per process; init records the context and activity it
// was given and answers 0 (success).
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {

	private static GCloudVoiceEngine mInstance = null;

	/** What the last init was given; null until init runs. */
	public Context InitContext = null;
	public Activity InitActivity = null;

	public static synchronized GCloudVoiceEngine getInstance() {
		if (mInstance == null) {
			mInstance = new GCloudVoiceEngine();
		}
		return mInstance;
	}

	public int init(Context context, Activity activity) {
		InitContext = context;
		InitActivity = activity;
		return 0;
	}
}
