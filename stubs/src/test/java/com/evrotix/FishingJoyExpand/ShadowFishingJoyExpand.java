// Stand-in for the C++ game behind FishingJoyExpand's native methods: a Robolectric shadow that
// records and prints each native call the Java side makes, and whether the latest came on the main
// thread; nativeGetVipLevel answers `vipLevel`.
package com.evrotix.FishingJoyExpand;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(FishingJoyExpand.class)
public class ShadowFishingJoyExpand extends ShadowActivity {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	public static volatile int vipLevel = 0;
	public static volatile boolean onMainThread;

	private static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i == 0 ? "" : ", ").append(args[i]);
		}
		System.out.println("game <- " + call.append(')'));
		onMainThread = Looper.getMainLooper().isCurrentThread();
		calls.add(call.toString());
	}

	/** Waits at most five seconds for a call that another thread makes. */
	public static boolean await(String call) throws InterruptedException {
		return await(calls, call);
	}

	/** Waits at most five seconds for another thread to add the call to the list. */
	public static boolean await(List<String> list, String call) throws InterruptedException {
		for (int i = 0; i < 500 && !list.contains(call); i++) {
			Thread.sleep(10);
		}
		return list.contains(call);
	}

	@Implementation
	protected static void nativePaySuccess(int shopIdx) {
		record("nativePaySuccess", shopIdx);
	}

	@Implementation
	protected static void nativePayFailed(int shopIdx) {
		record("nativePayFailed", shopIdx);
	}

	@Implementation
	protected static void nativeTVInputKey(int key) {
		record("nativeTVInputKey", key);
	}

	@Implementation
	protected static void nativeLoginDataNtfLoop(int index, int itemID, int itemValue) {
		record("nativeLoginDataNtfLoop", index, itemID, itemValue);
	}

	@Implementation
	protected static void nativeTopListNtfLoop(int nIdx, String account, String nickName, int score) {
		record("nativeTopListNtfLoop", nIdx, account, nickName, score);
	}

	@Implementation
	protected static void nativeMyRank(int nRank, String account, String nickName) {
		record("nativeMyRank", nRank, account, nickName);
	}

	@Implementation
	protected static void nativeRedmptionNtf(boolean bSuccess, int itemId, String itemName, int nCount) {
		record("nativeRedmptionNtf", bSuccess, itemId, itemName, nCount);
	}

	@Implementation
	protected static void nativeNotifyHaveGift() {
		record("nativeNotifyHaveGift");
	}

	@Implementation
	protected static void nativeNtfTeleCardQualification10(int nTeleCardNum) {
		record("nativeNtfTeleCardQualification10", nTeleCardNum);
	}

	@Implementation
	protected static void nativeNtfTeleCardQualification200(int nTeleCardNum) {
		record("nativeNtfTeleCardQualification200", nTeleCardNum);
	}

	@Implementation
	protected static void nativeNtfUseTeleCard10(boolean bResult) {
		record("nativeNtfUseTeleCard10", bResult);
	}

	@Implementation
	protected static void nativeNtfUseTeleCard200(boolean bResult) {
		record("nativeNtfUseTeleCard200", bResult);
	}

	@Implementation
	protected static int nativeGetVipLevel() {
		record("nativeGetVipLevel");
		return vipLevel;
	}
}
