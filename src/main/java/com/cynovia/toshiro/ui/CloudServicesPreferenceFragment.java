/*
 * Cloud backup settings: the device name that names the backup folder, Backup now with the time of
 * the last backup, and the providers. Turning a provider on signs in to it and schedules a daily
 * backup; turning it off signs out, and the schedule stops once no provider is on.
 */
package com.cynovia.toshiro.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import com.cynovia.toshiro.R;
import com.cynovia.toshiro.core.BoxStorage;
import com.cynovia.toshiro.core.DropboxStorage;
import com.cynovia.toshiro.core.ScheduledBackupRecevier;

public class CloudServicesPreferenceFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The preferences XML must use these keys for findPreference to find them; the string stored
	 * under backupNowKey is shown as the Backup now summary.
	 */
	public static final String deviceNameKey = "device_name";
	public static final String backupNowKey = "backup_now";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The device name is stored once, from Build.MODEL, before the screen is built; apply
		// updates the in-memory values at once, so showSummaries below already reads it.
		if (!prefs.contains(deviceNameKey)) prefs.edit().putString(deviceNameKey, Build.MODEL).apply();
		addPreferencesFromResource(R.xml.cloud_services);

		findPreference(backupNowKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// An explicit broadcast to the same receiver the daily alarm fires, so Backup now
				// runs the same backup.
				getActivity().sendBroadcast(new Intent(getActivity(), ScheduledBackupRecevier.class));
				return true;
			}
		});
		findPreference("cloud_providers").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The provider switches replace this screen in the activity's content view; the
				// back stack entry lets Back return here.
				getFragmentManager().beginTransaction().replace(android.R.id.content, new CSProviderFragment())
						.addToBackStack(null).commit();
				return true;
			}
		});
		showSummaries(prefs);
		// Registered after the first summaries are set, so later writes, such as the backup time
		// stored under backupNowKey, refresh them; onDestroy removes it.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// laid over the home screen, so it hides what lies beneath
		view.setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void showSummaries(SharedPreferences prefs) {
		findPreference(deviceNameKey).setSummary(prefs.getString(deviceNameKey, ""));
		// Until a backup time is stored, the summary reads the never string.
		findPreference(backupNowKey).setSummary(prefs.getString(backupNowKey, getResources().getString(R.string.never)));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		showSummaries(prefs);
	}

	/**
	 * Switches that turn each provider on or off.
	 */
	public static class CSProviderFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
		public static final String boxKey = "box_enabled";
		public static final String dropboxKey = "dropbox_enabled";

		private DropboxStorage dropbox;
		private BoxStorage box;
		/**
		 * Set when the Dropbox sign-in starts, which leaves this screen; the next onResume takes
		 * the result in once and clears the flag.
		 */
		private boolean dropboxLinking = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.cloud_providers);
			dropbox = new DropboxStorage(getActivity());
			box = new BoxStorage(getActivity());
			findPreference(dropboxKey).setOnPreferenceChangeListener(this);
			findPreference(boxKey).setOnPreferenceChangeListener(this);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			view.setBackgroundColor(getResources().getColor(R.color.white));
		}

		/**
		 * Back from the Dropbox sign-in: its result is taken in.
		 */
		@Override
		public void onResume() {
			super.onResume();
			if (dropboxLinking) {
				dropboxLinking = false;
				dropbox.finishAuth();
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// 2001 is the request code the Box sign-in is started with; a cancelled sign-in is
			// ignored, so Box stays signed out.
			if (requestCode == 2001 && resultCode == android.app.Activity.RESULT_OK)
				box.handleAuthResult(data);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Switch preferences hand over a Boolean; this listener runs before the new value is
			// saved, and returning true lets it be saved.
			boolean on = (Boolean) newValue;
			if (preference.getKey().equals(dropboxKey)) {
				if (on) {
					dropboxLinking = true;
					dropbox.startLink();
				} else {
					dropbox.unlink();
				}
			} else if (on) {
				box.startAuth(this);
			} else {
				box.signOut();
			}

			SharedPreferences prefs = preference.getSharedPreferences();
			// The changed switch still holds its old stored value, so its new value is used along
			// with the other switch's stored value. With Box on, turning Dropbox off gives true
			// and the alarm stays; turning Box off as well gives false and cancels it.
			boolean anyOn = on || prefs.getBoolean(preference.getKey().equals(dropboxKey) ? boxKey : dropboxKey, false);
			scheduleBackup(getActivity(), anyOn);
			return true;
		}
	}

	/**
	 * Runs the backup receiver once a day while a provider is on.
	 */
	static void scheduleBackup(Context context, boolean daily) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and the same explicit intent give a matching PendingIntent on every call,
		// so a repeated schedule replaces the earlier alarm and cancel finds it.
		PendingIntent backup = PendingIntent.getBroadcast(context, 0,
				new Intent(context, ScheduledBackupRecevier.class), PendingIntent.FLAG_IMMUTABLE);
		// The first run comes one day from now, then roughly daily; RTC_WAKEUP wakes the device
		// for it.
		if (daily)
			alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
					AlarmManager.INTERVAL_DAY, backup);
		else
			alarms.cancel(backup);
	}
}
