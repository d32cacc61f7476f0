/*
 * Robolectric tests drive DrawingActivity with made-up touch events and menu clicks. They check
 * the results in the current page's bitmap, in the UndoManager singleton and in the
 * NotebookController's BookRepository. newBook creates and opens a book with the pen chosen, and
 * stroke turns x,y pairs into one gesture. Saves, reverts and page loads finish later than the
 * call that starts them, so tests poll with TestScreens.waitFor rather than asserting at once.
 * ToolSettings and UndoManager are singletons that keep state across steps, which is why several
 * tests end by choosing the pen again. Gallery, registered under the MediaStore authority, answers
 * the image dialog's query with one picture.
 */
package com.cynovia.toshiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.cynovia.toshiro.core.BitmapLayer;
import com.cynovia.toshiro.core.Page;
import com.cynovia.toshiro.core.ShapeAction;
import com.cynovia.toshiro.core.TextLayer;
import com.cynovia.toshiro.core.UndoManager;
import com.cynovia.toshiro.core.UndoableAction;
import com.cynovia.toshiro.drawing.PathStroke;
import com.cynovia.toshiro.drawing.core.StrokePoint;
import com.cynovia.toshiro.drawing.tools.Thickness;
import com.cynovia.toshiro.drawing.tools.ToolSettings;
import com.cynovia.toshiro.drawing.tools.ToolType;
import com.cynovia.toshiro.ui.PathView;
import org.robolectric.shadows.ShadowLooper;
import java.time.Duration;

import com.cynovia.toshiro.core.NotebookController;
import com.cynovia.toshiro.core.storage.Book;
import com.cynovia.toshiro.core.storage.PageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawingScreenTest {

	private NotebookController controller() {
		return (NotebookController) RuntimeEnvironment.getApplication();
	}

	/**
	 * Creates and opens a book through the controller, then builds the drawing screen that shows
	 * it. The pen click fixes the tool whatever the ToolSettings singleton held before, and the
	 * idle lets the click's work run.
	 */
	private ActivityController<DrawingActivity> newBook(int pattern) {
		controller().createNotebook("Sketches", 2, pattern, 1, false);
		ActivityController<DrawingActivity> screen = Robolectric.buildActivity(DrawingActivity.class).setup();
		screen.get().findViewById(R.id.btnToolPen).performClick();
		TestScreens.idle();
		return screen;
	}

	/**
	 * Sends one DOWN at the first pair, a MOVE for each later pair and an UP at the last pair,
	 * then idles the main looper. A single pair such as (60, 80) is a tap: down and up at the same
	 * point. SystemClock.sleep moves the clock 20 ms, so each move gets a later event time than
	 * the one before.
	 */
	static void stroke(View view, float... xy) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			SystemClock.sleep(20);
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				xy[xy.length - 2], xy[xy.length - 1], 0));
		TestScreens.idle();
	}

	@Test
	public void penStrokeIsSavedAndShownAgain() throws Exception {
		ActivityController<DrawingActivity> screen = newBook(1);
		DrawingActivity activity = screen.get();
		View page = activity.findViewById(R.id.notebookView);
		// (120, 140) is one of the stroke's points, so that page pixel must be inked.
		stroke(page, 40, 100, 80, 120, 120, 140, 160, 160, 200, 180);
		Bitmap bitmap = controller().getBook().getPage(0).getBitmap();
		assertNotEquals(0, bitmap.getPixel(120, 140));
		TestScreens.screenshot(activity, "drawing.png");

		final long bookId = controller().getBookId();
		// The page reaches the store once the screen is left and destroyed. The test polls until
		// the book has a stored page summary, then decodes the stored PNG and checks the same
		// pixel.
		activity.onBackPressed();
		screen.pause().stop().destroy();
		TestScreens.waitFor(() -> !controller().getStore().getPageSummaries(bookId).isEmpty());
		List<PageItem> pages = controller().getStore().getPages(bookId);
		Bitmap stored = BitmapFactory.decodeStream(pages.get(0).getStream());
		assertNotEquals(0, stored.getPixel(120, 140));

		// a tap on the book, repeated until the save has ended and the first page has loaded
		Book book = controller().getStore().getBooksInCategory(1).get(0);
		// A one-element array lets the lambda hand the started intent back out.
		Intent[] started = new Intent[1];
		TestScreens.waitFor(() -> {
			controller().openNotebook(book);
			return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		assertEquals(DrawingActivity.class.getName(), started[0].getComponent().getClassName());
		// The reopened book's first page shows the ink loaded back from the store.
		assertNotEquals(0, controller().getBook().getPage(0).getBitmap().getPixel(120, 140));
	}

	@Test
	public void highlighterIsTranslucentEraserClearsAndChoicesReachTheTool() throws Exception {
		DrawingActivity activity = newBook(0).get();
		View page = activity.findViewById(R.id.notebookView);
		ToolSettings tool = ToolSettings.getInstance();

		activity.findViewById(R.id.btnToolHighlighter).performClick();
		// Colour swatches in the tool panel are found by a tag equal to their hex string.
		activity.findViewById(R.id.llToolSettings).findViewWithTag("#E05A4E").performClick();
		activity.findViewById(R.id.tbThick).performClick();
		assertEquals(Color.parseColor("#E05A4E"), tool.getColorFor(ToolType.HIGHLIGHTER));
		assertEquals(Thickness.THICK, tool.getThicknessFor(ToolType.HIGHLIGHTER));
		PathView preview = (PathView) activity.findViewById(R.id.pvStrokePreview);
		// The stroke preview must follow the tool's current paint width and colour exactly.
		assertEquals(tool.getPaintStrokeWidth(), preview.getThickness(), 0);
		assertEquals(tool.getPaint().getColor(), preview.getColor());

		stroke(page, 40, 100, 100, 100, 160, 100, 220, 100);
		int highlighted = controller().getBook().getPage(0).getBitmap().getPixel(130, 100);
		// A highlighter pixel has alpha strictly between 0 and 255, so it is partly see-through.
		assertTrue(Color.alpha(highlighted) > 0 && Color.alpha(highlighted) < 255);

		// a corner is rounded off, and the stroke still reaches its last point
		stroke(page, 20, 250, 280, 250, 280, 440);
		// The path turns at (280, 250). The pixel (278, 252), just inside that corner, stays
		// empty, while (280, 435), 5 px before the end at (280, 440), is inked.
		assertEquals(0, controller().getBook().getPage(0).getBitmap().getPixel(278, 252));
		assertNotEquals(0, controller().getBook().getPage(0).getBitmap().getPixel(280, 435));

		activity.findViewById(R.id.btnToolEraser).performClick();
		// A vertical eraser stroke at x 130 crosses the highlighter line at y 100 and clears that
		// pixel.
		stroke(page, 130, 60, 130, 100, 130, 140);
		assertEquals(0, controller().getBook().getPage(0).getBitmap().getPixel(130, 100));
		activity.findViewById(R.id.btnToolPen).performClick();
	}

	@Test
	public void textIsDrawnAsOneUndoStep() throws Exception {
		DrawingActivity activity = newBook(0).get();
		View page = activity.findViewById(R.id.notebookView);
		activity.findViewById(R.id.btnToolText).performClick();
		// An unchangeable copy of the empty page, compared again at the end once both texts are
		// undone.
		Bitmap before = controller().getBook().getPage(0).getBitmap().copy(Bitmap.Config.ARGB_8888, false);

		// With the text tool, a tap opens the editor at the tap point, so its x translation is 60.
		stroke(page, 60, 80);
		EditText editor = (EditText) activity.findViewById(R.id.etTextInput);
		assertEquals(View.VISIBLE, editor.getVisibility());
		assertEquals(60, editor.getTranslationX(), 0);
		editor.setText("Hello notes");
		editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, editor.getVisibility());
		// Committing draws the text into the page bitmap and records an undo step.
		assertTrue(UndoManager.getInstance().hasUndo());
		assertTrue(!before.sameAs(controller().getBook().getPage(0).getBitmap()));

		// the next text, its colour still never picked, is as opaque as the first
		stroke(page, 60, 200);
		assertEquals(255, Color.alpha(editor.getCurrentTextColor()));
		editor.setText("Second line");
		editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Bitmap bitmap = controller().getBook().getPage(0).getBitmap();
		boolean opaque = false;
		// Scans rows 190 to 299, below the second tap at y 200, for any fully opaque pixel.
		for (int y = 190; y < 300; y++)
			for (int x = 0; x < bitmap.getWidth(); x++) opaque |= Color.alpha(bitmap.getPixel(x, y)) == 255;
		assertTrue(opaque);
		TestScreens.screenshot(activity, "drawing_text.png");

		// an empty text adds nothing; a second tap closes the editor
		stroke(page, 60, 320);
		stroke(page, 60, 380);
		assertEquals(View.GONE, editor.getVisibility());
		// The empty text added no step, so two undos remove both texts. Polling for redo between
		// them waits for the first revert to finish.
		UndoManager.getInstance().undo(controller());
		TestScreens.waitFor(() -> UndoManager.getInstance().hasRedo());
		UndoManager.getInstance().undo(controller());
		TestScreens.waitFor(() -> before.sameAs(controller().getBook().getPage(0).getBitmap()));
		activity.findViewById(R.id.btnToolPen).performClick();
	}

	/**
	 * onPrepareOptionsMenu runs first so that the items' enabled flags are current.
	 */
	private static MenuItem menuItem(DrawingActivity activity, int id) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	/**
	 * Presses a popup button by its child index, then idles so its work runs.
	 */
	private static void click(View popup, int button) {
		((ViewGroup) popup).getChildAt(button).performClick();
		TestScreens.idle();
	}

	/**
	 * A new book with a line across (40..120, 100), lifted by a selection band around it.
	 */
	private DrawingActivity liftedLine() {
		// The band dragged from (30, 80) to (130, 120) on the root view encloses the line at y
		// 100, x 40 to 120.
		DrawingActivity activity = newBook(0).get();
		stroke(activity.findViewById(R.id.notebookView), 40, 100, 60, 100, 80, 100, 100, 100, 120, 100);
		activity.findViewById(R.id.btnToolSelect).performClick();
		stroke(activity.findViewById(R.id.rlADRoot), 30, 80, 130, 120);
		return activity;
	}

	@Test
	public void selectionIsLiftedMovedAndPutDownAsOneUndoStep() throws Exception {
		DrawingActivity activity = liftedLine();
		View root = activity.findViewById(R.id.rlADRoot);
		Bitmap page = controller().getBook().getPage(0).getBitmap();
		// Lifting takes the line's pixels off the page bitmap.
		assertEquals(0, page.getPixel(80, 100));
		View popup = activity.findViewById(R.id.rubberBandPopup);
		assertEquals(View.VISIBLE, popup.getVisibility());

		// A drag from inside the selection moves it 120 px down, and a tap outside at (250, 300)
		// puts it down.
		stroke(root, 80, 100, 80, 160, 80, 220);
		stroke(root, 250, 300);
		assertNotEquals(0, page.getPixel(80, 220));
		assertEquals(0, page.getPixel(80, 100));

		// One undo reverses both the lift and the move: the line is back at y 100 and gone from y
		// 220.
		UndoManager.getInstance().undo(controller());
		TestScreens.waitFor(() -> UndoManager.getInstance().hasRedo());
		assertNotEquals(0, page.getPixel(80, 100));
		assertEquals(0, page.getPixel(80, 220));
		activity.findViewById(R.id.btnToolPen).performClick();
	}

	@Test
	public void popupKeepsDropsAndClosesAndLongPressPastes() throws Exception {
		DrawingActivity activity = liftedLine();
		View root = activity.findViewById(R.id.rlADRoot);
		Bitmap page = controller().getBook().getPage(0).getBitmap();
		View popup = activity.findViewById(R.id.rubberBandPopup);

		click(popup, 2);    // close
		assertEquals(View.INVISIBLE, popup.getVisibility());
		// performClick runs the keep and drop listeners even though the popup is now invisible.
		click(popup, 0);    // keep
		click(popup, 1);    // drop
		stroke(root, 250, 300);
		// After the drop and a tap elsewhere, the line's old pixels stay cleared.
		assertEquals(0, page.getPixel(80, 100));

		// A long press: down, then the main looper is advanced past the long-press timeout plus
		// 100 ms, then up at the same point.
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 250, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, 250, 0));
		View menu = activity.findViewById(R.id.contentMenuPopup);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(menu, 0);     // paste at the press
		activity.findViewById(R.id.btnToolPen).performClick();
		// The band's top-left corner lands at the press. The line point (80, 100) was 50 px right
		// of and 20 px below the band corner (30, 80), so it lands at (200, 270).
		assertNotEquals(0, page.getPixel(150 + 50, 250 + 20));

		// the drop was one undo step: it brings the pixels back under the paste's step
		UndoManager.getInstance().undo(controller());
		TestScreens.waitFor(() -> UndoManager.getInstance().hasRedo());
		UndoManager.getInstance().undo(controller());
		// After two undos, the line is back at its old place.
		TestScreens.waitFor(() -> page.getPixel(80, 100) != 0);
	}

	@Test
	public void undoAndRedoFollowTheStacksThroughStrokeAndPageClear() throws Exception {
		DrawingActivity activity = newBook(0).get();
		Bitmap page = controller().getBook().getPage(0).getBitmap();
		stroke(activity.findViewById(R.id.notebookView), 40, 100, 80, 120, 120, 140);
		assertTrue(menuItem(activity, R.id.action_undo).isEnabled());
		// After one stroke, undo is enabled and redo is not.
		assertTrue(!menuItem(activity, R.id.action_redo).isEnabled());

		shadowOf(activity).clickMenuItem(R.id.action_clear_page);
		// Clear page is an undo step of its own. The first undo restores the stroke, and the
		// second removes it and leaves nothing to undo.
		assertEquals(0, page.getPixel(80, 120));
		shadowOf(activity).clickMenuItem(R.id.action_undo);
		TestScreens.waitFor(() -> menuItem(activity, R.id.action_redo).isEnabled());
		assertNotEquals(0, page.getPixel(80, 120));
		shadowOf(activity).clickMenuItem(R.id.action_undo);
		TestScreens.waitFor(() -> !menuItem(activity, R.id.action_undo).isEnabled());
		assertEquals(0, page.getPixel(80, 120));

		// Redo brings the stroke back and enables undo again.
		shadowOf(activity).clickMenuItem(R.id.action_redo);
		TestScreens.waitFor(() -> menuItem(activity, R.id.action_undo).isEnabled());
		assertNotEquals(0, page.getPixel(80, 120));
	}

	@Test
	public void nextPageAddsAPageAndItsBookmarkIsStored() throws Exception {
		DrawingActivity activity = newBook(0).get();
		long bookId = controller().getBookId();
		shadowOf(activity).clickMenuItem(R.id.action_next_page);
		// Advances the main looper one second so the page change queued by the click runs.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(2, controller().getBook().getPageCount());
		assertEquals("2", ((TextView) activity.findViewById(R.id.tvPageNumber)).getText().toString());

		// The test bookmarks only once the store holds both pages. It then checks the flag on
		// index 1, the page shown as "2", both in the controller and in the stored summary.
		TestScreens.waitFor(() -> controller().getStore().getPageSummaries(bookId).size() == 2);
		shadowOf(activity).clickMenuItem(R.id.action_bookmark);
		assertTrue(controller().isBookmarked(1));
		assertTrue(controller().getStore().getPageSummaries(bookId).get(1).isBookmarked());

		// ink on the second page is saved when the book turns back to the first
		TestScreens.waitFor(() -> !controller().getBook().getPage(1).isInMemory());
		stroke(activity.findViewById(R.id.notebookView), 40, 100, 80, 120, 120, 140);
		shadowOf(activity).clickMenuItem(R.id.action_previous_page);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("1", ((TextView) activity.findViewById(R.id.tvPageNumber)).getText().toString());
		// Polls until the stored second page, decoded from its PNG, has some ink.
		TestScreens.waitFor(() -> inked(BitmapFactory.decodeStream(controller().getStore().getPages(bookId).get(1).getStream())));
	}

	@Test
	public void undoStepsOffThePageOrPastTheirBoxLeaveThePageAsItWas() throws Exception {
		newBook(0);
		Page page = controller().getBook().getPage(0);
		Bitmap before = page.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		int width = before.getWidth(), height = before.getHeight();
		// pastes left of and below the page, a stroke right of it, text too long for its box
		new BitmapLayer(page, new Rect(-80, 10, -20, 50), before).revert();
		new BitmapLayer(page, new Rect(10, height + 10, 70, height + 50), before).revert();
		// This stroke lies entirely right of the page. It is recorded and undone, and the undo
		// must not alter the bitmap.
		PathStroke line = new PathStroke(new Paint());
		line.addPoint(new StrokePoint(width + 40, 50, 0, 0));
		line.addPoint(new StrokePoint(width + 90, 60, 0, 0));
		UndoManager.getInstance().record(new ShapeAction(line, page, page.getBitmap()));
		UndoManager.getInstance().undo(controller());
		TestScreens.waitFor(() -> UndoManager.getInstance().hasRedo());
		TextPaint paint = new TextPaint();
		paint.setTextSize(24);
		new TextLayer(page, "a line far too long for its small box", new RectF(20, 20, 120, 60), paint).revert();
		// Every revert above leaves the page pixel for pixel as it was.
		assertTrue(before.sameAs(page.getBitmap()));
	}

	@Test
	public void quickUndosRevertNewestFirst() throws Exception {
		newBook(0);
		Page page = controller().getBook().getPage(0);
		List<Long> reverted = new java.util.concurrent.CopyOnWriteArrayList<>();
		// A minimal undo step. Its revert sleeps for pause milliseconds, then logs pause to the
		// shared list, so the list gives the order in which reverts finished.
		class Step implements UndoableAction {
			final long pause;
			Step(long pause) { this.pause = pause; }
			public void apply() {}
			public void revert() {
				try { Thread.sleep(pause); } catch (InterruptedException e) {}
				reverted.add(pause);
			}
			public float getSizeMb() { return 0; }
			public Page getLayer() { return page; }
		}
		// the newer step is slower to revert; the older one still comes after it
		UndoManager.getInstance().record(new Step(0));
		UndoManager.getInstance().record(new Step(300));
		UndoManager.getInstance().undo(controller());
		UndoManager.getInstance().undo(controller());
		TestScreens.waitFor(() -> reverted.size() == 2);
		// The newest step, with the 300 ms pause, finishes first, and then the older one.
		assertEquals(java.util.Arrays.asList(300L, 0L), reverted);
	}

	@Test
	public void systemUiChangeHidesTheBarsAfterTwoSeconds() throws Exception {
		DrawingActivity activity = newBook(0).get();
		View decor = activity.getWindow().getDecorView();
		// A visibility of 0 means the bars are shown. Half a second short of the two-second delay
		// they are still showing, and after it they hide with low-profile and fullscreen flags
		// set.
		decor.dispatchSystemUiVisibilityChanged(0);
		SystemClock.sleep(1500);
		TestScreens.idle();
		assertTrue(activity.getActionBar().isShowing());
		TestScreens.waitFor(() -> !activity.getActionBar().isShowing());
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
	}

	/** The media store's images, as the gallery dialog queries them. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Set by each test before the provider is registered, and returned as the single row's
		 * path.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
			// MatrixCursor needs a row as long as the requested columns, so the dialog's query
			// must ask for two columns: the path, then an id, here 7.
			cursor.addRow(new Object[]{path, 7});
			return cursor;
		}
		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		@Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
	}

	private static String redPicture(java.io.File file) throws Exception {
		// Writes a 60 by 40 solid red PNG to the file and returns its path.
		Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void imagesComeFromTheGalleryAndTheCamera() throws Exception {
		DrawingActivity activity = newBook(0).get();
		Bitmap page = controller().getBook().getPage(0).getBitmap();
		// The inserted picture is expected to cover the page's centre pixel.
		int centreX = page.getWidth() / 2, centreY = page.getHeight() / 2;
		Gallery.path = redPicture(java.io.File.createTempFile("gallery", ".png"));
		Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);

		shadowOf(activity).clickMenuItem(R.id.action_insert_image);
		TestScreens.idle();
		ImportImageDialog dialog = (ImportImageDialog) activity.getFragmentManager().findFragmentByTag("image");
		android.widget.GridView gallery = (android.widget.GridView) dialog.getDialog().findViewById(R.id.gvDIGallery);
		TestScreens.waitFor(() -> gallery.getAdapter() != null && gallery.getChildCount() == 1);
		// Clicks position 0 with id 7, matching the provider's row.
		gallery.performItemClick(gallery.getChildAt(0), 0, 7);
		assertEquals(Color.RED, page.getPixel(centreX, centreY));
		UndoManager.getInstance().undo(controller());
		// Undoing the insert leaves the centre pixel fully transparent.
		TestScreens.waitFor(() -> page.getPixel(centreX, centreY) == 0);

		shadowOf(activity).clickMenuItem(R.id.action_insert_image);
		TestScreens.idle();
		dialog = (ImportImageDialog) activity.getFragmentManager().findFragmentByTag("image");
		dialog.getDialog().findViewById(R.id.ibDICamera).performClick();
		// The camera intent names an output Uri. The test writes the red picture at that path and
		// returns RESULT_OK with no data, so the screen must read the file itself.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		android.net.Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		redPicture(new java.io.File(photo.getPath()));
		shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		assertEquals(Color.RED, page.getPixel(centreX, centreY));
	}

	@Test
	public void damagedGalleryPictureGetsAnEmptyCell() throws Exception {
		DrawingActivity activity = newBook(0).get();
		java.nio.file.Path file = java.nio.file.Paths.get(redPicture(java.io.File.createTempFile("damaged", ".png")));
		byte[] png = java.nio.file.Files.readAllBytes(file);
		// Its size is still readable; its pixel data is overwritten.
		for (int i = new String(png, "ISO-8859-1").indexOf("IDAT") + 4; i < png.length - 16; i++) png[i] = 0x5a;
		// The damaged bytes run from 4 bytes past the first "IDAT" tag up to 16 bytes before the
		// end. The file is rewritten with them, and its path is handed to the provider.
		Gallery.path = java.nio.file.Files.write(file, png).toString();
		Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
		// Tasks run where they start, so a failing thumbnail decode fails the test.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(activity).clickMenuItem(R.id.action_insert_image);
		TestScreens.idle();
		android.widget.GridView gallery = (android.widget.GridView) ((ImportImageDialog) activity.getFragmentManager()
				.findFragmentByTag("image")).getDialog().findViewById(R.id.gvDIGallery);
		TestScreens.waitFor(() -> gallery.getChildCount() == 1);
		TestScreens.idle();
		android.widget.ImageView cell = gallery.getChildAt(0).findViewById(R.id.image);
		// The thumbnail cell still holds a BitmapDrawable, but with no bitmap.
		assertEquals(null, ((android.graphics.drawable.BitmapDrawable) cell.getDrawable()).getBitmap());
	}

	/**
	 * True when any pixel is non-zero, that is, not fully transparent black.
	 */
	private static boolean inked(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int pixel : pixels) if (pixel != 0) return true;
		return false;
	}

	@Test
	public void pageZoomAndToolSurviveRecreation() throws Exception {
		ActivityController<DrawingActivity> screen = newBook(2);
		DrawingActivity activity = screen.get();
		stroke(activity.findViewById(R.id.notebookView), 40, 100, 80, 120, 120, 140);
		activity.findViewById(R.id.btnToolHighlighter).performClick();
		stroke(activity.findViewById(R.id.notebookView), 30, 200, 120, 200, 220, 200);
		activity.findViewById(R.id.btnToolText).performClick();
		// A text tap at (40, 260) opens the editor. The later tap at (40, 330) closes it without
		// an IME action.
		stroke(activity.findViewById(R.id.notebookView), 40, 260);
		((EditText) activity.findViewById(R.id.etTextInput)).setText("Pen, marker and text");
		stroke(activity.findViewById(R.id.notebookView), 40, 330);
		TestScreens.screenshot(activity, "drawing_tools.png");

		shadowOf(activity).clickMenuItem(R.id.action_next_page);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// the new page's first save has ended (it would mark later ink as saved)
		TestScreens.waitFor(() -> !controller().getBook().getPage(1).isInMemory());
		activity.findViewById(R.id.btnToolPen).performClick();
		stroke(activity.findViewById(R.id.notebookView), 40, 100, 80, 120, 120, 140);
		activity.findViewById(R.id.btnToolText).performClick();
		// The zoom is set on the controller before the screen is recreated, and it is checked
		// again after the restore from saved state.
		controller().setScale(2);
		activity = screen.recreate().get();
		// Recreation keeps page 2 and the text tool.
		assertEquals("2", ((TextView) activity.findViewById(R.id.tvPageNumber)).getText().toString());
		assertEquals(ToolType.TEXT, ToolSettings.getInstance().getTool());

		// a new process: the controller lost the book and rebuilds it from the saved state; the
		// ink drawn on page 2 since the page change comes back from the store
		long bookId = controller().getBookId();
		Bundle state = new Bundle();
		// Saves the instance state, then destroys the screen. The test waits for page 2's ink to
		// reach the store before the book is dropped.
		screen.pause().saveInstanceState(state).stop().destroy();
		TestScreens.waitFor(() -> inked(BitmapFactory.decodeStream(controller().getStore().getPages(bookId).get(1).getStream())));
		// Reflection clears the controller's private book field. Resetting the tool to PEN means
		// TEXT afterwards can only come from the saved state.
		java.lang.reflect.Field book = NotebookController.class.getDeclaredField("book");
		book.setAccessible(true);
		book.set(controller(), null);
		ToolSettings.getInstance().setTool(ToolType.PEN);
		DrawingActivity restored = Robolectric.buildActivity(DrawingActivity.class).setup(state).get();
		// The zoom is restored later than the setup call, so it is polled.
		TestScreens.waitFor(() -> controller().getScale() == 2);
		assertEquals(2, controller().getPageNumber());
		assertEquals(bookId, controller().getBookId());
		assertEquals("2", ((TextView) restored.findViewById(R.id.tvPageNumber)).getText().toString());
		assertEquals(ToolType.TEXT, ToolSettings.getInstance().getTool());
		// The second page's ink, drawn since the page change, is loaded back from the store.
		assertTrue(inked(controller().getBook().getPage(1).getBitmap()));
		restored.findViewById(R.id.btnToolPen).performClick();
	}
}
