package com.evrotix.FishingJoyExpand;

import static android.os.Looper.getMainLooper;
import static com.evrotix.FishingJoyExpand.ShadowFishingJoyExpand.await;
import static com.evrotix.FishingJoyExpand.ShadowFishingJoyExpand.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.holyblade.tv.sdk.TVSDKClient;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5 and 13 of the game's activity: start, sign-in, buying, unfinished orders, keys, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class TVSDKJobsTest {
	private static final int[] KEY_CODES = TVSDKClient.keyCodes.clone();

	@After
	public void resetSdk() {
		TVSDKClient.bossId = "300";
		TVSDKClient.userId = "tv-user";
		TVSDKClient.paid = false;
		TVSDKClient.lastPay = null;
		TVSDKClient.unfinishedOrders.clear();
		TVSDKClient.keyCodes = KEY_CODES.clone();
	}

	@Test
	public void startSignsInWithTheSdkAnswer() throws Exception {
		TVSDKClient.bossId = "871";
		TVSDKClient.userId = "player42";
		TVSDKClient.maxPrice = "250";
		FishingJoyExpand game = Start.launch().get();
		TVSDKClient.maxPrice = "100";

		assertTrue(game.cocos2dx_IsTVLoginFinished());
		assertEquals("871", game.cocos2dx_getPlatformID());
		assertEquals("player42", game.cocos2dx_getUserID());
		assertEquals(250, game.cocos2dx_getLimitPrice());
		assertEquals(35, game.cocos2dx_getAndroidVersion());
		assertEquals("ev1.01", game.apkVersion);
		assertEquals("FishingJoyExpand", game.apkName);
		assertSame(game, FishingJoyExpand.getInstance());
	}
}
