package com.welsatra.rollingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/**
 * Each job of the activity as Unity drives it: private methods are called by reflection, as JNI
 * does, and the main looper is idled after each call.
 */
@RunWith(RobolectricTestRunner.class)
public class RollingBallActivityTest {

	/**
	 * 86,400,000 ms, which still fits in an int.
	 */
	private static final int DAY_MS = 24 * 60 * 60 * 1000;

	private ActivityController<RollingBallActivity> controller;
	private RollingBallActivity activity;

	@Before
	public void launch() {
		// Starts Robolectric's clock at the present wall-clock time, so date logic and the
		// Calendar values built in the tests fall on current days.
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		// setup() takes the activity through create, start, resume and making it visible.
		controller = Robolectric.buildActivity(RollingBallActivity.class).setup();
		activity = controller.get();
		idle();
	}

	@After
	public void stopPaying() {
		// The paying flag is static, so it must be reset or it would carry into the next test in
		// the same JVM.
		Store.setPaying(false);
	}

	private void relaunch() {
		// Destroys the old activity, then launch builds a new one. launch also resets the clock to
		// the wall time, so any time advanced by passDays is lost.
		controller.pause().stop().destroy();
		launch();
	}

	private static void idle() {
		// Posted messages run only when the main looper is idled. Without this, the handler
		// messages the activity sends to Platform and Store would never be handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Object call(String name, Object... args) {
		ClassParameter[] parameters = new ClassParameter[args.length];
		for (int i = 0; i < args.length; i++) {
			// A boxed Integer selects an int parameter, a Long a long, and anything else String.
			// Only methods with these parameter types can be reached. For example,
			// call("internalShowFeatureView", 1) finds internalShowFeatureView(int).
			Class type = args[i] instanceof Integer ? int.class
					: args[i] instanceof Long ? long.class : String.class;
			parameters[i] = new ClassParameter(type, args[i]);
		}
		// ReflectionHelpers makes the private method accessible and returns its result boxed.
		Object result = ReflectionHelpers.callInstanceMethod(activity, name, parameters);
		idle();
		return result;
	}

	private static boolean logged(String tag, String message) {
		// Matches the whole message exactly, against every entry logged under the tag during this
		// test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	private static boolean unityWasTold(String message) {
		return logged("Unity", message);
	}

	private int gold() {
		return (Integer) call("internalGetGoldAmounts");
	}

	private AlarmManager alarms() {
		return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void launchShowsLoadingOverTheGameAndStartsThePlatform() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fake_loading).getVisibility());
		// Both the Unity player and the platform must hold this activity as their current one.
		assertSame(activity, UnityPlayer.currentActivity);
		assertSame(activity, Platform.getActivity());
		assertTrue(Platform.isFullScreenSmallIsReady());
		assertEquals(View.GONE, Resources.featureView.getVisibility());
		assertTrue(unityWasTold("Platform.onAndroidCreate(1)"));
		assertTrue(logged("Tapjoy", "requestTapjoyConnect YOUR_TAPJOY_APP_ID"));
		// Platform.onDestroy clears the stored activity, which the next assertion relies on.
		controller.pause().stop().destroy();
		assertNull(Platform.getActivity());
	}

	@Test
	public void hideFakeLoadingHidesTheOverlay() {
		call("internalHideFakeLoading");
		assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());
	}

	@Test
	public void rateOpensTheMarketPageOrSaysTheMarketDoesNotWork() {
		call("internalDirectToMarket");
		assertEquals("market://details?id=com.welsatra.rollingball",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// With activity checking on, startActivity throws when nothing resolves the market link,
		// so the second call must take the toast path.
		shadowOf(activity.getApplication()).checkActivities(true);
		call("internalDirectToMarket");
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreGamesReachesThePlatform() {
		call("internalMoreGames");
		assertTrue(logged("Platform", "more games"));
	}

	@Test
	public void featureViewShowsWhereItsRectSaysAndHides() {
		// Platform sizes the banner from the Rect the activity sends, uses its left and top as
		// margins and adds arg1 and arg2 as layout rules. With 1 the banner is 600 wide, 410 from
		// the top and centred. With 0 it is 480 wide and aligned to the bottom.
		call("internalShowFeatureView", 1);
		assertTrue((Boolean) call("isFeatureViewShow"));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Resources.featureView
				.getLayoutParams();
		assertEquals(600, params.width);
		assertEquals(410, params.topMargin);
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
		// getRule gives 0 for a rule never added. Platform builds new params on each show, so no
		// rule is left over from an earlier call.
		assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

		call("internalShowFeatureView", 0);
		params = (RelativeLayout.LayoutParams) Resources.featureView.getLayoutParams();
		assertEquals(480, params.width);
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

		call("internalHideFeatureView");
		assertFalse((Boolean) call("isFeatureViewShow"));
	}

	@Test
	public void fullScreenAdShowsCountsItsTimeAndTellsUnityWhenClosed() {
		assertTrue((Boolean) call("internalIsFulScreenSmallReady"));
		call("internalShowFullScreenSmall");
		assertTrue((Boolean) call("internalIsFullScreenSmallShowing"));
		// idleFor moves the clock 3 s ahead and runs whatever falls due, so 3000 ms are counted
		// while the ad shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3000f, (Float) call("internalGetLeftTime"), 0f);

		call("internalHideFullScreenSmall");
		assertFalse((Boolean) call("internalIsFullScreenSmallShowing"));
		// Hiding makes Platform call its close listener, which tells Unity.
		assertTrue(unityWasTold("Platform.onFullScreenSmallClosed()"));

		// Platform shows a full-screen ad only while its ready flag is set and none is showing, so
		// after disabling, the exit ad must stay hidden.
		call("_interanlDisableFeatureScreen");
		call("internalShowFullScreenExitSmall");
		assertFalse((Boolean) call("internalIsFullScreenSmallShowing"));
	}

	@Test
	public void adFreeIsKeptAcrossLaunchesAndStopsTheAds() {
		call("internalSetAdFreeTrue");
		relaunch();
		assertTrue((Boolean) call("internalGetAdFree"));
		// Ads must stay unloaded after a launch in ad-free mode.
		assertFalse(Platform.isFullScreenSmallIsReady());
		call("internalShowFeatureView", 1);
		assertFalse((Boolean) call("isFeatureViewShow"));
	}

	@Test
	public void goldIsKeptAcrossLaunches() {
		call("internalSaveGoldAmounts", 120);
		relaunch();
		assertEquals(120, gold());
	}

	@Test
	public void cashIsKeptAcrossLaunches() {
		call("internalSaveMoneyAmounts", 7);
		relaunch();
		assertEquals(7, call("internalGetMoneyAmounts"));
	}

	@Test
	public void unpaidPurchaseLeavesGoldAndShowsThePacksHint() {
		activity.creatBilling();
		activity.callBilling(2);
		// The Store handles callBilling on the main looper, so nothing happens until it idles.
		idle();
		assertEquals(0, gold());
		assertEquals("product_3 (300 coins): purchase not completed",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidPurchasesAddTheirCoinsSaveThemAndTellUnity() {
		Store.setPaying(true);
		activity.creatBilling();
		activity.callBilling(2);
		idle();
		// A consumable pack is consumed first, as the IabHelper log shows. Only then are its coins
		// added and Unity told.
		assertEquals(300, gold());
		assertTrue(logged("IabHelper", "consumed Purchase product_3"));
		assertTrue(unityWasTold("Platform.onPurcaseSuccess(product_3)"));

		activity.callBilling(0);
		idle();
		// Index 0 adds 50 coins (350 − 300) without a consume log, so it is bought as a
		// non-consumable.
		assertEquals(350, gold());
		assertFalse(logged("IabHelper", "consumed Purchase product_1"));

		activity.callBilling(6);
		idle();
		// product_7 adds no coins, but Unity still hears of the purchase.
		assertEquals(350, gold());
		assertTrue(unityWasTold("Platform.onPurcaseSuccess(product_7)"));
		relaunch();
		assertEquals(350, gold());
	}

	@Test
	public void purchaseAfterDisposeFailsWithoutACrash() {
		Store.setPaying(true);
		activity.creatBilling();
		call("disposeIAP");
		activity.callBilling(2);
		idle();
		assertEquals(0, gold());
		// After disposal, the purchase must end in HintGood.onPurchaseFailed and add no gold.
		assertTrue(logged("RollingBall", "PurchaseFailed product_3"));
	}

	@Test
	public void serverTimeArrivesAfterLaunchInSecondsWithTheZoneOffset() {
		assertTrue((Boolean) call("internalIfOnline"));
		assertTrue((Boolean) call("internalCanShowBonus"));
		// Server time is in seconds, shifted by the zone offset. At 1,000,000,000,000 ms in UTC+2
		// it is 1,000,000,000 + 7200.
		assertEquals(ShadowSystem.currentTimeMillis() / 1000 + DGlobalPrefences.GetTimeZoneOffsetSecond(),
				call("internalGetServerTime"));
	}

	private void passDays(int days) {
		// The activity only sees the new day after it asks for server time again. call idles, so
		// the answer has arrived by the time this returns.
		ShadowSystemClock.advanceBy(Duration.ofDays(days));
		call("internalGetServerTime");
	}

	@Test
	public void dailyBonusCountsConsecutiveDaysAndReportsTodaysAsTaken() {
		// With no bonus taken yet, the stored last day is Long.MIN_VALUE, which counts as a gap,
		// so the run starts at day 1.
		assertEquals(1, call("internalGetDailyBonusDay"));
		assertEquals(0, call("internalGetBonusAlreadyGetCount"));
		call("internalSetDailyBonusDay");
		assertEquals(1, call("internalGetBonusAlreadyGetCount"));
		// Taking the bonus stores today with count 1. Asking again on the same day returns that
		// count rather than adding to it.
		assertEquals(1, call("internalGetDailyBonusDay"));
		passDays(1);
		assertEquals(0, call("internalGetBonusAlreadyGetCount"));
		// Yesterday's bonus makes today day 2 of the run, not yet taken.
		assertEquals(2, call("internalGetDailyBonusDay"));
	}

	@Test
	public void dailyBonusStartsAgainAfterAMissedDay() {
		call("internalSetDailyBonusDay");
		passDays(1);
		call("internalSetDailyBonusDay");
		passDays(2);
		// Bonuses were taken on days d and d+1, and the check is on d+3. The last day is not d+2,
		// so the run starts again at 1.
		assertEquals(1, call("internalGetDailyBonusDay"));
	}

	@Test
	public void dateOneLaterThanDateTwoComparesCalendarDays() {
		Calendar calendar = Calendar.getInstance();
		// 23:00 local time in the last hour of a year. One hour later is a new calendar day, while
		// one hour earlier is the same day.
		calendar.set(2026, Calendar.DECEMBER, 31, 23, 0, 0);
		long lastHourOfYear = calendar.getTimeInMillis() / 1000;
		long newYear = lastHourOfYear + 3600;
		assertTrue((Boolean) call("DateOneLaterThanDateTwo", newYear, lastHourOfYear));
		assertFalse((Boolean) call("DateOneLaterThanDateTwo", lastHourOfYear, newYear));
		assertTrue((Boolean) call("DateOneLaterThanDateTwo", lastHourOfYear, lastHourOfYear - 86400));
		assertFalse((Boolean) call("DateOneLaterThanDateTwo", lastHourOfYear, lastHourOfYear - 3600));
	}

	@Test
	public void timeLimitedOfferRunsFortyEightHoursAndIsKept() {
		call("internalSaveTimeLimitedOffer", 0);
		relaunch();
		// Starting the offer with 0 leaves 48 × 3600 = 172800 seconds, kept across launches.
		// Saving 1 leaves none.
		assertEquals(172800, call("internalGetRemainLimitedTime"));
		call("internalSaveTimeLimitedOffer", 1);
		relaunch();
		assertEquals(0, call("internalGetRemainLimitedTime"));
	}

	@Test
	public void reminderFiresAsANotificationThatOpensTheGame() throws Exception {
		activity.internalSetNotification(3, 0, 60000, "Come back", "Your ball misses you");
		// The third argument is the delay, so the alarm is due 60000 ms from now.
		ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.triggerAtTime);
		// Sending the alarm's PendingIntent delivers the broadcast to MyReceiver. Idling runs it,
		// which posts the notification under id 3.
		alarm.operation.send();
		idle();
		Notification notification = shadowOf((NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your ball misses you", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(RollingBallActivity.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void dailyReminderIsAtEightAndTheThreeDayOneAfterThreeDays() {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		at.set(Calendar.HOUR_OF_DAY, 6);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// At 06:00 the daily reminder (id 1) falls two hours later, at 08:00, and repeats every
		// day.
		SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
		activity.internalSetNotification(1, 0, 0, "Daily", "Your bonus is waiting");
		ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(at.getTimeInMillis() + 2 * 3600 * 1000, alarm.triggerAtTime);
		assertEquals(DAY_MS, alarm.interval);

		at.set(Calendar.HOUR_OF_DAY, 10);
		at.set(Calendar.MINUTE, 30);
		SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
		activity.internalSetNotification(1, 0, 0, "Daily", "Your bonus is waiting");
		alarm = shadowOf(alarms()).getNextScheduledAlarm();
		// 10:30 is past 08:00, so the next one is tomorrow at 08:00, 21 h 30 min later.
		assertEquals(at.getTimeInMillis() + (21 * 60 + 30) * 60 * 1000, alarm.triggerAtTime);

		activity.internalSetNotification(2, 0, 0, "We miss you", "Come back and roll");
		alarm = shadowOf(alarms()).getNextScheduledAlarm();
		// Reminder id 2 fires three days from now and repeats every three days.
		assertEquals(at.getTimeInMillis() + 3L * DAY_MS, alarm.triggerAtTime);
		assertEquals(3L * DAY_MS, alarm.interval);
	}

	@Test
	public void cancelledReminderIsNoLongerScheduled() {
		activity.internalSetNotification(3, 0, 60000, "Come back", "Your ball misses you");
		activity.internalCancelNotification(3);
		// Cancelling id 3 must remove its alarm entirely.
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
	}

	@Test
	public void rewardedVideoTellsUnityOfTheReward() {
		assertEquals(Build.VERSION.SDK_INT, activity.getAPILevel());
		assertTrue(activity.IsUnityAdsReady());
		assertTrue((Boolean) call("internalCanVedioBtShow"));
		activity.ShowRewardVideoUnityAds();
		idle();
		assertTrue(unityWasTold("Platform.videoReward(rewardedVideo)"));
	}

	@Test
	public void analyticsLogsEachEventAndTheSession() {
		assertTrue(logged("Flurry", "onStartSession YOUR_FLURRY_API_KEY"));
		call("flurryEvent_LevelGetStars", 3, 2);
		// The Level parameter is built as "Level" + level + "Get" + stars + "stars".
		assertTrue(logged("Flurry", "logEvent Level {LevelStars=Level3Get2stars}"));
		call("flurryEvent_ItemBought", 4);
		assertTrue(logged("Flurry", "logEvent Purchase {ItemBought=Item4BoughtTimes}"));
		call("flurryEvent_GetDailyBonusTimes", 5);
		assertTrue(logged("Flurry", "logEvent DailyBonus {DailyBonus=GetDay5Times}"));
		controller.pause().stop();
		// Stopping the activity ends the analytics session.
		assertTrue(logged("Flurry", "onEndSession"));
	}

	@Test
	public void quitIsLoggedAndUnityIsConnected() {
		call("internalQuitGame");
		assertTrue(logged("RollingBall", "_internalQuitGame"));
		assertTrue((Boolean) call("isUnityAndroidConnectSuccess"));
	}
}
