// Stand-in for the game analytics SDK (no served version has setAutoLocation):
// it sends nothing, it logs each call and records it in `calls`.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UMGameAgent {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	private static void record(String call) {
		Log.i("UMGameAgent", call);
		calls.add(call);
	}

	public static void init(Context context) {
		record("init");
	}

	public static void setDebugMode(boolean debug) {
		record("setDebugMode(" + debug + ")");
	}

	public static void setAutoLocation(boolean auto) {
		record("setAutoLocation(" + auto + ")");
	}

	public static void pay(double money, double coin, int source) {
		record("pay(" + money + ", " + coin + ", " + source + ")");
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}
}
