// Stand-in for the platform's daily-bonus bookkeeping, with its real logic. Times are in seconds,
// already shifted to local time, so a day is time / 86400; the last bonus day and the length of
// the run of consecutive days are kept in the preferences of the platform's activity.
package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.Platform;

import java.util.TimeZone;

public class DGlobalPrefences {

	private static final long DAY_SECONDS = 24 * 60 * 60;
	private static final String LAST_BONUS_DAY = "last_bonus_day";
	private static final String BONUS_DAY_COUNT = "bonus_day_count";

	public static long serverTime;

	public static int GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}

	/**
	 * The day of the run that time falls on: the day taken if it is today's, the next one after
	 * yesterday's, and 1 after a gap.
	 */
	public static int GetBonusDayCount(long time) {
		long day = time / DAY_SECONDS;
		SharedPreferences prefs = prefs();
		long lastDay = prefs.getLong(LAST_BONUS_DAY, Long.MIN_VALUE);
		int count = prefs.getInt(BONUS_DAY_COUNT, 0);
		if (lastDay == day) {
			return count;
		}
		if (lastDay == day - 1) {
			return count + 1;
		}
		return 1;
	}

	public static int GetBonusAlreadyGet() {
		return prefs().getLong(LAST_BONUS_DAY, Long.MIN_VALUE) == serverTime / DAY_SECONDS ? 1 : 0;
	}

	public static void SetBonusDay(long time) {
		prefs().edit().putInt(BONUS_DAY_COUNT, GetBonusDayCount(time))
				.putLong(LAST_BONUS_DAY, time / DAY_SECONDS).commit();
	}

	private static SharedPreferences prefs() {
		return Platform.getActivity().getSharedPreferences("DGlobalPrefences", Context.MODE_PRIVATE);
	}
}
