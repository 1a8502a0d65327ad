// Stand-in for Umeng analytics, which no registry here serves: it logs each event and its label
// instead of sending them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId, String label) {
		Log.i("MobclickAgent", eventId + ": " + label);
	}
}
