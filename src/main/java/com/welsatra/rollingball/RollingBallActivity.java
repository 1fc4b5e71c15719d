/*
 * Hosts the Unity game on Android and connects it to an ad and billing platform library, Unity
 * Ads, Flurry analytics, Tapjoy and alarm-based reminders. Calls from the game go through the
 * internal* methods, which mostly update a field and post a message code to MyHandler; the handler
 * then runs the matching _internal* method on its looper thread. Gold, cash, the ad-free flag and
 * the offer start time live in fields that are loaded from SharedPreferencesHelper in onCreate and
 * written back through the same helper. Purchases go from callBilling to the Store's billing
 * handler, and each Goods callback adds coins, saves them and messages the Unity object
 * "Platform". The server-time listener fills currentServerTime, which the bonus and online checks
 * depend on.
 */
package com.welsatra.rollingball;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the IUnityAdsListener in onCreate, so the four onUnityAds* callbacks at the
 * end of the class receive the ad events.
 */
public class RollingBallActivity extends UnityPlayerActivity implements IUnityAdsListener {

	/**
	 * Starts the Flurry session in onStart, which onEndSession in onStop closes.
	 */
	private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

	/**
	 * Each constant is a msg.what value that MyHandler.handleMessage switches on, so the values
	 * must stay distinct; duplicate case labels would not compile.
	 */
	private final int HANDLER_RATING = 0; // 好评
	private final int HANDLER_FEATURE_VIEW_SHOW = 1;
	private final int HANDLER_FEATURE_VIEW_HIDE = 2;
	private final int HANDLER_FEATURE_SCREEN_DISABLE = 3;
	private final int HANDLER_FAKE_LOADING_HIDE = 5;
	private final int HANDLER_MOREGAMES = 6;
	private final int HANDLER_SETADFREE = 7;
	private final int HANDLER_QUITGAME = 8;
	private final int HANDLER_SAVEGOLDAMOUNTS = 9;
	private final int HANDLER_SAVE_TIME_LIMITED_OFFER = 11;
	private final int HANDLER_SAVECASHAMOUNTS = 12;
	private final int IAP_DISPOSE = 17;
	private final int IAP_CREATE_BILLING = 18;

	/**
	 * These three codes drive the platform's small full-screen ad: show, show in the exit variant,
	 * and hide.
	 */
	private final int HANDLER_FULL_SCREEN_SMALL_SHOW = 20;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 21;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE = 22;

	/**
	 * Found by id in onCreate after the loading layout is inflated, and hidden through
	 * HANDLER_FAKE_LOADING_HIDE.
	 */
	private RelativeLayout fakeLoading;

	// ===========================
	private static final Rect FEATURE_VIEW_RECT_MIDDLE = new Rect(0, 720,
			480, 800);
	/**
	 * The chosen rect becomes the obj of the feature-view message sent to the platform handler.
	 * internalShowFeatureView compares these constants by reference to skip a placement that is
	 * already selected.
	 */
	private static final Rect FEATURE_VIEW_RECT_LEFT = new Rect(0, 410, 600,
			480);
	private static final Rect FEATURE_VIEW_RECT_RIGHT = new Rect(200, 410,
			800, 480);
	private static final Rect FEATURE_VIEW_RECT_MIDDLE_LONG = new Rect(100,
			410, 700, 480);

	/**
	 * SKU_ID and COINS_ADD are parallel arrays read by index in goodsArray. The last entry grants
	 * no coins, and its Goods is built with saleCoinAdd instead.
	 */
	private static final String[] SKU_ID = { "product_1", "product_2", "product_3",
			"product_4", "product_5",  "product_6",  "product_7" };
	private static final int[] COINS_ADD = { 50, 130, 300, 650,
			1700,  3500,  0};
	/**
	 * Passed as the amount for the seventh good, whose purchase callback does not touch
	 * goldAmounts.
	 */
	private static final int saleCoinAdd = 0;
	private View mainLayout;
	private long startTime;
	private Rect featureViewRect;
	/**
	 * Passed as arg2 of the feature-view message. It starts at 0 and is only ever assigned
	 * ALIGN_PARENT_BOTTOM, so once a middle placement has been shown, later placements also carry
	 * that value.
	 */
	private int Vertical;

	// 自定义Handler对象
	private class MyHandler extends Handler {
		/**
		 * Each code runs its own _internal* method on this handler's looper thread. Codes that
		 * match no case are ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_RATING:
				_internalDirectToMarket();
				break;
			case HANDLER_FEATURE_VIEW_SHOW:
				_internalShowFeatureView();
				break;
			case HANDLER_FEATURE_VIEW_HIDE:
				_internalHideFeatureView();
				break;
			case HANDLER_FEATURE_SCREEN_DISABLE:
				_interanlDisableFeatureScreen();
				break;
			case HANDLER_FAKE_LOADING_HIDE:
				_internalHideFakeloading();
				break;
			case HANDLER_MOREGAMES:
				_internalMoreGames();
				break;
			case HANDLER_SETADFREE:
				_internalSetAdFree();
				break;
			case HANDLER_QUITGAME:
				_internalQuitGame();
				break;
			case HANDLER_SAVEGOLDAMOUNTS:
				_internalSaveGoldAmounts();
				break;
			case HANDLER_SAVE_TIME_LIMITED_OFFER:
				_internalSaveTimeLimitedOffer();
				break;
			case HANDLER_SAVECASHAMOUNTS:
				_internalSaveCashAmounts();
				break;
			case IAP_DISPOSE:
				disposeIAP();
				break;
			case IAP_CREATE_BILLING:
				creatBilling();
				break;
			case HANDLER_FULL_SCREEN_SMALL_SHOW:
				_internalShowFullScreenSmall();
				break;
			case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
				_internalShowFullScreenSmallExit();
				break;
			case HANDLER_FULL_SCREEN_SMALL_HIDE:
				_internalHideFullScreenSmall();
				break;
			}
		}
	}

	/**
	 * Created during field initialization, so it binds to the looper of the thread that constructs
	 * the activity. Posting here lets the internal* methods be called from any thread while the
	 * view and SDK work runs on that looper.
	 */
	private MyHandler myHandler = new MyHandler();

	// ///////////////////////////
	private SharedPreferencesHelper mSph;
	/**
	 * The ad-free flag is stored as the string "1" or "0" under "AdFree". Any stored value other
	 * than "1" reads as not ad-free.
	 */
	private final String ADFREE_NAME = "AdFree";
	private final String FALSE_STRING = "0";
	private final String TRUE_STRING = "1";
	private boolean mIsAdFree;

	/**
	 * The Unity GameObject and method that receive purchase notifications, with the purchased SKU
	 * string as the argument.
	 */
	private String unityBillingObjectName = "Platform";
	private String unityPurcaseSuccessFunName = "onPurcaseSuccess";

	/**** TIME BEGIN ****/
	private long currentServerTime = 0;

	/**
	 * Measured in seconds: 60 * 60 * 48 = 172800.
	 */
	private final int LIMITED_TIME = 60 * 60 * 48; // 48小时
	private final String TIME_LIMITED_OFFER_START_TIME = "time_limited_offer_start_time";
	/**
	 * Holds milliseconds since the epoch, as set by internalSaveTimeLimitedOffer and persisted
	 * under TIME_LIMITED_OFFER_START_TIME.
	 */
	private long timeLimitedOfferStartTime;

	/**** IAP ****/
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * The preference key for the gold balance; goldAmounts is loaded from it in onCreate and
	 * written back by _internalSaveGoldAmounts.
	 */
	private final String GOLD_AMOUNTS_NAME = "gold_amounts";
	private int goldAmounts = 0;

	/**
	 * The preference key for the cash balance; cashAmounts follows the same load-in-onCreate and
	 * save-through-handler path as gold.
	 */
	private final String CASH_AMOUNTS_NAME = "cash_amounts";
	private int cashAmounts = 0;

	/**
	 * Each anonymous HintGood adds its COINS_ADD entry to goldAmounts, saves it directly rather
	 * than through myHandler, and then notifies Unity. For example, buying index 2 with 100 gold
	 * stored gives 100 + 300 = 400, which is saved before Unity hears of it.
	 */
	private Goods[] goodsArray = new Goods[] {
			new HintGood(this, SKU_ID[0], COINS_ADD[0], false) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					goldAmounts += COINS_ADD[0];
					_internalSaveGoldAmounts();
					UnityPlayer.UnitySendMessage(unityBillingObjectName,
							unityPurcaseSuccessFunName, SKU_ID[0]);
					Log.i("RollingBall", "PurchaseSuccess0 " + goldAmounts);
				}
			},
			new HintGood(this, SKU_ID[1], COINS_ADD[1], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					goldAmounts += COINS_ADD[1];
					_internalSaveGoldAmounts();
					UnityPlayer.UnitySendMessage(unityBillingObjectName,
							unityPurcaseSuccessFunName, SKU_ID[1]);
					Log.i("RollingBall", "PurchaseSuccess1 " + goldAmounts);
				}
			},
			new HintGood(this, SKU_ID[2], COINS_ADD[2], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					goldAmounts += COINS_ADD[2];

					_internalSaveGoldAmounts();
					UnityPlayer.UnitySendMessage(unityBillingObjectName,
							unityPurcaseSuccessFunName, SKU_ID[2]);
					Log.i("RollingBall", "PurchaseSuccess2 " + goldAmounts);
				}
			},
			new HintGood(this, SKU_ID[3], COINS_ADD[3], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					goldAmounts += COINS_ADD[3];
					_internalSaveGoldAmounts();
					UnityPlayer.UnitySendMessage(unityBillingObjectName,
							unityPurcaseSuccessFunName, SKU_ID[3]);
					Log.i("RollingBall", "PurchaseSuccess3 " + goldAmounts);
				}
			},
			new HintGood(this, SKU_ID[4], COINS_ADD[4], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					goldAmounts += COINS_ADD[4];
					_internalSaveGoldAmounts();
					UnityPlayer.UnitySendMessage(unityBillingObjectName,
							unityPurcaseSuccessFunName, SKU_ID[4]);
					Log.i("RollingBall", "PurchaseSuccess4 " + goldAmounts);
				}
			},
			new HintGood(this, SKU_ID[5], COINS_ADD[5], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {

					goldAmounts += COINS_ADD[5];
					_internalSaveGoldAmounts();

					UnityPlayer.UnitySendMessage(unityBillingObjectName,
							unityPurcaseSuccessFunName, SKU_ID[5]);
					Log.i("RollingBall", "PurchaseSuccess5 " + goldAmounts);
				}
			},
			new HintGood(this, SKU_ID[6], saleCoinAdd, true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					UnityPlayer.UnitySendMessage(unityBillingObjectName,
							unityPurcaseSuccessFunName, SKU_ID[6]);
					Log.i("RollingBall", "PurchaseSuccess6 " + goldAmounts);
				}
			}, };

	/**
	 * Field order matters here: goodsArray and base64EncodedPublicKey must be initialized before
	 * the Store is built, and the Store before billHandler is taken from it. Otherwise the Store
	 * would receive null, or getBillingHandler would be called on null.
	 */
	private Store store = new Store(base64EncodedPublicKey, goodsArray);
	public final Handler billHandler = store.getBillingHandler();

	/**
	 * Only logs; quitting through HANDLER_QUITGAME has no other effect.
	 */
	private void _internalQuitGame() {

		Log.i("RollingBall", "_internalQuitGame");

	}

	private void _internalDirectToMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "Market Not Work", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Like the other platform forwards, this does nothing while Platform.getActivity() returns
	 * null.
	 */
	private void _internalShowFullScreenSmall() {
		if (Platform.getActivity() == null) {
			return;
		}
		// Differs from the exit variant only in the message code and the boolean payload (false
		// here, true there).
		Message msg = Platform.getHandler(this).obtainMessage(9, false);
		Platform.getHandler(this).sendMessage(msg);

	}

	private void _internalShowFullScreenSmallExit() {
		if (Platform.getActivity() == null) {
			return;
		}
		Message msg = Platform.getHandler(this).obtainMessage(17, true);
		Platform.getHandler(this).sendMessage(msg);
	}

	private void _internalHideFullScreenSmall() {
		if (Platform.getActivity() == null) {
			return;
		}
		Platform.getHandler(this).sendEmptyMessage(16);
	}

	/**
	 * A null featureViewRect means no placement is selected, either because
	 * internalHideFeatureView cleared it or because none was ever chosen. The message carries
	 * CENTER_HORIZONTAL as arg1, Vertical as arg2 and the rect as obj.
	 */
	private void _internalShowFeatureView() {
		if (featureViewRect == null) {
			return;
		}
		if (Platform.getActivity() == null) {
			return;
		}
		Message msg = Message.obtain(Platform.getHandler(this), 5,
				RelativeLayout.CENTER_HORIZONTAL, Vertical, featureViewRect);
		Platform.getHandler(this).sendMessage(msg);
	}

	private void _internalHideFeatureView() {
		if (Platform.getActivity() == null) {
			return;
		}
		Platform.getHandler(this).sendEmptyMessage(6);
	}

	/**
	 * Sends only when no full-screen ad is showing and Platform has an activity.
	 */
	private void _interanlDisableFeatureScreen() {
		if (!Platform.isFullScreenShowing() && Platform.getActivity() != null) {
			Platform.getHandler(this).sendEmptyMessage(1);
		}
	}

	private void _internalHideFakeloading() {
		fakeLoading.setVisibility(View.GONE);
	}

	private void _internalMoreGames() {
		if (Platform.getActivity() != null) {
			Platform.getHandler(this).sendEmptyMessage(2);
		}
	}

	/**
	 * Runs on the handler thread: it sets the flag, persists "1" and then calls
	 * internalHideFeatureView. That call clears the rect and queues a separate hide message
	 * instead of hiding right away.
	 */
	private void _internalSetAdFree() {
		mIsAdFree = true;
		mSph.putValue(ADFREE_NAME, TRUE_STRING);
		internalHideFeatureView();

	}

	/**
	 * Writes whatever goldAmounts holds when the message is handled. If several saves are queued,
	 * each writes the latest value.
	 */
	private void _internalSaveGoldAmounts() {
		mSph.putInt(GOLD_AMOUNTS_NAME, goldAmounts);
	}

	private void _internalSaveCashAmounts() {
		mSph.putInt(CASH_AMOUNTS_NAME, cashAmounts);
	}

	private void _internalSaveTimeLimitedOffer() {
		mSph.putLong(TIME_LIMITED_OFFER_START_TIME, timeLimitedOfferStartTime);
	}

	/**
	 * Reached through IAP_DISPOSE, and releases the Store's billing resources.
	 */
	private void disposeIAP() {
		store.onDestroy();

	}

	/**
	 * The Store gets the first chance at every result. Only results it reports as unhandled go to
	 * the Unity activity's own handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (!store.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Binds the Store to this activity. It can be called directly or reached through
	 * IAP_CREATE_BILLING.
	 */
	public void creatBilling() {
		store.onCreate(this);

	}

	/**
	 * Sends sku_id unchanged as the msg.what of the Store's billing handler; how that code maps to
	 * a product is decided inside Store.
	 */
	public void callBilling(int sku_id) {
		Log.i("RollingBall", "callbilling :" + sku_id);
		billHandler.sendEmptyMessage(sku_id);
	}

	// =====================
	@Override
	protected void onCreate(Bundle bundle) {
		// API_LEVEL is read before anything else because the Unity Ads setup below runs only on
		// Gingerbread or later.
		super.onCreate(bundle);
		try {
			API_LEVEL = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Platform is set up before any other Platform call here. Later Platform.getActivity()
		// checks depend on this.
		Platform.setFull_Admob_ID("YOUR_ADMOB_FULLSCREEN_ID");
		Platform.onCreate(this, false, true);
		Log.w("tag", "==== UnityAds onCreate initialize111: " + API_LEVEL);
		if (API_LEVEL >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				UnityAds.initialize(this, "YOUR_UNITY_ADS_GAME_ID", this);
				UnityAds.setListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Adds the loading layout on top of the Unity content as a full-size overlay, which is why
		// fakeLoading can later be hidden to reveal the game.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mainLayout = getLayoutInflater().inflate(
				R.layout.loading, null);
		addContentView(mainLayout, layoutParams);

		fakeLoading = (RelativeLayout) findViewById(R.id.fake_loading);
		// mSph must exist before the flags and balances below are read, and before any save
		// message is handled. All values go into the preferences file "moto".
		mSph = new SharedPreferencesHelper(this, "moto");

		String strAdFree = mSph.getValue(ADFREE_NAME, FALSE_STRING);
		mIsAdFree = TRUE_STRING.equals(strAdFree);
		// Users who are not ad-free trigger platform message 4, but only when Platform already has
		// an activity.
		if (!mIsAdFree && Platform.getActivity() != null) {
			Platform.getHandler(this).sendEmptyMessage(4);
		}
		goldAmounts = mSph.getInt(GOLD_AMOUNTS_NAME, 0);
		cashAmounts = mSph.getInt(CASH_AMOUNTS_NAME, 0);
		// A start time that was never saved reads as 0. internalGetRemainLimitedTime then counts
		// from the epoch, so the result is strongly negative and the offer reads as expired.
		timeLimitedOfferStartTime = mSph.getLong(TIME_LIMITED_OFFER_START_TIME,
				0);

		// Keeps the display awake for as long as this window is visible.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/*** TIME ***/
		Platform.getServerTime();

		// The listener is registered after the first server-time request has been issued.
		// internalGetServerTime issues later requests, and the listener receives their replies.
		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
			@Override
			public void onServerTimeRecived(long servertime) {
				// A non-positive reply counts as failure and leaves currentServerTime unchanged, so
				// it stays 0 until the first successful reply. DGlobalPrefences.serverTime is
				// stored shifted by the time-zone offset, and the daily-bonus helpers read it.
				if (servertime <= 0) {
					Log.e("ServerTime",
							"Get ServerTime failed, you should ues local time instead.");
				} else {
					currentServerTime = servertime;
					DGlobalPrefences.serverTime = DGlobalPrefences
							.GetTimeZoneOffsetSecond() + servertime;
				}
			}
		});
		// ==========================

		Platform.setFullScreenTaskBeginListener(new Resources.FullScreenTaskBeginListener() {

			// FullScreen Task begin
			@Override
			public void onFullScreenTaskBegined() {
				Log.e("FullScreen", "task begin now");
				// Marks when the full-screen task began, for internalGetLeftTime.
				startTime = System.currentTimeMillis();
			}
		});
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {

			@Override
			public void onFullSCreenClosed() {
				Log.e("FullScreen", "FullScreen Closed!");

				// Tells Unity that the small full-screen ad closed, with an empty argument.
				UnityPlayer.UnitySendMessage(unityBillingObjectName,
						"onFullScreenSmallClosed", "");
			}
		});
		Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener() {

			// Platform StartConsume
			@Override
			public void onInAppBillingStartConsume(IabHelper mHelper,
					Purchase purchase, IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {
				Log.e("InAppBillingStartConsume","Starting Consume, but connect server first.");

				try {
					// Consumes only when the helper, the purchase and the listener are all
					// present. Otherwise it logs all three, and an IllegalStateException from the
					// helper is printed without being rethrown.
					if (mHelper != null && purchase != null && mConsumeFinishedListener != null) {
						mHelper.consumeAsync(purchase,
								mConsumeFinishedListener);
					} else {
						Log.e("DoodleStore",
								"StartConsumeListener failed, mHelper = "
										+ mHelper + ", purchase = " + purchase
										+ ", mConsumeFinishedlistener = "
										+ mConsumeFinishedListener);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

			}
		});
		// Sends "1" to Unity's onAndroidCreate once the platform listeners are registered.
		UnityPlayer.UnitySendMessage(unityBillingObjectName, "onAndroidCreate",
				"1");

		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		
		// Called directly rather than through myHandler, so the platform receives the hide request
		// during onCreate itself.
		_internalHideFeatureView();
	}
		
	/**
	 * Holds FROYO from field initialization until onCreate replaces it with the device's SDK
	 * level.
	 */
	private int API_LEVEL = Build.VERSION_CODES.FROYO;

	public int getAPILevel(){
		return API_LEVEL;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session is opened here and closed in onStop, so it spans each visible period.
		FlurryAgent.onStartSession(this, FLURRY_ID);
		Platform.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.onDestroy();
	}
	
	/**
	 * Runs on the UI thread and shows an ad only when UnityAds reports one is ready; otherwise
	 * nothing happens. Exceptions are printed and swallowed.
	 */
	public void ShowRewardVideoUnityAds(){
		Log.w("tag", "show UnityAds video unity ads!");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (UnityAds.isReady()) {
						UnityAds.show(RollingBallActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * Returns false below Gingerbread, where Unity Ads was never initialized, and also when the
	 * readiness check throws.
	 */
	public boolean IsUnityAdsReady(){
		boolean isReady = false;	
		if(API_LEVEL >= Build.VERSION_CODES.GINGERBREAD){
			try {
				isReady = UnityAds.isReady() ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isReady;
	}
	
	/**
	 * Returns true exactly on Gingerbread or later, the same gate as the Unity Ads setup.
	 */
	private boolean internalCanVedioBtShow() {
		if (API_LEVEL >= Build.VERSION_CODES.GINGERBREAD) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the visibility of the platform's shared featureView; only VISIBLE counts as shown.
	 */
	private boolean isFeatureViewShow() {
		return Resources.featureView.getVisibility() == View.VISIBLE;
	}

	// unity
	private boolean isUnityAndroidConnectSuccess() {
		return true;
	}

	/**
	 * Gives the milliseconds since the full-screen task began. While startTime is still 0, this is
	 * the milliseconds since the epoch.
	 */
	private float internalGetLeftTime() {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Gives the remaining seconds of the offer window. For example, an offer started 10 hours ago
	 * leaves 172800 - 36000 = 136800 seconds; the result turns negative once the window has
	 * passed.
	 */
	private int internalGetRemainLimitedTime() {
		return LIMITED_TIME
				- (int) ((System.currentTimeMillis() - timeLimitedOfferStartTime) / 1000);
	}
	



	private void internalHideFakeLoading() {
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}

	/**
	 * Maps pos 1, 2 and 3 to left, right and long middle; any other value selects the bottom
	 * middle placement. It returns early when that rect is already selected, so repeated calls do
	 * not repost, and it does nothing at all for ad-free users.
	 */
	private void internalShowFeatureView(int pos) {
		if (!mIsAdFree) {
			if (pos == 1) {
				if (featureViewRect == FEATURE_VIEW_RECT_LEFT)
					return;
				featureViewRect = FEATURE_VIEW_RECT_LEFT;
			} else if (pos == 2) {
				if (featureViewRect == FEATURE_VIEW_RECT_RIGHT)
					return;
				featureViewRect = FEATURE_VIEW_RECT_RIGHT;
			} else if (pos == 3) {
				if (featureViewRect == FEATURE_VIEW_RECT_MIDDLE_LONG)
					return;
				featureViewRect = FEATURE_VIEW_RECT_MIDDLE_LONG;
			} else {
				if (featureViewRect == FEATURE_VIEW_RECT_MIDDLE)
					return;
				Vertical = RelativeLayout.ALIGN_PARENT_BOTTOM;
				featureViewRect = FEATURE_VIEW_RECT_MIDDLE;
			}
			myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
		}
	}

	/**
	 * Suppressed for ad-free users; the hide path below has no such check.
	 */
	private void internalShowFullScreenSmall() {
		if (!mIsAdFree) {
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
		}
	}
	
	/**
	 * Asks for the exit variant of the small full-screen ad, again suppressed for ad-free users.
	 */
	private void internalShowFullScreenExitSmall() {
		if (!mIsAdFree) {
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
		}
	}

	private void internalHideFullScreenSmall() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}
	
	private boolean internalIsFullScreenSmallShowing(){
		return Platform.isFullScreenSmallShowing();
	}
	
	private boolean internalIsFulScreenSmallReady(){
		return Platform.isFullScreenSmallIsReady();
	}

	/**
	 * The rect is cleared before posting. A show message still queued ahead of this hide therefore
	 * finds null and does nothing.
	 */
	private void internalHideFeatureView() {
		featureViewRect = null;
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}

	private void internalDirectToMarket() {
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}

	private void internalMoreGames() {
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}

	private void internalSetAdFreeTrue() {
		myHandler.sendEmptyMessage(HANDLER_SETADFREE);
	}

	private boolean internalGetAdFree() {
		return mIsAdFree;
	}

	private int internalGetGoldAmounts() {
		return goldAmounts;
	}

	/**
	 * The field changes at once, and the preference write happens later on the handler thread.
	 */
	private void internalSaveGoldAmounts(int count) {
		goldAmounts = count;
		myHandler.sendEmptyMessage(HANDLER_SAVEGOLDAMOUNTS);
	}

	private int internalGetMoneyAmounts() {
		return cashAmounts;
	}

	/**
	 * Same pattern as gold: the field updates now and HANDLER_SAVECASHAMOUNTS persists it.
	 */
	private void internalSaveMoneyAmounts(int count) {
		cashAmounts = count;
		myHandler.sendEmptyMessage(HANDLER_SAVECASHAMOUNTS);
	}

	private void internalQuitGame() {
		myHandler.sendEmptyMessage(HANDLER_QUITGAME);
	}
	

	/**
	 * Returns false until the listener has stored a positive server time, since currentServerTime
	 * starts at 0.
	 */
	private boolean internalCanShowBonus() {
		if (currentServerTime == 0 || currentServerTime == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same server-time test as internalCanShowBonus to decide whether the game is online.
	 */
	private boolean internalIfOnline() {
		if (currentServerTime == 0 || currentServerTime == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Works from the time-zone-shifted serverTime set by the listener, not from currentServerTime.
	 */
	private int internalGetDailyBonusDay() {
		return DGlobalPrefences
				.GetBonusDayCount(DGlobalPrefences.serverTime);
	}

	private int internalGetBonusAlreadyGetCount() {
		return DGlobalPrefences.GetBonusAlreadyGet();
	}

	/**
	 * Records the current shifted server time as the day the bonus was taken.
	 */
	private void internalSetDailyBonusDay() {
		DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
	}

	/**
	 * Passing 1 moves the start back by the full window, so the offer counts as finished at once.
	 * For example, internalGetRemainLimitedTime then gives 172800 - 172800 = 0. Any other value
	 * starts a fresh 48-hour window.
	 */
	private void internalSaveTimeLimitedOffer(int isCompleteCurrentTimeLimitedOffer) {
		timeLimitedOfferStartTime = System.currentTimeMillis();
		if (isCompleteCurrentTimeLimitedOffer == 1) {
			timeLimitedOfferStartTime -= LIMITED_TIME * 1000;
		}
		myHandler.sendEmptyMessage(HANDLER_SAVE_TIME_LIMITED_OFFER);
	}

	/**
	 * Triggers a new server-time request but returns the cached value. Any new value arrives later
	 * through the listener.
	 */
	private long internalGetServerTime() {
		Platform.getServerTime();
		return DGlobalPrefences.serverTime;
	}

	// True if Date1 falls on a later calendar day than Date2; both times are in seconds.
	private boolean DateOneLaterThanDateTwo(long Date1, long Date2) {
		// Uses the default time zone's calendar. A later year always wins, and within the same
		// year only a larger day-of-year counts; the same day returns false. For example, day 5 of
		// a later year against day 300 gives true.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Date1 * 1000);
		int Date1Year = cal.get(Calendar.YEAR);
		Log.i("RollingBall", "Date1Year:" + Date1Year);
		int Date1Day = cal.get(Calendar.DAY_OF_YEAR);
		Log.i("RollingBall", "Date1Day:" + Date1Day);

		cal.setTimeInMillis(Date2 * 1000);
		int Date2Year = cal.get(Calendar.YEAR);
		Log.i("RollingBall", "Date2Year:" + Date2Year);
		int Date2Day = cal.get(Calendar.DAY_OF_YEAR);
		Log.i("RollingBall", "Date2Day:" + Date2Day);
		if (Date1Year > Date2Year) {
			return true;
		} else if (Date1Year == Date2Year) {
			if (Date1Day > Date2Day) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * The Intent is rebuilt with the same target class and action, and the same request code id as
	 * SetNotification. Extras do not affect matching, so this finds and cancels the alarm
	 * scheduled under that id.
	 */
	public void internalCancelNotification(int id) {
		Activity currentActivity = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) currentActivity
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(currentActivity, MyReceiver.class)
				.setAction(MyReceiver.class.getName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				currentActivity, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);
	}

	/**
	 * Passed as the unityClass extra for notifications scheduled through internalSetNotification.
	 */
	public static String ActivityName = "com.welsatra.rollingball.RollingBallActivity";

	public void internalSetNotification(int id, int hasGetReward, long delay,
			String title, String message) {
		SetNotification(id, hasGetReward, ActivityName, delay, title, message,
				"type");
	}

	/**
	 * id 1 repeats daily at the next 8:00, id 2 repeats every three days starting three days from
	 * now, and any other id fires once after delay ms. The delay argument is recomputed for id 1
	 * and ignored for id 2. FLAG_UPDATE_CURRENT replaces the extras of an existing alarm with the
	 * same id.
	 */
	public void SetNotification(int id, int hasGetReward, String unityClass,
			long delay, String title, String message, String type) {
		Activity currentActivity = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) currentActivity
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(currentActivity, MyReceiver.class)
				.setAction(MyReceiver.class.getName());
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("id", id);
		intent.putExtra("unityClass", unityClass);
		intent.putExtra("Type", type);

		if (id == 1) { // Daily: remind at 8 o'clock, tomorrow's if already past 8 or reward taken
			Time t = new Time();
			t.setToNow(); // 取得系统时间。
			int standardHour = 8;
			int currentHour = t.hour;
			int currentMinute = t.minute;
			int currentSecond = t.second;
			// Moves the target to the next day's 8:00, via hour 32, once 8:00 has passed or the
			// reward is taken. At 10:30:00 this gives 32*3600 - 37800 = 77400 s (21.5 h); at
			// 6:00:00 with no reward, 28800 - 21600 = 7200 s.
			if (currentHour >= standardHour || hasGetReward == 1) {
				standardHour = 32;
			}
			long delaySeconds = (standardHour * 60 * 60)
					- ((currentHour * 60 * 60) + (currentMinute * 60) + currentSecond);
			delay = delaySeconds * 1000;// 转为毫秒
			long triggerTime = delay + System.currentTimeMillis();
			am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime,
					AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(currentActivity, id,
					intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else if (id == 2) { // 3Day没回来
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 3 * AlarmManager.INTERVAL_DAY, // 三天没回来
					3 * AlarmManager.INTERVAL_DAY,
					PendingIntent.getBroadcast(currentActivity, id, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
					PendingIntent.getBroadcast(currentActivity, id, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * Each flurryEvent_* method builds a one-entry map whose value embeds its argument, then logs
	 * it under a category name. Each distinct level, item or name therefore becomes a separate
	 * value in Flurry.
	 */
	private void flurryEvent_PlayMini(String MiniName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PlayedMini", "Play_" + MiniName);
		FlurryAgent.logEvent("MiniGame", map);
	}

	private void flurryEvent_GetRewardFromMini(String MiniName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("GetRewardMini", "RewardFrom_" + MiniName);
		FlurryAgent.logEvent("MiniGame", map);
	}

	private void flurryEvent_OnTutorialShow(String TutorialName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TutorialShowed", "Tutorial_" + TutorialName + "Showed");
		FlurryAgent.logEvent("Tutorial", map);
	}

	private void flurryEvent_OnTutorialExit(String TutorialName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TutorialExit", "Tutorial_" + TutorialName + "Exit");
		FlurryAgent.logEvent("Tutorial", map);
	}

	private void flurryEvent_ExitInMinute(int Minute) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("FirstEnterExit", "FirstEnterExitAt" + Minute + "Minute");
		FlurryAgent.logEvent("FirstIn", map);
	}

	private void flurryEvent_FirstInAdsShowedTimes() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("FirstInAdShowed", "FirstInAdShowedTimes");
		FlurryAgent.logEvent("FirstIn", map);
	}

	private void flurryEvent_LevelStartTimes(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelStartTimes", "Level" + level + "StartTimes");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelFirstWinTimes(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelFirstWinTimes", "Level" + level + "FirstWinTimes");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelFirstPlayTimes(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelFirstPlayTimes", "Level" + level + "FirstPlayTimes");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelWinTimes(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelWinTimes", "Level" + level + "WinTimes");
		FlurryAgent.logEvent("Level", map);
	}

	/**
	 * BallDeathGrade is appended as given, after "BallDeath", with no separator.
	 */
	private void flurryEvent_LevelBallDeath(int level, String BallDeathGrade) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelBallDeath", "Level" + level + "BallDeath" + BallDeathGrade);
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelRetry(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelRetry", "Level" + level + "RetriedTimes");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelRestart(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelRestart", "Level" + level + "RestartTimes");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelNextClick(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelNextClicked", "Level" + level + "NextClickedTimes");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelNoBall(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelNoBall", "Level" + level + "NoBallTimes");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelUseCard(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelUseCard", "Level" + level + "UseCardTimes");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelClickMainMenuInFinish(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelClickMainInFinish", "Level" + level + "FinishClickMainMenuTimes");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelClickMainMenuInPause(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelClickMainInPause", "Level" + level + "PauseClickMainMenuTimes");
		FlurryAgent.logEvent("Level", map);
	}

	/**
	 * Both numbers go into the value string; level 3 with 2 stars logs "Level3Get2stars".
	 */
	private void flurryEvent_LevelGetStars(int level, int star) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelStars", "Level" + level + "Get" + star + "stars");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_LevelGetAddBall(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LevelGetAddBall", "Level" + level + "GetAddBallTimes");
		FlurryAgent.logEvent("Level", map);
	}

	private void flurryEvent_AreaUnlockByGem(int area) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("AreaUnlock", "Area" + area + "UnLockByGemTimes");
		FlurryAgent.logEvent("Area", map);
	}

	private void flurryEvent_ItemBought(int ItemId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ItemBought", "Item" + ItemId + "BoughtTimes");
		FlurryAgent.logEvent("Purchase", map);
	}

	private void flurryEvent_GemPurchase(int GemId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("GemPurchase", "Gem" + GemId + "PurchaseTimes");
		FlurryAgent.logEvent("Purchase", map);
	}

	private void flurryEvent_ClothBought(int ClothId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClothBought", "Cloth" + ClothId + "BoughtTimes");
		FlurryAgent.logEvent("Purchase", map);
	}

	private void flurryEvent_FunctionButtonClickTime(String ButtonName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("FunctionButtonClick", "Button_" + ButtonName + "ClickTimes");
		FlurryAgent.logEvent("FunctionButton", map);
	}

	private void flurryEvent_ShowBigSaleByClickTimes() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("BigSaleClick", "BigSaleClickTimes");
		FlurryAgent.logEvent("BigSale", map);
	}

	private void flurryEvent_ClickBuyInBigSaleTimes() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("BuyClick", "BuyClickTimes");
		FlurryAgent.logEvent("BigSale", map);
	}

	private void flurryEvent_BigSalePurchaseSuccessTimes() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PurchaseSuccess", "PurchaseSuccessTimes");
		FlurryAgent.logEvent("BigSale", map);
	}

	private void flurryEvent_BigSalePurchaseUserLevel(int level) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PurchaseSuccessUserLevel", "PurchaseSuccessInLevel" + level);
		FlurryAgent.logEvent("BigSale", map);
	}

	private void flurryEvent_MoreGameClickTimes() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("MoreGameClick", "MoreGameClickTimes");
		FlurryAgent.logEvent("MoreGames", map);
	}
	
	private void flurryEvent_GetDailyBonusTimes(int day) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("DailyBonus", "GetDay" + day + "Times");
		FlurryAgent.logEvent("DailyBonus", map);
	}

	/**
	 * Errors are only logged and nothing is sent to Unity.
	 */
	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		Log.w("tag", "onUnityAdsError"+ error+message);
	}

	/**
	 * Sends videoReward with the placement id for every finish state, because the state argument
	 * is not checked. Exceptions from the Unity call are printed.
	 */
	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
    	Log.w("tag", "UnityAds onUnityAdsFinish callback");
		try {
			UnityPlayer.UnitySendMessage("Platform",
					"videoReward", placementId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		Log.w("tag", "UnityAds onUnityAdsReady"+placementId);
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		Log.w("tag", "onUnityAdsStart"+placementId);
	}

}
