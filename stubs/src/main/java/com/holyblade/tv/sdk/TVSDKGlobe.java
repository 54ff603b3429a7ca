// Stand-in for the TV box's sign-in and billing SDK (its intent hook): it only logs.
package com.holyblade.tv.sdk;

import android.content.Intent;
import android.util.Log;

public class TVSDKGlobe {
	public static void onNewIntent(Intent intent) {
		Log.i("TVSDK", "onNewIntent " + intent);
	}
}
