/*
 * Reacts to a broadcast by backing up the database to each cloud service enabled in preferences.
 * onReceive builds a Dropbox and/or Box provider from two boolean keys, then a separate thread
 * uploads the database and a readme to each provider. The last-backup text in preferences is
 * updated only after every remaining provider uploads both files.
 */
package com.cynovia.toshiro.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cynovia.toshiro.R;
import com.cynovia.toshiro.ui.CloudServicesPreferenceFragment;
import com.cynovia.toshiro.ui.CloudServicesPreferenceFragment.CSProviderFragment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ScheduledBackupRecevier extends BroadcastReceiver {
    
	private void startBackup(final Context context, final ArrayList<StorageProvider>list)
	{
		Thread backup = new Thread("BackupScheduled"){
			public void run()
			{
				int count = 0;
				// providers not signed in are skipped, so the last one left can write the timestamp
				list.removeIf(s -> !s.isAuthenticated());
				for(StorageProvider s :list)
				{
					SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
					
					// Slashes are stripped from the device name so it stays one path segment:
					// root, device name, then Backup.
					String path = s.getRootPath() + "/" + p.getString(CloudServicesPreferenceFragment.deviceNameKey, "").replaceAll("\\/", "")+"/Backup";
					String databaseFile= context.getDatabasePath("toshiro.db").getAbsolutePath();					
					String backupPath = path + "/" + "notewiz.bak";
					
					String readmeName = context.getString(R.string.readme_file_name);
					String readmePath = path + "/" + readmeName;
					byte[] readme = context.getResources().getString(R.string.backup_warning).getBytes();
					
					boolean uploaded = s.uploadFile(databaseFile,backupPath, true);
					ByteArrayInputStream stream = new ByteArrayInputStream(readme);
					// The AND means one failed upload stops this provider from counting.
					uploaded &= s.uploadStream(readmePath, stream, readme.length, true);
					
					if (uploaded) count++;
					// The timestamp is saved only once every provider in the list has taken both
					// files.
					if (count == list.size())
					{
						String updatedLastBackup = context.getResources().getString(R.string.last_backup) + 
								String.format(Locale.getDefault(), "%1$te %1$tb, %tY %1$tH:%1$tM", Calendar.getInstance());
						
						SharedPreferences.Editor e = p.edit();
						e.putString(CloudServicesPreferenceFragment.backupNowKey, updatedLastBackup );
						e.apply();
						System.out.println("HELL YEAH !! " + updatedLastBackup);
					}
				}
			}
		};
		backup.start();
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean useBox = prefs.getBoolean(CSProviderFragment.boxKey, false);
		boolean useDropbox = prefs.getBoolean(CSProviderFragment.dropboxKey, false);
		
		if (useDropbox || useBox)
		{
			final ArrayList<StorageProvider> list = new ArrayList<StorageProvider>();
			
			if (useDropbox)
				list.add(new DropboxStorage(context));
			
			if (useBox)
				list.add(new BoxStorage(context));
			
			// The backup runs on its own thread, so onReceive returns without waiting for uploads.
			this.startBackup(context, list);
		}
	}

}
