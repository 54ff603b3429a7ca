/*
 * Connects a Cocos2d-x game's native layer to a TV payment SDK, an analytics agent and an HTTP
 * game server, and also serves as the game's Android activity. onCreate sets up the SDK, reads the
 * user and the price limit from its JSON reply, then logs in on a worker thread. When login
 * finishes, a main-thread handler gathers unfinished orders into the static productOrder list.
 * Payments, redemption codes and phone-card requests travel as Message objects: payments go
 * through a main-thread handler and then a fresh thread, and server requests share one
 * HandlerThread looper. Results return to native code through static native callbacks, and every
 * server call is signed with an MD5 of its concatenated values plus a private key.
 */
package com.evrotix.FishingJoyExpand;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.holyblade.tv.sdk.TVSDKClient;
import com.holyblade.tv.sdk.TVSDKGlobe;
import com.umeng.analytics.game.UMGameAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields shared by the main thread, the login thread, per-payment threads and the
 * request looper. Several fields are static so that static code such as checkUnfinishedOrders can
 * reach them.
 */
public class FishingJoyExpand extends Cocos2dxActivity {

	public static FishingJoyExpand Instance = null;

	/**
	 * onCreate sets Instance to the live activity, so this only builds a new object when onCreate
	 * has not yet run.
	 */
	public static Object getInstance() {
		if (null == Instance) {
			Instance = new FishingJoyExpand();
		}

		return Instance;
	}

	/**
	 * Native callbacks are invoked from whichever Java thread reaches them, including payment
	 * threads and the request looper.
	 */
	private static native void nativePaySuccess(int shopIdx);

	private static native void nativePayFailed(int shopIdx);

	private static native void nativeStartGameCallBack();

	private static native void nativeTVInputKey(int key);

	private static native void nativeLoginDataNtf(ArrayList<Integer> itemIds,
			ArrayList<Integer> itemVales);

	private static native void nativeLoginDataNtfLoop(int index, int itemID,
			int itemValue);

	private static native void nativeTopListNtfLoop(int nIdx, String account,
			String nickName, int score);

	private static native void nativeMyRank(int nRank, String account,
			String nickName);

	private static native void nativeRedmptionNtf(boolean bSuccess,
			int itemId, String itemName, int nCount);

	private static native void nativeNotifyHaveGift();

	private static native void nativeNtfTeleCardQualification10(
			int nTeleCardNum);

	private static native void nativeNtfTeleCardQualification200(
			int nTeleCardNum);

	private static native void nativeNtfUseTeleCard10(boolean bResult);

	private static native void nativeNtfUseTeleCard200(boolean bResult);

	/**
	 * ReqTeleCardQualification queries this and sends the value to the server as the Type
	 * parameter.
	 */
	private static native int nativeGetVipLevel();

	/**
	 * Message code the login thread posts once tvsdk.login() returns.
	 */
	public static final int STAGE_GAME = 1;
	/**
	 * onCreate resets this to -1, and pay sets it to the shop index of the latest payment attempt.
	 */
	private static int g_channel;

	/**
	 * Created in onCreate on the activity's thread, so checkUnfinishedOrders runs there and not on
	 * the login thread.
	 */
	class MessageHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STAGE_GAME: {
				checkUnfinishedOrders();
			}
				break;
			}
		}
	}

	MessageHandler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first so that getInstance and the static context refer to this activity.
		Instance = this;
		context = this;
		g_channel = -1;
		// Fallback price limit, replaced below when the SDK reply carries a maxPrice.
		g_limitPrice = 100;

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getApplication().getPackageName(), 0);
			apkName = pInfo.applicationInfo.loadLabel(getPackageManager())
					.toString();
			apkVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException E) {
			// apkVersion prefixes the log lines, so a failed package lookup still gives them a
			// label.
			apkVersion = "ev1.01";
		}

		// Kept in a static field so the static checkUnfinishedOrders can use the client.
		tvsdk = new TVSDKClient();
		// deviceId and userId are sent empty, and the identity is taken from the reply instead.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cpId", cpId);
		map.put("gameId", gameId);
		map.put("key", key);
		map.put("isNetGame", "false");
		map.put("deviceId", "");
		map.put("userId", "");
		// The reply is the JSON parsed below; getKeyCodes then fills the custom key codes before
		// key events are handled.
		String userInfo = tvsdk.init(map, this);
		getKeyCodes();
		System.out.println(apkVersion + "userInfo::::" + userInfo);

		try {
			// Keys are read in order, so a JSONException at any key leaves that value and all
			// later ones at their defaults. A non-numeric maxPrice throws NumberFormatException,
			// which this catch does not cover.
			JSONObject json = new JSONObject(userInfo);
			platformId = json.getString("bossId");
			account = json.getString("userId");
			String maxPrice = json.getString("maxPrice");
			g_limitPrice = Integer.parseInt(maxPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The handler is created before the login thread starts, because that thread posts to it.
		messageHandler = new MessageHandler();
		Thread login_t = new Thread() {
			public void run() {
				tvsdk.login();
				// The flag is set before the message is posted, so cocos2dx_IsTVLoginFinished can
				// report true before unfinished orders have been collected.
				g_IsTVLoginFinished = true;

				Message m = Message.obtain();
				m.what = STAGE_GAME;
				messageHandler.sendMessage(m);
			}
		};
		login_t.start();

		UMGameAgent.init(this);
		UMGameAgent.setDebugMode(false);
		UMGameAgent.setAutoLocation(false);
	}

	/**
	 * Reads the SDK's paid but undelivered order codes, a JSON array of strings, and appends each
	 * code's shop index to productOrder. Nothing is delivered here; native code is only told that
	 * gifts are waiting. A code whose last character is not a digit throws NumberFormatException,
	 * which neither catch covers.
	 */
	private static void checkUnfinishedOrders() {
		String UnfinshOrders = tvsdk.getUnfinshOrders();
		if (UnfinshOrders != null && !UnfinshOrders.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(UnfinshOrders);
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						String hasPayOrder = jsonArray.getString(i);
						// the last character of the order code is the product index
						int productID = Integer.parseInt(hasPayOrder.substring(
								hasPayOrder.length() - 1, hasPayOrder.length()));
						// Example: getOnlyID for account u1, time 1000, random 42 and shop index 3
						// yields u11000423, whose last character gives back 3. A two-digit index
						// would come back as its last digit only.
						productOrder.add(productID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The signal fires once, after the whole array is scanned. It also fires for entries
			// left from earlier calls, because the list is not cleared here.
			if (!productOrder.isEmpty()) {
				nativeNotifyHaveGift();
			}
		}
	}

	/**
	 * Concatenates account, current milliseconds, a random 0 to 99 and the shop index with no
	 * separators. checkUnfinishedOrders depends on the shop index being the final character.
	 */
	private String getOnlyID(int shopIdx) {
		long t = System.currentTimeMillis();

		return account + t + getRandom(100) + shopIdx;

	}

	/**
	 * Java's % keeps the sign of the dividend, so adding n and applying % again maps any int into
	 * 0..n-1. Example with n = 100: nextInt -7 gives -7 % 100 = -7, then (-7 + 100) % 100 = 93.
	 */
	private int getRandom(int n) {
		Random random = new Random();
		return (random.nextInt() % n + n) % n;
	}

	/**
	 * Built with no looper argument, so it binds to the thread that constructs the activity.
	 * cocos2dx_BuyActivity can therefore post from any thread.
	 */
	private Handler mPayHandler = new Handler() {
		public void handleMessage(Message msg) {
			pay(msg.what);
		}
	};

	private Handler mLogHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Shows the toast on the activity's thread, since cocos2dx_getAwards reaches it by message.
	 */
	private Handler mGetAwardHintHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(context, "Your unfinished orders have been delivered",
					Toast.LENGTH_SHORT).show();
		}
	};

	// The game server requests that the handlers below are sent run here, off the main thread.
	private Looper mRequestLooper = startRequestThread();

	/**
	 * Starts a dedicated thread and waits in getLooper until its looper exists, so handlers built
	 * on it can queue work at once. A field initializer calls it, so it runs during construction,
	 * before onCreate.
	 */
	private static Looper startRequestThread() {
		HandlerThread thread = new HandlerThread("requests");
		thread.start();
		return thread.getLooper();
	}

	/**
	 * Field initializers run in textual order, so mRequestLooper is already set here and for the
	 * two later request handlers. Placing those fields above it would pass null to
	 * Handler(Looper).
	 */
	private Handler mCodeHandler = new Handler(mRequestLooper) {
		public void handleMessage(Message msg) {
			try {
				sendRedemptionCode();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Written by the login thread and read through cocos2dx_IsTVLoginFinished.
	 */
	public static boolean g_IsTVLoginFinished = false;

	/**
	 * Indexed by the shop index given to pay. Only indexes 0 to 5 exist; any other index throws on
	 * the payment thread.
	 */
	public String productId[] = { "tvp102001001",
			"tvp102001002",
			"tvp102001003",
			"tvp102001004",
			"tvp102001005",
			"tvp102001006" };

	/**
	 * Six amounts parallel to productId.
	 */
	public int productRMB[] = { 10, 30, 50, 100, 10, 10 };



	public String apkName = "";
	public String apkVersion = "";
	public String cpId = "YOUR_CP_ID";
	public String gameId = "YOUR_GAME_ID";
	public String key = "YOUR_TVSDK_KEY";

	/**
	 * Defaults kept when the SDK reply in onCreate cannot be parsed; otherwise bossId and userId
	 * overwrite them.
	 */
	public String platformId = "300";
	public String account = "test001";
	public static int g_limitPrice;
	public static TVSDKClient tvsdk;
	public static Context context;
	/**
	 * Shop indexes of undelivered orders, filled by checkUnfinishedOrders and drained by
	 * cocos2dx_getAwards.
	 */
	public static ArrayList<Integer> productOrder = new ArrayList<Integer>();

	/**
	 * Shared between the caller of cocos2dx_Redemption_Code and the request looper. A second call
	 * before the first request runs means both requests send the newer code.
	 */
	public static String gRedemptionCode = "1000";
	/**
	 * Same hand-off for cocos2dx_ReqTeleCard10 and cocos2dx_ReqTeleCard200, read later by
	 * ReqTeleCard on the looper.
	 */
	public static String gTeleNumber = "";

	/**
	 * Appended last to every signed string before hashing, and never placed in a URL itself.
	 */
	public String game_PrivateKey = "YOUR_GAME_PRIVATE_KEY";
	public String tvsdk_URL = "http://gameserver.example/OTTGame";

	/**
	 * msg.what carries the PropID to check: 3 or 4, from the two qualification request methods.
	 */
	private Handler mReqTeleCardQualificationHandler = new Handler(mRequestLooper) {
		public void handleMessage(Message msg) {
			try {
				ReqTeleCardQualification(msg.what);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * msg.what is the card value, 10 or 200, used both as the request Value and to pick the
	 * callback.
	 */
	private Handler mReqTeleCardHandler = new Handler(mRequestLooper) {
		public void handleMessage(Message msg) {
			int PropType = msg.what;
			try {
				ReqTeleCard(PropType);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Runs tvsdk.pay on a fresh thread, away from the handler's thread. With an empty account it
	 * returns with no callback, so native code hears neither success nor failure.
	 */
	private void pay(final int index) {
		Thread pay_t = new Thread() {
			public void run() {
				if (account.isEmpty()) {
					return;
				}
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("productId", productId[index]);
				paramMap.put("notifyUrl", "");
				paramMap.put("gameExtend", "");
				paramMap.put("orderCode", getOnlyID(index));
				paramMap.put("userId", account);
				g_channel = index;
				// A reply whose payResult is the string true counts as success; otherwise
				// payResultInfo is read. A missing payResultInfo lands in the catch and is also
				// reported as failure.
				String result = tvsdk.pay(paramMap);
				System.out.println(apkVersion + "result::::" + result);
				if (null != result) {
					try {
						JSONObject resultJson = new JSONObject(result);
						String payResult = resultJson.getString("payResult");
						if (payResult.equals("true")) {
							updateResult(true, index, "null");
						} else {
							String payResultInfo = resultJson
									.getString("payResultInfo");
							updateResult(false, index, payResultInfo);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						updateResult(false, index, "result error");
					}
				} else {
					updateResult(false, index, "result null");
				}
			}
		};
		pay_t.start();
	}

	/**
	 * Reports the outcome to native code on another new thread; msg is not passed on. On success
	 * it also records a payment with the analytics agent.
	 */
	private void updateResult(boolean type, final int index, String msg) {

		if (type) {

			Thread payOK_t = new Thread() {
				public void run() {
					nativePaySuccess(index);
					// Analytics price by shop index: 2, 4, 5 and 6 give 10, 3 gives 30, 7 gives 50
					// and 10 gives 100. Every other index, including 0 and 1, stays at 1.
					double fPrice = 1;
					switch (index) {
					case 2:
						fPrice = 10;
						break;
					case 3:
						fPrice = 30;
						break;
					case 4:
					case 5:
					case 6:
						fPrice = 10;
						break;
					case 7:
						fPrice = 50;
						break;
					case 10:
						fPrice = 100;
						break;
					}
					UMGameAgent.pay(fPrice, 1, 2);
				}
			};

			payOK_t.start();

		} else {
			Thread payFailed_t = new Thread() {
				public void run() {
					nativePayFailed(index);
				}
			};
			payFailed_t.start();
		}
	}

	public int MYKEY_UP = 0;
	public int MYKEY_DOWN = 0;
	public int MYKEY_LEFT = 0;
	public int MYKEY_RIGHT = 0;
	public int MYKEY_OK = 0;
	public int MYKEY_BACK = 0;
	public int MYKEY_CAIDAN = 0;

	/**
	 * Takes the SDK's seven custom key codes in fixed order: up, down, left, right, ok, back,
	 * menu. Until this runs all seven are 0, and an array shorter than seven throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void getKeyCodes() {
		int[] resList = TVSDKClient.getKeyCodes();
		MYKEY_UP = resList[0];
		MYKEY_DOWN = resList[1];
		MYKEY_LEFT = resList[2];
		MYKEY_RIGHT = resList[3];
		MYKEY_OK = resList[4];
		MYKEY_BACK = resList[5];
		MYKEY_CAIDAN = resList[6];
	}

	/**
	 * Maps a press to codes 1 to 8: 1 up, 2 down, 3 left, 4 right, 5 ok, 6 back, 7 menu, 8 the
	 * digit-1 keys. Standard codes and SDK codes are both accepted, and the first matching branch
	 * wins. While the custom codes are still 0, KEYCODE_UNKNOWN (0) matches the back branch.
	 * Unmatched keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRs = true;
		Log.i("log", apkVersion + "-----------------on key Down:" + keyCode
				+ "----------------");
		if (keyCode == KeyEvent.KEYCODE_BACKSLASH
				|| keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == this.MYKEY_BACK ) {

			nativeTVInputKey(6);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == this.MYKEY_UP) {
			nativeTVInputKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == this.MYKEY_DOWN) {
			nativeTVInputKey(2);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == this.MYKEY_LEFT) {
			nativeTVInputKey(3);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == this.MYKEY_RIGHT) {
			nativeTVInputKey(4);
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_NUMPAD_ADD
				|| keyCode == this.MYKEY_CAIDAN) {
			nativeTVInputKey(7);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == this.MYKEY_OK) {
			nativeTVInputKey(5);
		} else if (keyCode == KeyEvent.KEYCODE_NUMPAD_1
				|| keyCode == KeyEvent.KEYCODE_1
				|| keyCode == KeyEvent.KEYCODE_BUTTON_1) {
			nativeTVInputKey(8);
		} else {
			bRs = super.onKeyDown(keyCode, event);
		}
		return bRs;
	}

	/**
	 * Mirrors onKeyDown with every code raised by 8 so native code can tell a release from a
	 * press; for example back gives 14, up 9 and ok 13.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean bRs = true;
		Log.i("log", apkVersion + "-----------------on key Up:" + keyCode
				+ "----------------");
		if (keyCode == KeyEvent.KEYCODE_BACKSLASH
				|| keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == this.MYKEY_BACK ) {
			nativeTVInputKey(14);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == this.MYKEY_UP) {
			nativeTVInputKey(9);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == this.MYKEY_DOWN) {
			nativeTVInputKey(10);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == this.MYKEY_LEFT) {
			nativeTVInputKey(11);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == this.MYKEY_RIGHT) {
			nativeTVInputKey(12);
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_NUMPAD_ADD
				|| keyCode == this.MYKEY_CAIDAN) {
			nativeTVInputKey(15);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == this.MYKEY_OK) {
			nativeTVInputKey(13);
		} else if (keyCode == KeyEvent.KEYCODE_NUMPAD_1
				|| keyCode == KeyEvent.KEYCODE_1
				|| keyCode == KeyEvent.KEYCODE_BUTTON_1) {
			nativeTVInputKey(16);
		} else {
			bRs = super.onKeyUp(keyCode, event);
		}
		return bRs;
	}

	/**
	 * Queues the shop index as the message code, so pay starts on mPayHandler's thread.
	 */
	public void cocos2dx_BuyActivity(int shopIdx) {
		mPayHandler.obtainMessage(shopIdx).sendToTarget();
	}

	public String cocos2dx_getPlatformID() {
		return platformId;
	}

	public String cocos2dx_getUserID() {
		return account;
	}

	public int cocos2dx_getLimitPrice() {
		return g_limitPrice;
	}

	/**
	 * Replays each pending order as a successful payment in collection order, shows one toast if
	 * any existed, then empties the list.
	 */
	public void cocos2dx_getAwards() {
		for (int i = 0; i < productOrder.size(); i++) {
			int productID = productOrder.get(i);
			nativePaySuccess(productID);
		}
		if (productOrder.size() > 0) {
			mGetAwardHintHandler.obtainMessage(0).sendToTarget();
		}
		productOrder.clear();
	}

	/**
	 * The login-data, score, top-list and rank requests run on the caller's thread and wait for
	 * the server reply. The redemption and phone-card requests use the looper instead.
	 * IOExceptions here are only printed.
	 */
	public void cocos2dx_loginDataReq() {
		try {
			getLoginData();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void cocos2dx_saveScore(int score) {
		try {
			saveScore(score);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void cocos2dx_getTopList(int nCount) {
		try {
			getTopList(nCount);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void cocos2dx_getRank() {
		try {
			getRank();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the SDK and finishes the activity. System.exit then ends the process right away,
	 * before the scheduled finish can complete.
	 */
	public void cocos2dx_closeSDK() {

		Log.i("log", apkVersion + "-----------------tvsdk.close()----------------");
		tvsdk.close();

		this.finish();
		System.exit(0);
	}

	public void cocos2dx_log(int idx) {
		Log.i("log", apkVersion + "================Ln:" + idx);
	}

	public boolean cocos2dx_IsTVLoginFinished() {
		return g_IsTVLoginFinished;
	}

	/**
	 * Returns the lowercase hex MD5 of s, 32 characters, hashing the bytes of the platform default
	 * charset; it returns null if hashing fails. For byte 0xA3 (-93), >>> 4 & 0xf gives 10 (a)
	 * despite the sign extension, and & 0xf gives 3, so the pair is a3.
	 */
	public String getMD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = s.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Signs platformId, gameId and the key, then keeps only the last response line containing
	 * Description. Items reach native code only when the Result digit is 0 and exactly seven ids
	 * and seven counts were parsed.
	 */
	public void getLoginData() throws IOException {
		String sign = getMD5(platformId + gameId + game_PrivateKey);
		URL url = new URL(tvsdk_URL
				+ "/HttpService/GetLoginData.ashx?" + "GameID=" + gameId + "&"
				+ "BossID=" + platformId + "&" + "sign=" + sign);
		URLConnection conn = url.openConnection();
		String sJson = "";

		BufferedReader ins = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String inStr;
		while ((inStr = ins.readLine()) != null) {
			if (inStr.contains("Description")) {
				sJson = inStr;
			}
		}
		ins.close();

		// Result is read by position. In "Result":0 the letters take offsets 0 to 5, the quote 6
		// and the colon 7, so offset 8 is the digit; with Result at index 20, the character at 28
		// is taken.
		if (sJson.contains("Result")
				&& sJson.substring(sJson.indexOf("Result") + 8,
						sJson.indexOf("Result") + 9).equals("0")) {
			ArrayList<Integer> itemsIDArray = myJsonIDList(sJson);
			ArrayList<Integer> itemsValueArray = myJsonValueList(sJson);
			if (itemsIDArray.size() == 7 && itemsValueArray.size() == 7) {
				for (int i = 0; i < itemsIDArray.size(); i++) {
					int itemID = itemsIDArray.get(i);
					int itemValue = itemsValueArray.get(i);
					nativeLoginDataNtfLoop(i, itemID, itemValue);
				}
			}
		}
	}

	// Reads the quoted PropID values out of the raw response text by fixed offsets.
	public ArrayList<Integer> myJsonIDList(String result) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		// The list runs from 10 characters past the P of PropID to 4 before PropName, so it
		// depends on the exact quoting and spacing of the server text. Each cell loses two
		// characters at each end: a cell shorter than four throws StringIndexOutOfBoundsException,
		// and a non-numeric rest throws NumberFormatException. getLoginData catches neither.
		int countStart = result.indexOf("PropID") + 10;
		int countEnd = result.indexOf("PropName") - 4;
		String[] subs = result.substring(countStart, countEnd).split(",");
		for (String cell : subs) {
			String _sub = cell.substring(2, cell.length() - 2);
			int i = Integer.valueOf(_sub);
			ret.add(i);
		}
		return ret;
	}

	// Reads the quoted Count values out of the raw response text by fixed offsets.
	public ArrayList<Integer> myJsonValueList(String result) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		// Same scheme, from 9 characters past Count to 4 before PropID. The counts must come
		// before the ids in the text; otherwise the start passes the end and substring throws.
		int countStart = result.indexOf("Count") + 9;
		int countEnd = result.indexOf("PropID") - 4;
		String[] subs = result.substring(countStart, countEnd).split(",");
		for (String cell : subs) {
			String _sub = cell.substring(2, cell.length() - 2);
			int i = Integer.valueOf(_sub);
			ret.add(i);
		}
		return ret;
	}

	/**
	 * Signs account, platformId, gameId, the account again (sent as NickName) and the score. The
	 * Result is parsed, but no native callback follows either way.
	 */
	public void saveScore(int score) throws IOException {
		String sign = getMD5(account + platformId + "" + gameId + account
				+ score + game_PrivateKey);
		URL url = new URL(tvsdk_URL + "/CommonService/SaveScore.ashx?"
				+ "BossID=" + platformId + "&" + "GameID=" + gameId + "&"
				+ "Account=" + account + "&" + "NickName=" + account + "&"
				+ "Score=" + score + "&" + "sign=" + sign);
		URLConnection conn = url.openConnection();
		String sJson = "";
		BufferedReader ins = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String inStr;
		while ((inStr = ins.readLine()) != null) {
			if (inStr.contains("Description")) {
				sJson = inStr;
			}
		}
		ins.close();
		try {
			// Trims the text to start two characters before Description, where the opening brace
			// and quote are expected. If Description is missing, max keeps index 0 and the whole
			// text is parsed.
			sJson = sJson.substring(Math.max(0, sJson.indexOf("Description") - 2));
			JSONObject jsonObject = new JSONObject(sJson);
			int Result = jsonObject.getInt("Result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the top nCount entries. Description is itself a JSON string holding three parallel
	 * arrays, and rows go to native code with ranks starting at 1, for as many rows as Account
	 * has.
	 */
	public void getTopList(int nCount) throws IOException {
		String Num = String.valueOf(nCount);
		String sign = getMD5(platformId + "" + gameId + Num + game_PrivateKey);
		URL url = new URL(tvsdk_URL + "/CommonService/GetToplist.ashx?"
				+ "BossID=" + platformId + "&" + "GameID=" + gameId + "&"
				+ "Num=" + Num + "&" + "sign=" + sign);
		URLConnection conn = url.openConnection();
		String sJson = "";
		BufferedReader ins = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String inStr;
		while ((inStr = ins.readLine()) != null) {
			if (inStr.contains("Description")) {
				sJson = inStr;
			}
		}
		ins.close();
		try {
			sJson = sJson.substring(Math.max(0, sJson.indexOf("Description") - 2));
			JSONObject jsonObject = new JSONObject(sJson);
			int Result = jsonObject.getInt("Result");
			if (Result == 0) {
				String Description = jsonObject.getString("Description");
				JSONObject desJS = new JSONObject(Description);
				JSONArray AccountArray = desJS.getJSONArray("Account");
				JSONArray NickNameArray = desJS.getJSONArray("NickName");
				JSONArray ScoreArray = desJS.getJSONArray("Score");
				int listLength = AccountArray.length();
				if (listLength > 0) {
					// A NickName or Score array shorter than Account throws JSONException partway
					// through, after the earlier rows were already delivered.
					for (int i = 0; i < listLength; i++) {
						nativeTopListNtfLoop(i + 1, AccountArray.getString(i),
								NickNameArray.getString(i),
								ScoreArray.getInt(i));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signs account, platformId and gameId. On Result 0, native code gets the rank with the
	 * account passed as both account and nickname; otherwise it gets nothing.
	 */
	public void getRank() throws IOException {
		String sign = getMD5(account + platformId + "" + gameId
				+ game_PrivateKey);
		URL url = new URL(tvsdk_URL + "/CommonService/GetRank.ashx?"
				+ "BossID=" + platformId + "&" + "GameID=" + gameId + "&"
				+ "Account=" + account + "&" + "sign=" + sign);
		URLConnection conn = url.openConnection();
		String sJson = "";
		BufferedReader ins = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String inStr;
		while ((inStr = ins.readLine()) != null) {
			if (inStr.contains("Description")) {
				sJson = inStr;
			}
		}
		ins.close();
		try {
			sJson = sJson.substring(Math.max(0, sJson.indexOf("Description") - 2));
			JSONObject jsonObject = new JSONObject(sJson);
			int Result = jsonObject.getInt("Result");
			if (Result == 0) {
				String Description = jsonObject.getString("Description");
				JSONObject desJS = new JSONObject(Description);
				int Rank = desJS.getInt("Rank");
				nativeMyRank(Rank, account, account);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the code first, then posts an empty message; the request looper reads the field when
	 * the message runs.
	 */
	public void cocos2dx_Redemption_Code(String Code) {
		gRedemptionCode = Code;
		mCodeHandler.obtainMessage(0).sendToTarget();
	}

	/**
	 * Joins all response lines before trimming, so a JSON object that spans lines still parses.
	 * Each prop produces one success callback, and empty arrays produce none. A non-zero Result or
	 * a JSON error gives one failure callback with item 0 and an empty name; an IOException gives
	 * no callback.
	 */
	public void sendRedemptionCode() throws IOException {
		String sign = getMD5(platformId + gRedemptionCode + gameId + account
				+ game_PrivateKey);
		URL url = new URL(tvsdk_URL + "/HttpService/GetDataByCDKey.ashx?"
				+ "BossID=" + platformId + "&" + "UserID=" + account + "&"
				+ "GameID=" + gameId + "&" + "CDKey=" + gRedemptionCode + "&"
				+ "sign=" + sign);
		URLConnection conn = url.openConnection();
		String result = "";
		BufferedReader ins = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String inStr;
		while ((inStr = ins.readLine()) != null) {
			result += inStr;
		}
		ins.close();
		try {
			result = result.substring(Math.max(0, result.indexOf("Description") - 2));
			JSONObject jsonObject = new JSONObject(result);
			int Result = jsonObject.getInt("Result");
			if (Result == 0) {
				String Description = jsonObject.getString("Description");
				JSONObject desJS = new JSONObject(Description);
				JSONArray PropIDArray = desJS.getJSONArray("PropID");
				JSONArray PropNameArray = desJS.getJSONArray("PropName");
				JSONArray CountArray = desJS.getJSONArray("Count");
				int listLength = PropIDArray.length();
				if (listLength > 0) {
					for (int i = 0; i < listLength; i++) {
						nativeRedmptionNtf(true, PropIDArray.getInt(i),
								PropNameArray.getString(i),
								CountArray.getInt(i));
					}
				}
			} else {
				nativeRedmptionNtf(false, 0, "", 0);
			}
		} catch (JSONException e) {
			nativeRedmptionNtf(false, 0, "", 0);
			e.printStackTrace();
		}
	}

	/**
	 * Messages 3 and 4 are the PropIDs sent to the server and then matched in its reply.
	 */
	public void cocos2dx_ReqTeleCardQualification10() {
		mReqTeleCardQualificationHandler.obtainMessage(3).sendToTarget();
	}

	public void cocos2dx_ReqTeleCardQualification200() {
		mReqTeleCardQualificationHandler.obtainMessage(4).sendToTarget();
	}

	/**
	 * The number is stored before posting; ReqTeleCard later requires exactly 11 characters.
	 */
	public void cocos2dx_ReqTeleCard10(String telenumber) {
		gTeleNumber = telenumber;
		mReqTeleCardHandler.obtainMessage(10).sendToTarget();
	}

	public void cocos2dx_ReqTeleCard200(String telenumber) {
		gTeleNumber = telenumber;
		mReqTeleCardHandler.obtainMessage(200).sendToTarget();
	}

	public int cocos2dx_getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Runs on the request looper, so nativeGetVipLevel is called from that thread. The reply's
	 * PropID, not the requested one, picks the callback. Any other PropID, a non-zero Result, an
	 * IOException or a JSON error gives no callback.
	 */
	public void ReqTeleCardQualification(int PropID) throws IOException {
		String PropIDStr = String.valueOf(PropID);
		String Type = String.valueOf(nativeGetVipLevel());
		String sign = getMD5(account + platformId + "" + gameId + PropIDStr
				+ Type + game_PrivateKey);
		URL url = new URL(tvsdk_URL
				+ "/CommonService/GetAwardProp.ashx?" + "Account=" + account
				+ "&" + "BossID=" + platformId + "&" + "GameID=" + gameId + "&"
				+ "PropID=" + PropIDStr + "&" + "Type=" + Type + "&" + "sign="
				+ sign);
		URLConnection conn = url.openConnection();
		String result = "";
		BufferedReader ins = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String inStr;
		while ((inStr = ins.readLine()) != null) {
			result += inStr;
		}
		ins.close();
		try {
			result = result.substring(Math.max(0, result.indexOf("Description") - 2));
			JSONObject jsonObject = new JSONObject(result);
			int Result = jsonObject.getInt("Result");
			if (Result == 0) {
				String Description = jsonObject.getString("Description");
				JSONObject desJS = new JSONObject(Description);
				int retPropID = desJS.getInt("PropID");
				int retCount = desJS.getInt("Value");
				if (retPropID == 3) {
					nativeNtfTeleCardQualification10(retCount);
				} else if (retPropID == 4) {
					nativeNtfTeleCardQualification200(retCount);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A phone number that is not 11 characters long returns before the request, with no callback.
	 * Type is fixed to HF, Value is the card amount, and Extend is empty in both the signature and
	 * the URL.
	 */
	public void ReqTeleCard(int PropID) throws IOException {
		if (gTeleNumber.length() != 11) {
			return;
		}
		String Type = "HF";
		String Value = String.valueOf(PropID);
		String Extend = "";
		String sign = getMD5(account + platformId + Extend + "" + gameId
				+ gTeleNumber + Type + Value + game_PrivateKey);
		URL url = new URL(tvsdk_URL
				+ "/CommonService/SaveUserAward.ashx?" + "Account=" + account
				+ "&" + "BossID=" + platformId + "&" + "Extend=" + Extend + "&"
				+ "GameID=" + gameId + "&" + "Phone=" + gTeleNumber + "&"
				+ "Type=" + Type + "&" + "Value=" + Value + "&" + "sign="
				+ sign);
		URLConnection conn = url.openConnection();
		String result = "";
		BufferedReader ins = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String inStr;
		while ((inStr = ins.readLine()) != null) {
			result += inStr;
		}
		ins.close();
		try {
			result = result.substring(Math.max(0, result.indexOf("Description") - 2));
			JSONObject jsonObject = new JSONObject(result);
			int Result = jsonObject.getInt("Result");
			boolean bResult = false;
			if (Result == 0) {
				bResult = true;
			}
			// Only 10 and 200 have callbacks; any other PropID is sent to the server, but its
			// result is not reported.
			switch (PropID) {
			case 10:
				nativeNtfUseTeleCard10(bResult);
				break;
			case 200:
				nativeNtfUseTeleCard200(bResult);
				break;
			}
		} catch (JSONException e) {
			// An unparseable reply is reported as a failure for the same amount. An IOException
			// from the connection escapes before this point, and the handler only prints it.
			switch (PropID) {
			case 10:
				nativeNtfUseTeleCard10(false);
				break;
			case 200:
				nativeNtfUseTeleCard200(false);
				break;
			}
			e.printStackTrace();
		}
	}

	/**
	 * The SDK and the analytics agent resume after the superclass, and pause before it in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TVSDKClient.onResume(this);
		UMGameAgent.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		TVSDKClient.onPause(this);
		UMGameAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Hands each relaunch intent to the SDK after the superclass has handled it.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TVSDKGlobe.onNewIntent(intent);
	}
}
