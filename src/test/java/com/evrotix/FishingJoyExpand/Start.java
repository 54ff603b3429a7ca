package com.evrotix.FishingJoyExpand;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.umeng.analytics.game.UMGameAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game's activity as the launcher does (README: mvn -q test -Dtest=Start). */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Creates, starts and resumes the activity, then waits until TV login has checked the unfinished orders. */
	static ActivityController<FishingJoyExpand> launch() throws InterruptedException {
		FishingJoyExpand.g_IsTVLoginFinished = false;
		ShadowFishingJoyExpand.calls.clear();
		UMGameAgent.calls.clear();
		ShadowLog.clear();
		ActivityController<FishingJoyExpand> controller = Robolectric
				.buildActivity(FishingJoyExpand.class).create().start().resume();
		for (int i = 0; i < 500 && !ShadowLog.getLogsForTag("TVSDK").stream()
				.anyMatch(log -> log.msg.equals("getUnfinshOrders")); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		return controller;
	}

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer();
		FishingJoyExpand game = launch().get();
		game.tvsdk_URL = server.url;
		System.out.println("Started " + game.apkName + " " + game.apkVersion
				+ ", TV login finished: " + game.cocos2dx_IsTVLoginFinished()
				+ "\nplatform id: " + game.cocos2dx_getPlatformID()
				+ "\nuser id: " + game.cocos2dx_getUserID()
				+ "\nlimit price: " + game.cocos2dx_getLimitPrice()
				+ "\ngame server: " + game.tvsdk_URL);
		server.stop();
	}
}
