/*
 * Starts the app as the launcher would. The launch intent comes from the package manager, so the
 * test follows whatever activity the manifest marks, running under the NotebookController
 * application. The home screen must list Uncategorized first with an empty trash, and a picture of
 * it is then saved as home.png.
 */
package com.cynovia.toshiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.toshiro.core.NotebookController;
import com.cynovia.toshiro.core.storage.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the launcher activity of the manifest, under its application class. Also the
 * README's start command, which leaves a picture of the home screen in target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsHomeScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof NotebookController);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		TestScreens.idle();

		ListView categories = (ListView) home.findViewById(R.id.lvCategory);
		assertEquals("Uncategorized", ((Category) categories.getAdapter().getItem(0)).getName());
		// On a first start the trash count is 0 and the category title shows Uncategorized.
		assertEquals("0", ((TextView) home.findViewById(R.id.tvTrashCount)).getText().toString());
		assertEquals("Uncategorized", ((TextView) home.findViewById(R.id.tvCategoryName)).getText().toString());

		TestScreens.screenshot(home, "home.png");
	}
}
