/*
 * Drives cloud backup through the real screens. The home menu opens the settings, and the provider
 * switches sign in or out and set or cancel the daily alarm; Backup now and the alarm both run the
 * receiver. Provider folders come from system properties that are set to temporary folders and
 * cleared after each test. Backups run on another thread, so tests wait on a summary, a file or
 * the named thread before asserting.
 */
package com.cynovia.toshiro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.cynovia.toshiro.core.BoxStorage;
import com.cynovia.toshiro.core.DropboxStorage;
import com.cynovia.toshiro.core.ScheduledBackupRecevier;
import com.cynovia.toshiro.core.StorageProvider;
import com.cynovia.toshiro.ui.CloudServicesPreferenceFragment;
import com.cynovia.toshiro.ui.CloudServicesPreferenceFragment.CSProviderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Cloud backup: the settings opened from the home screen, the backup receiver, and both providers
 * against their stand-ins, whose folders lie in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dropboxDir, boxDir;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		dropboxDir = tmp.newFolder("dropbox");
		boxDir = tmp.newFolder("box");
		// Fresh folders for each test, so no file written by one test is seen by another.
		System.setProperty("dropbox.stub.dir", dropboxDir.getPath());
		System.setProperty("box.stub.dir", boxDir.getPath());
	}

	/** The home screen, and its overflow menu's Cloud backup. */
	private void openSettings() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		// The overflow item shows CloudServicesPreferenceFragment in the content view.
		shadowOf(home).clickMenuItem(R.id.action_cloud_backup);
		TestScreens.idle();
	}

	@After
	public void tearDown() {
		System.clearProperty("dropbox.stub.dir");
		System.clearProperty("box.stub.dir");
	}

	private PreferenceFragment shown() {
		return (PreferenceFragment) home.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Clicks the preference's row in the list on screen. */
	private void click(String key) {
		// Finds the row holding that very Preference object and clicks it as a user would, so the
		// preference's own click or change handling runs; an absent key clicks nothing.
		ListView list = (ListView) shown().getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == shown().findPreference(key))
				list.performItemClick(list.getChildAt(i), i, i);
		TestScreens.idle();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Box's sign-in screen runs and its result goes back to the fragment that asked. */
	private void signInToBox() {
		// The sign-in was started for a result with 2001, the code
		// CSProviderFragment.onActivityResult accepts; its result is fed back through home.
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(2001, started.requestCode);
		Activity oauth = Robolectric.buildActivity(OAuthActivity.class, started.intent).setup().get();
		shadowOf(home).receiveResult(started.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
	}

	@Test
	public void settingsTurnProvidersOnAndOff() throws Exception {
		openSettings();
		assertTrue(shown() instanceof CloudServicesPreferenceFragment);
		// Build.MODEL reads robolectric here, and no backup time is stored yet.
		assertEquals("robolectric", shown().findPreference(CloudServicesPreferenceFragment.deviceNameKey).getSummary());
		assertEquals("Never", shown().findPreference(CloudServicesPreferenceFragment.backupNowKey).getSummary());

		click("cloud_providers");
		assertTrue(shown() instanceof CSProviderFragment);
		click(CSProviderFragment.dropboxKey);
		// Pausing and resuming runs the fragment's onResume, which finishes the Dropbox link
		// started by the click.
		controller.pause().resume(); // back from the Dropbox sign-in
		assertTrue(new DropboxStorage(home).isAuthenticated());
		assertEquals(1, alarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);

		click(CSProviderFragment.boxKey);
		signInToBox();
		assertTrue(new BoxStorage(home).isAuthenticated());

		click(CSProviderFragment.dropboxKey);
		assertFalse(new DropboxStorage(home).isAuthenticated());
		// Box is still on, so the alarm stays.
		assertEquals(1, alarms().size());
		click(CSProviderFragment.boxKey);
		assertFalse(new BoxStorage(home).isAuthenticated());
		// No provider is on, so the alarm is cancelled.
		assertEquals(0, alarms().size());
	}

	@Test
	public void backupNowUploadsToSignedInProviders() throws Exception {
		openSettings();
		// Dropbox on and linked; Box on but its sign-in left without a result, and it is last in the list
		click("cloud_providers");
		click(CSProviderFragment.dropboxKey);
		controller.pause().resume();
		click(CSProviderFragment.boxKey);
		// Pops the provider screen off the back stack and returns to the main settings.
		home.onBackPressed();
		TestScreens.idle();

		final Preference backupNow = shown().findPreference(CloudServicesPreferenceFragment.backupNowKey);
		click(CloudServicesPreferenceFragment.backupNowKey);
		assertEquals(ScheduledBackupRecevier.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getComponent().getClassName());
		// The backup runs off the main thread; the summary changes once its time is stored.
		TestScreens.waitFor(() -> backupNow.getSummary().toString().startsWith("Last backup: "));
		// Backups go to a folder named after the device, inside the Dropbox root.
		File backup = new File(dropboxDir, "robolectric/Backup");
		assertArrayEquals(Files.readAllBytes(home.getDatabasePath("toshiro.db").toPath()),
				Files.readAllBytes(new File(backup, "notewiz.bak").toPath()));
		assertEquals(home.getString(R.string.backup_warning), new String(Files.readAllBytes(new File(backup, "readme.txt").toPath())));
		// Box's sign-in got no result, so nothing reached its folder.
		assertEquals(0, boxDir.list().length);
		TestScreens.screenshot(home, "cloud_backup.png");

		// the daily alarm runs the same backup
		new File(backup, "notewiz.bak").delete();
		// The alarm fires the receiver again, and the deleted copy must reappear.
		shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
		TestScreens.waitFor(() -> new File(backup, "notewiz.bak").exists());
	}

	@Test
	public void backupThatBoxRefusesSavesNoTime() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Signs Box in directly with OAuth data, without a sign-in screen.
		new BoxStorage(context).handleAuthResult(new Intent().putExtra("boxAndroidClient_oauth", new BoxAndroidOAuthData("token")));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes at once, so the receiver sees Box on.
		prefs.edit().putBoolean(CSProviderFragment.boxKey, true).commit();
		// Points Box at a folder that was never made, so its upload is expected to fail.
		System.setProperty("box.stub.dir", new File(boxDir, "unreachable").getPath());
		new ScheduledBackupRecevier().onReceive(context, new Intent());
		// Waits for the backup thread, found by its name, before checking.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("BackupScheduled")) t.join();
		// A failed upload leaves no backup time stored.
		assertNull(prefs.getString(CloudServicesPreferenceFragment.backupNowKey, null));
	}

	@Test
	public void storagesKeepFilesByteForByte() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DropboxStorage dropbox = new DropboxStorage(context);
		dropbox.startLink();
		// finishAuth must return true after startLink, with no sign-in screen shown.
		assertTrue(dropbox.finishAuth());
		BoxStorage box = new BoxStorage(context);
		box.handleAuthResult(new Intent().putExtra("boxAndroidClient_oauth", new BoxAndroidOAuthData("token")));

		checkStorage(dropbox, new File(dropboxDir, "A/B"));
		// Box makes Apps, NoteWiz, A and B one inside the other, then finds each after its 409
		checkStorage(box, new File(boxDir, "Apps/NoteWiz/A/B"));
	}

	private void checkStorage(StorageProvider storage, File dir) throws Exception {
		// Files go two folders below each provider's root, so uploading must create those folders.
		String path = storage.getRootPath() + "/A/B/";
		storage.uploadStream(path + "f.txt", new ByteArrayInputStream("one".getBytes()), 3, true);
		// With the last flag false, the existing file is kept and its content stays one.
		storage.uploadStream(path + "f.txt", new ByteArrayInputStream("two".getBytes()), 3, false);
		assertEquals("one", new String(Files.readAllBytes(new File(dir, "f.txt").toPath())));
		storage.uploadStream(path + "f.txt", new ByteArrayInputStream("two".getBytes()), 3, true);
		assertEquals("two", new String(Files.readAllBytes(new File(dir, "f.txt").toPath())));

		// Every byte value from 0 to 255 and then 0 to 43 again, so any change in encoding would
		// alter the bytes read back.
		byte[] bytes = new byte[300];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
		File local = tmp.newFile();
		Files.write(local.toPath(), bytes);
		storage.uploadFile(local.getPath(), path + "g.bin", false);
		// Listing A shows only the folder B, though the files lie inside B.
		assertArrayEquals(new String[] {"B"}, storage.listFiles(storage.getRootPath() + "/A"));
		File back = tmp.newFile();
		// The download must return the uploaded bytes unchanged.
		storage.download(path + "g.bin", back.getPath());
		assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
	}
}
