/*
 * Static helpers for runtime checks. They resolve the Application behind a context, store a
 * connection event from a bundle in the "Ips_track" table, and throttle a daily action with a
 * date-and-count string kept in the "presage" preferences. The methods share no state, and the
 * daily count persists only through SharedPreferences.
 */
package io.presage.runtime;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import io.presage.DataDbHelper;
import io.presage.telemetry.payload.TimedEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppHelper {

	public static final String TAG = "AppHelper";

	/**
	 * Returns null for a null context and for any context that is not an Activity, Application or
	 * Service, including plain ContextWrapper instances.
	 */
	public static Application getApplication(Context context) {
		if (context == null) {
			return null;
		}

		if (context instanceof Activity) {
			Logger.info(TAG, "the context is an activity");
			return ((Activity) context).getApplication();
		} else if (context instanceof Application) {
			Logger.info(TAG, "the context is an application");
			return (Application) context;
		} else if (context instanceof Service) {
			Logger.info(TAG, "the context is a service");
			return ((Service) context).getApplication();
		} else {
			Logger.info(TAG, "the context is of type unknown");
			return null;
		}
	}

	/**
	 * Returns false on any null argument, or when the bundle's "package" differs from this
	 * context's package, ignoring case. Otherwise it attempts the insert and returns true unless
	 * the type is "No_Connection", even if the insert failed and was only logged.
	 */
	public static boolean recordIpTrack(final Context context,
			final DataDbHelper dbHelper, final Bundle bundle) {
		if (context == null) {
			return false;
		}

		if (dbHelper == null) {
			return false;
		}

		if (bundle == null) {
			return false;
		}

		String contextPackage = context.getPackageName();
		String bundlePackage = bundle.getString("package");
		if (bundlePackage != null &&
				bundlePackage.equalsIgnoreCase(contextPackage)) {
			// A missing timestamp reads as 0 and a missing type stays null; null is not
			// "No_Connection", so that case still returns true.
			long connectedTimestamp =
				bundle.getLong("ipTrackerTimestamp");
			String connectionType =
				bundle.getString("ipTrackerType");

			TimedEvent ips = new TimedEvent(connectedTimestamp, connectionType);
			try {
				SQLiteDatabase writable = dbHelper.getWritableDb();
				if (writable != null && writable.isOpen()) {
					ContentValues values = new ContentValues();
					values.put("timestamp", ips.timestamp);
					values.put("type", ips.type);
					writable.insert("Ips_track", null, values);
				}
			} catch (Exception e) {
				Logger.error("DataDBHelper", e.getMessage(), e);
			}

			if (!"No_Connection".equals(ips.type)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts the calls of the current day in the "profig_counter" preference
	 * (stored as "date_count") and returns true once the daily limit is reached.
	 */
	public static boolean isDailyLimitReached(final Context ctx) {
		if (ctx == null) {
			throw new IllegalArgumentException("context is null");
		}
		SimpleDateFormat simpleFormat = new SimpleDateFormat("dd/MM/yyyy");
		String today = simpleFormat.format(new Date());

		Date simpleToday;
		try {
			// Formatting and then parsing today drops the time of day, so the comparisons below
			// work per calendar day.
			simpleToday = simpleFormat.parse(today);
		} catch (ParseException e1) {
			Logger.warning(TAG, "parse today error");
			return false;
		}

		SharedPreferences prefs = ctx.getSharedPreferences("presage", Context.MODE_PRIVATE);
		String stored = prefs.getString("profig_counter", null);
		if (stored == null) {
			prefs.edit().putString("profig_counter", String.format("%s_%d", today, 1)).commit();
			return false;
		}

		// The date pattern has no underscore, so a well-formed value splits into exactly two
		// parts; any other shape resets the count to 1.
		String[] parts = stored.split("_");
		if (parts == null || parts.length != 2) {
			prefs.edit().putString("profig_counter", String.format("%s_%d", today, 1)).commit();
			return false;
		}

		String day = parts[0];
		String count = parts[1];

		Date savedDate;
		try {
			savedDate = simpleFormat.parse(day);
		} catch (ParseException e) {
			Logger.error(TAG, "parse date error", e);
			prefs.edit().putString("profig_counter", String.format("%s_%d", today, 1)).commit();
			return false;
		}

		Logger.debug(TAG, "simple today " + simpleToday);
		Logger.debug(TAG, "profig saved date " + savedDate);

		if (simpleToday.equals(savedDate)) {
			int counter;
			try {
				counter = Integer.parseInt(count);
			} catch (Exception e1) {
				Logger.error(TAG, "parse number error", e1);
				prefs.edit().putString("profig_counter", String.format("%s_%d", today, 1)).commit();
				return false;
			}

			// Worked trace: the first call of a day stores 1, calls two to ten raise it to 10 and
			// return false, and from the eleventh call on true is returned, because a reached
			// limit is not rewritten.
			if (counter < 10) {
				prefs.edit().putString("profig_counter", String.format("%s_%d", today, (counter + 1))).commit();
				return false;
			} else {
				return true;
			}

		} else if (simpleToday.after(savedDate)) {
			// A later day starts a fresh count of 1.
			prefs.edit().putString("profig_counter", String.format("%s_%d", today, 1)).commit();
			return false;
		} else if (simpleToday.before(savedDate)) {
			// A saved date in the future, for example after the clock is set back, also resets the
			// count to 1 rather than blocking the rest of the day.
			Logger.warning(TAG, "time turns back, wired");
			prefs.edit().putString("profig_counter", String.format("%s_%d", today, 1)).commit();
			return false;
		}

		return false;
	}
}
