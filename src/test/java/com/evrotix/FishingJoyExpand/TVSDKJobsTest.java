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
		TVSDKClient.maxPrice = "100";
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

		assertTrue(game.cocos2dx_IsTVLoginFinished());
		assertEquals("871", game.cocos2dx_getPlatformID());
		assertEquals("player42", game.cocos2dx_getUserID());
		assertEquals(250, game.cocos2dx_getLimitPrice());
		assertEquals(35, game.cocos2dx_getAndroidVersion());
		assertEquals("ev1.01", game.apkVersion);
		assertEquals("FishingJoyExpand", game.apkName);
		assertSame(game, FishingJoyExpand.getInstance());
	}

	@Test
	public void buyingPaysThroughTheSdk() throws Exception {
		FishingJoyExpand game = Start.launch().get();
		game.cocos2dx_BuyActivity(1);
		shadowOf(getMainLooper()).idle();
		assertTrue(await("nativePayFailed(1)"));
		assertEquals("tvp102001002", TVSDKClient.lastPay.get("productId"));
		assertTrue(TVSDKClient.lastPay.get("orderCode").startsWith("tv-user"));
		assertTrue(TVSDKClient.lastPay.get("orderCode").endsWith("1"));

		TVSDKClient.paid = true;
		game.cocos2dx_BuyActivity(3);
		shadowOf(getMainLooper()).idle();
		assertTrue(await("nativePaySuccess(3)"));
		assertEquals("tvp102001004", TVSDKClient.lastPay.get("productId"));
		assertTrue(await(UMGameAgent.calls, "pay(30.0, 1.0, 2)"));
		assertEquals(1, UMGameAgent.calls.stream().filter(c -> c.startsWith("pay")).count());

		TVSDKClient.lastPay = null;
		game.account = "";
		game.cocos2dx_BuyActivity(2);
		shadowOf(getMainLooper()).idle();
		Thread.sleep(300);
		assertNull(TVSDKClient.lastPay);
	}

	@Test
	public void unfinishedOrdersAreHandedOverOnce() throws Exception {
		TVSDKClient.unfinishedOrders.addAll(Arrays.asList("tv-user17000000000423", "tv-user17000000000551"));
		FishingJoyExpand game = Start.launch().get();
		assertEquals(List.of("nativeNotifyHaveGift()"), calls);

		game.cocos2dx_getAwards();
		shadowOf(getMainLooper()).idle();
		assertEquals(List.of("nativeNotifyHaveGift()", "nativePaySuccess(3)", "nativePaySuccess(1)"), calls);
		assertEquals("Your unfinished orders have been delivered", ShadowToast.getTextOfLatestToast());
		game.cocos2dx_getAwards();
		assertEquals(3, calls.size());

		TVSDKClient.unfinishedOrders.clear();
		Start.launch();
		assertTrue(calls.isEmpty());
	}

	@Test
	public void remoteKeysReachTheGame() throws Exception {
		TVSDKClient.keyCodes[4] = 1001; // the box's own OK key
		FishingJoyExpand game = Start.launch().get();
		int[] keys = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BACK, 1001, KeyEvent.KEYCODE_ENTER };
		for (int key : keys) {
			assertTrue(game.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(game.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key)));
		}
		assertEquals(Arrays.asList(1, 9, 6, 14, 5, 13, 5, 13), calls.stream()
				.map(c -> Integer.valueOf(c.replaceAll("\\D", ""))).collect(Collectors.toList()));

		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(game.onKeyDown(0, new KeyEvent(KeyEvent.ACTION_DOWN, 0)));
		assertEquals(8, calls.size());
	}

	@Test
	public void lifecycleReachesTheSdkAndAnalytics() throws Exception {
		ActivityController<FishingJoyExpand> controller = Start.launch();
		controller.pause().resume().newIntent(new Intent(Intent.ACTION_VIEW));
		assertEquals(List.of("init", "setDebugMode(false)", "setAutoLocation(false)", "onResume",
				"onPause", "onResume"), UMGameAgent.calls);
		List<String> sdk = ShadowLog.getLogsForTag("TVSDK").stream().map(log -> log.msg)
				.collect(Collectors.toList());
		assertEquals(List.of("onResume", "onPause", "onResume"), sdk.stream()
				.filter(m -> m.startsWith("onP") || m.startsWith("onR")).collect(Collectors.toList()));
		assertTrue(sdk.get(sdk.size() - 1).startsWith("onNewIntent Intent { act=android.intent.action.VIEW"));
	}
}
