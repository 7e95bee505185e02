// Stand-in for the Umeng feedback SDK (not the real SDK): the feedback service is not rebuilt; the call is only logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		Log.d("FeedbackAgent-StandIn", "startFeedbackActivity");
	}
}
