/*
 * Exercises the page preview opened from the drawing screen. openPreview() builds a three-page
 * notebook in DrawingActivity, with a pen stroke on the first page and a bookmark on the second,
 * then takes the intent the preview menu item starts. It pauses the drawing activity and builds
 * PreviewActivity from that intent, waiting until all three thumbnails are in the grid. Tests then
 * act on the grid and menu and check the controller, the started intents or the written PDF, using
 * waitFor wherever loads and saves finish on worker threads. The last PDF test instead drives
 * PdfExporter directly against the store.
 */
package com.cynovia.toshiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cynovia.toshiro.core.NotebookController;
import com.cynovia.toshiro.core.PdfExporter;
import com.cynovia.toshiro.core.storage.BookRepository;
import com.cynovia.toshiro.core.storage.PageGridAdapter;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {

	private NotebookController controller() {
		// The application object holds the current book and page across both activities, so the
		// tests read results from it.
		return (NotebookController) RuntimeEnvironment.getApplication();
	}

	/**
	 * Kept as a controller so a test can resume the drawing activity and hand it the preview's
	 * result.
	 */
	private ActivityController<DrawingActivity> drawing;
	private PreviewActivity preview;
	private GridView grid;

	/**
	 * A three-page book with a stroke on page 1 and a bookmark on page 2, previewed from the drawing
	 * screen.
	 */
	private void openPreview() throws Exception {
		controller().createNotebook("Trip", 4, 1, 1, false);
		drawing = Robolectric.buildActivity(DrawingActivity.class).setup();
		DrawingActivity activity = drawing.get();
		activity.findViewById(R.id.btnToolPen).performClick();
		DrawingScreenTest.stroke(activity.findViewById(R.id.notebookView), 40, 100, 120, 180, 200, 260);
		// Two next-page clicks, each followed by a second of looper time, make three pages. The
		// store is then polled because the pages are saved off the main thread.
		for (int i = 0; i < 2; i++) {
			shadowOf(activity).clickMenuItem(R.id.action_next_page);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		long bookId = controller().getBookId();
		TestScreens.waitFor(() -> controller().getStore().getPageSummaries(bookId).size() == 3);
		// Goes back to index 1 so the bookmark lands on the second page.
		controller().goToPage(1, false);
		shadowOf(activity).clickMenuItem(R.id.action_bookmark);

		shadowOf(activity).clickMenuItem(R.id.action_preview);
		Intent[] started = new Intent[1];
		// Peeking first means getNextStartedActivityForResult is only consumed once an intent has
		// actually been started.
		TestScreens.waitFor(() -> (started[0] = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
				: shadowOf(activity).getNextStartedActivityForResult().intent) != null);
		assertEquals(PreviewActivity.class.getName(), started[0].getComponent().getClassName());
		// The drawing activity is paused before the preview is built, matching the order of a real
		// launch.
		drawing.pause();
		preview = Robolectric.buildActivity(PreviewActivity.class, started[0]).setup().get();
		grid = (GridView) preview.findViewById(R.id.gvThumbnails);
		// Waits for the grid to show three cells and for the third page's thumbnail to load, so
		// the cells are drawn with real content.
		TestScreens.waitFor(() -> grid.getChildCount() == 3 && preview.pageAdapter.getItem(2) != null
				&& ((com.cynovia.toshiro.core.storage.PageItem) preview.pageAdapter.getItem(2)).getThumbnail() != null);
		TestScreens.idle();
	}

	private static boolean bookmarkShown(View cell) {
		return cell.findViewById(R.id.ivTDbookmark).getVisibility() == View.VISIBLE;
	}

	@Test
	public void thumbnailsAreNumberedAndMarked() throws Exception {
		openPreview();
		// Cell labels are the position + 1, and only the middle cell shows a bookmark.
		for (int i = 0; i < 3; i++)
			assertEquals(String.valueOf(i + 1), ((TextView) grid.getChildAt(i).findViewById(R.id.tvTDpage)).getText().toString());
		assertTrue(!bookmarkShown(grid.getChildAt(0)) && bookmarkShown(grid.getChildAt(1)) && !bookmarkShown(grid.getChildAt(2)));
		TestScreens.screenshot(preview, "preview.png");
	}

	@Test
	public void bookmarkedViewGoesToTheTappedPage() throws Exception {
		openPreview();
		// The bookmarked view leaves one cell. Tapping it finishes the preview with a result
		// intent, which is handed back to the drawing activity to go to page number 2.
		shadowOf(preview).clickMenuItem(R.id.action_bookmarked_pages);
		TestScreens.idle();
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, -1);
		assertTrue(preview.isFinishing());

		drawing.resume();
		shadowOf(drawing.get()).receiveResult(new Intent(preview, PreviewActivity.class), Activity.RESULT_OK,
				shadowOf(preview).getResultIntent());
		assertEquals(2, controller().getPageNumber());
	}

	@Test
	public void selectedPagesAreBookmarkedTogether() throws Exception {
		openPreview();
		// Checking cells 0 and 2 shows their selector and leaves cell 1 unmarked.
		grid.setItemChecked(0, true);
		grid.setItemChecked(2, true);
		TestScreens.idle();
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.ivTDselector).getVisibility());
		assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.ivTDselector).getVisibility());

		// The multi-choice action mode is kept in a private field of AbsListView, so reflection
		// reads it for onActionItemClicked.
		java.lang.reflect.Field field = AbsListView.class.getDeclaredField("mChoiceActionMode");
		field.setAccessible(true);
		preview.onActionItemClicked((ActionMode) field.get(grid), new RoboMenuItem(R.id.action_bookmark_selected));
		// Page 1 was already bookmarked, so all three are bookmarked afterwards. The wait covers
		// the grid reloading to show it.
		assertTrue(controller().isBookmarked(0) && controller().isBookmarked(1) && controller().isBookmarked(2));
		TestScreens.waitFor(() -> preview.pageAdapter.getCount() == 3 && grid.getChildCount() == 3 && bookmarkShown(grid.getChildAt(2)));
	}

	@Test
	public void bookIsSharedAsAPdfWithAPageEach() throws Exception {
		openPreview();
		shadowOf(preview).clickMenuItem(R.id.action_share_pdf);
		Intent[] chooser = new Intent[1];
		TestScreens.waitFor(() -> {
			Intent started = shadowOf(preview).getNextStartedActivity();
			// Other started intents are skipped until the chooser appears, and its EXTRA_INTENT is
			// the ACTION_SEND share.
			if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) chooser[0] = started;
			return chooser[0] != null;
		});
		Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/pdf", share.getType());
		Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared file is read back to check that it has one PDF page for each of the three
		// pages.
		assertEquals(3, new PdfReader(pdf.getPath()).getNumberOfPages());
	}

	/** Exports to a path that cannot be written, then with a page cut short and an empty one: none is shared. */
	@Test
	public void pdfThatCannotBeWrittenWhollyIsNotShared() throws Exception {
		BookRepository store = controller().getStore();
		long book = store.insertBook("Trip", 1, 0, 0, 2);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		store.saveContent(book, "p1", "page 1", false, 1, png.toByteArray());
		String[] shared = new String[1];
		PdfExporter exporter = new PdfExporter(Robolectric.buildActivity(Activity.class).setup().get());
		exporter.setListener(path -> shared[0] = path);
		File dir = new File("target", "pdf");
		dir.mkdirs();
		// The first run writes to a directory path, which cannot be a file. After that run the
		// book gains a page holding only the first 40 bytes of the PNG and an empty page, and the
		// second run writes book.pdf with them.
		for (String path : new String[] {dir.getPath(), dir + "/book.pdf"}) {
			exporter.exportPdf(store, book, path, new RectF(0, 0, 40, 60));
			CountDownLatch ended = new CountDownLatch(1);
			// AsyncTask.execute uses the serial executor, so the latch opens only after the tasks
			// queued before it have run. The idle that follows delivers what they posted.
			AsyncTask.execute(ended::countDown);
			ended.await();
			TestScreens.idle();
			assertNull(shared[0]);
			// Besides sharing no path, the exporter must leave no dialog showing.
			assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
			store.saveContent(book, "p2", "page 2", false, 2, java.util.Arrays.copyOf(png.toByteArray(), 40));
			store.saveContent(book, "p3", "page 3", false, 3, new byte[0]);
		}
	}

	@Test
	public void systemUiChangeHidesTheBarsAfterTwoSeconds() throws Exception {
		openPreview();
		// A visibility of 0 means the system bars are shown. The preview reacts by hiding its
		// action bar and setting the low-profile and fullscreen flags.
		preview.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
		TestScreens.waitFor(() -> !preview.getActionBar().isShowing());
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN, preview.getWindow().getDecorView().getSystemUiVisibility());
	}
}
