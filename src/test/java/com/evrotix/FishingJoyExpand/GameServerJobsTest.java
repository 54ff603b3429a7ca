package com.evrotix.FishingJoyExpand;

import static android.os.Looper.getMainLooper;
import static com.evrotix.FishingJoyExpand.ShadowFishingJoyExpand.await;
import static com.evrotix.FishingJoyExpand.ShadowFishingJoyExpand.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6 to 12: the activity's requests to the game server (its stand-in) and what they hand the game. */
@RunWith(RobolectricTestRunner.class)
public class GameServerJobsTest {
	private GameServer server;
	private FishingJoyExpand game;

	@Before
	public void startGame() throws Exception {
		server = new GameServer();
		game = Start.launch().get();
		game.tvsdk_URL = server.url;
	}

	@After
	public void stopServer() {
		server.stop();
		ShadowFishingJoyExpand.vipLevel = 0;
	}

	private void runHandlers() {
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void loginRewardsReachTheGameInOrder() {
		for (int i = 0; i < 7; i++) {
			server.loginItems.add(new String[] { String.valueOf(11 + i), "item " + i, String.valueOf(5 * i + 1) });
		}
		game.cocos2dx_loginDataReq();
		assertEquals(List.of("nativeLoginDataNtfLoop(0, 11, 1)", "nativeLoginDataNtfLoop(1, 12, 6)",
				"nativeLoginDataNtfLoop(2, 13, 11)", "nativeLoginDataNtfLoop(3, 14, 16)",
				"nativeLoginDataNtfLoop(4, 15, 21)", "nativeLoginDataNtfLoop(5, 16, 26)",
				"nativeLoginDataNtfLoop(6, 17, 31)"), calls);

		server.loginItems.remove(6);
		calls.clear();
		game.cocos2dx_loginDataReq();
		assertTrue(calls.isEmpty());
	}

	@Test
	public void scoresMakeTheTopListAndRank() {
		game.account = "alice";
		game.cocos2dx_saveScore(500);
		game.cocos2dx_saveScore(300);
		game.cocos2dx_getRank();
		game.account = "bob";
		game.cocos2dx_getRank();
		game.cocos2dx_saveScore(700);
		game.cocos2dx_getTopList(10);
		game.cocos2dx_getRank();
		assertEquals(List.of("nativeMyRank(1, alice, alice)", "nativeTopListNtfLoop(1, bob, bob, 700)",
				"nativeTopListNtfLoop(2, alice, alice, 500)", "nativeMyRank(1, bob, bob)"), calls);

		server.page = "<html>Service unavailable</html>";
		calls.clear();
		game.cocos2dx_saveScore(900);
		game.cocos2dx_getTopList(10);
		game.cocos2dx_getRank();
		assertTrue(calls.isEmpty());
	}

	@Test
	public void redemptionCodeGivesItsItemsOnce() throws Exception {
		server.codes.put("GIFT-7", List.of(new Object[] { 3, "Gold", 1000 }, new Object[] { 8, "Net", 2 }));
		server.page = "<html>Service unavailable</html>";
		game.cocos2dx_Redemption_Code("GIFT-7");
		runHandlers();
		assertTrue(await("nativeRedmptionNtf(false, 0, , 0)"));
		server.page = null;
		calls.clear();
		game.cocos2dx_Redemption_Code("GIFT-7");
		runHandlers();
		assertTrue(await("nativeRedmptionNtf(true, 8, Net, 2)"));
		assertFalse(ShadowFishingJoyExpand.onMainThread);
		game.cocos2dx_Redemption_Code("GIFT-7");
		runHandlers();
		assertTrue(await("nativeRedmptionNtf(false, 0, , 0)"));
		assertEquals(List.of("nativeRedmptionNtf(true, 3, Gold, 1000)", "nativeRedmptionNtf(true, 8, Net, 2)",
				"nativeRedmptionNtf(false, 0, , 0)"), calls);
	}

	@Test
	public void phoneCardStockIsAskedWithTheVipLevel() throws Exception {
		server.cards.put(3, 5);
		server.cards.put(4, 1);
		ShadowFishingJoyExpand.vipLevel = 2;
		game.cocos2dx_ReqTeleCardQualification10();
		runHandlers();
		assertTrue(await("nativeNtfTeleCardQualification10(5)"));
		game.cocos2dx_ReqTeleCardQualification200();
		runHandlers();
		assertTrue(await("nativeNtfTeleCardQualification200(1)"));
		assertFalse(ShadowFishingJoyExpand.onMainThread);
		assertEquals(List.of("nativeGetVipLevel()", "nativeNtfTeleCardQualification10(5)",
				"nativeGetVipLevel()", "nativeNtfTeleCardQualification200(1)"), calls);
		assertTrue(server.requests.get(0).contains("PropID=3&Type=2&"));
		assertTrue(server.requests.get(1).contains("PropID=4&Type=2&"));
	}

	@Test
	public void phoneCardIsClaimedWhileStockLasts() throws Exception {
		server.cards.put(3, 1);
		server.page = "<html>Service unavailable</html>";
		game.cocos2dx_ReqTeleCard10("13800138000");
		runHandlers();
		assertTrue(await("nativeNtfUseTeleCard10(false)"));
		server.page = null;
		server.requests.clear();
		calls.clear();
		game.cocos2dx_ReqTeleCard10("13800138000");
		runHandlers();
		assertTrue(await("nativeNtfUseTeleCard10(true)"));
		assertFalse(ShadowFishingJoyExpand.onMainThread);
		assertEquals(0, (int) server.cards.get(3));
		assertTrue(server.requests.get(0).contains("Phone=13800138000&Type=HF&Value=10&"));

		game.cocos2dx_ReqTeleCard200("1380013800");
		runHandlers();
		Thread.sleep(300);
		calls.clear();
		game.cocos2dx_ReqTeleCard10("13800138000");
		runHandlers();
		assertTrue(await("nativeNtfUseTeleCard10(false)"));
		assertEquals(List.of("nativeNtfUseTeleCard10(false)"), calls);
		assertEquals(2, server.requests.size());
	}
}
