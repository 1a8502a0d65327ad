// Stand-in for Firebase Crash Reporting, which no registry here serves: it logs each report
// with its trace instead of sending it.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

	public static void report(Throwable throwable) {
		Log.e("FirebaseCrash", "report", throwable);
	}
}
