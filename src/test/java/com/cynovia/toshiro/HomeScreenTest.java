/*
 * Drives the home screen through Robolectric as a user would: each test writes its categories and
 * books into the application's shared store, builds HomeActivity with start(), then sends touches,
 * drags and menu clicks, and checks both the views and the store. Every seeding test writes to the
 * store before start(). Touches come from gesture(), which spaces its events on the main looper's
 * clock, and the row, book and trash helpers shape it into taps, long-press drags and swipes.
 * wait() lets that clock run forward so that timeouts fire, while TestScreens.idle() only runs
 * work already due.
 */
package com.cynovia.toshiro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.cynovia.toshiro.core.NotebookController;
import com.cynovia.toshiro.core.PdfRenderer;
import com.cynovia.toshiro.core.storage.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;

/** The home screen's jobs, driven as a user would through the real activity and store. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * A hold of this length passes both the tap timeout and the long-press timeout with 50 ms to
	 * spare, so the touch becomes a long press and not a tap.
	 */
	static final int LONG_PRESS = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50;

	/**
	 * The test and the activity share this application object, so both see the same book and
	 * category data through the store.
	 */
	NotebookController app = (NotebookController) RuntimeEnvironment.getApplication();
	BookRepository store = app.getStore();
	HomeActivity home;

	void start() {
		// setup() takes the activity through create, start, resume and visible. The idle that
		// follows runs the work those steps posted. Calling start() a second time builds a fresh
		// activity on the same store, which is how reorderCategoryByDrag checks that an order was
		// saved.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestScreens.idle();
	}

	/**
	 * A fixed creation time, so tests can compare page dates exactly.
	 */
	static final long CREATED = 1700000000000L;

	/** A book with one page created at CREATED; the next one is changed at least a millisecond later. */
	long book(String title, long category, int color) {
		// The category id is cast to int for insertBook. The page is a blank 40x60 PNG stored
		// under the content id "p" + id.
		long id = store.insertBook(title, (int) category, color, 0, 1);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		store.saveContent(id, "p" + id, "page 1", false, CREATED, png.toByteArray());
		// Busy-waits until the wall clock passes the millisecond it started in. This gives each
		// book a later time than the one before, and the newest-first grids (Week 7 down to Week
		// 2) depend on that order.
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() <= t;) ;
		return id;
	}

	static void wait(int ms) {
		// Moves the main looper's clock forward by ms and runs every task that falls due, such as
		// long-press and double-tap timers.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** DOWN at (x, y), held holdMs, four moves 10 ms apart to (x + dx, y + dy), UP there. */
	static void gesture(View v, float x, float y, int holdMs, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		// The loop has six steps. Step 0 is DOWN at (x, y) with no wait. Step 1 waits holdMs + 10
		// and moves a quarter of the way. Steps 2 to 4 each wait 10 ms and reach halves, three
		// quarters and the full offset. Step 5 is UP, with f capped at 1. For example, dx = 240
		// gives moves at x + 60, 120, 180 and 240, and UP at x + 240.
		for (int i = 0; i <= 5; i++) {
			wait(i == 1 ? holdMs + 10 : i > 1 ? 10 : 0);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(i, 4) / 4f;
			// Every event reuses the same down time, so the view reads them as one gesture. Only
			// the event time advances with the looper clock.
			v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * f, y + dy * f, 0));
		}
	}

	ListView list() {
		return (ListView) home.findViewById(R.id.lvCategory);
	}

	float rowY(int pos) {
		// getChildAt counts visible rows, so pos matches the adapter position only while the list
		// is not scrolled.
		View row = list().getChildAt(pos);
		return (row.getTop() + row.getBottom()) / 2f;
	}

	void tapRow(int pos) {
		gesture(list(), 20, rowY(pos), 0, 0, 0);
		// The 500 ms lets click handling and any pending timeout finish before the next assertion.
		wait(500);
	}

	void dragRow(int from, int to) {
		// Holds for LONG_PRESS to start the drag, then moves by the gap between the two row
		// centres. That gap is negative when dragging upward, for example from row 3 to row 1.
		gesture(list(), 20, rowY(from), LONG_PRESS, 0, rowY(to) - rowY(from));
		wait(500);
	}

	void doubleTapRow(int pos) {
		// Two taps 60 ms apart. The second one goes through tapRow, so the double-tap settles
		// during its 500 ms wait.
		gesture(list(), 20, rowY(pos), 0, 0, 0);
		wait(60);
		tapRow(pos);
	}

	/** Touches the first book of pager page n: held holdMs, then moved dy down. */
	void onBook(int page, int holdMs, int dy) {
		GridView g = grid(page);
		View cell = g.getChildAt(0);
		// The start is lowered by max(0, -dy). An upward swipe of dy = -100 therefore starts 110
		// px into the cell and ends at its top + 10, inside the grid.
		gesture(g, cell.getLeft() + 10, cell.getTop() + 10 + Math.max(0, -dy), holdMs, 0, dy);
		wait(500);
	}

	void touchTrash(float dx) {
		// Touches the trash button at (10, 10). A dx of 0 is a tap, while 200 is a sideways slide.
		gesture(home.findViewById(R.id.btnTrash), 10, 10, 0, dx, 0);
		TestScreens.idle();
	}

	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The titles of the category rows or books an adapter view shows. */
	static String names(AdapterView<?> v) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < v.getCount(); i++) {
			Object o = v.getItemAtPosition(i);
			// Items that are neither a Book nor a Category fail here with a ClassCastException.
			// The List.toString form "[a, b]" is what the assertions compare against.
			names.add(o instanceof Book ? ((Book) o).getTitle() : ((Category) o).getName());
		}
		return names.toString();
	}

	ViewPager pager() {
		return (ViewPager) home.findViewById(R.id.vpBooks);
	}

	/** The grid shown on pager page n. */
	GridView grid(int n) {
		// The pager holds views for several pages in an order that is not fixed, so the grid for
		// page n is the one whose adapter is home.getNotebook(n).
		for (int i = 0; i < pager().getChildCount(); i++) {
			GridView g = (GridView) pager().getChildAt(i).findViewById(R.id.gvBooks);
			if (g.getAdapter() == home.getNotebook(n)) return g;
		}
		throw new AssertionError("no grid for page " + n);
	}

	CategoryDialog dialog() {
		// Returns null once the dialog has been dismissed, which the tests use to tell whether a
		// save was accepted.
		return (CategoryDialog) home.getFragmentManager().findFragmentByTag("category");
	}

	void typeAndSave(String name) {
		((EditText) dialog().getDialog().findViewById(R.id.etCategoryName)).setText(name);
		dialog().getDialog().findViewById(R.id.btnPopupCategoryCreate).performClick();
		TestScreens.idle();
	}

	@Test
	public void addAndRenameCategory() {
		// A name of only spaces leaves the dialog open, and a real name closes it. Double-tapping
		// a row reopens the dialog filled with that row's name, and the rename reaches the list,
		// the store and the header.
		start();
		shadowOf(home).clickMenuItem(R.id.action_new_category);
		TestScreens.idle();
		typeAndSave("   ");
		assertTrue(dialog().getDialog().isShowing());
		typeAndSave("Work");
		assertNull(dialog());
		assertEquals("[Uncategorized, Work]", names(list()));

		doubleTapRow(1);
		assertEquals("Work", ((EditText) dialog().getDialog().findViewById(R.id.etCategoryName)).getText().toString());
		typeAndSave("Projects");
		assertEquals("[Uncategorized, Projects]", names(list()));
		assertEquals("Projects", store.getCategories().get(1).getName());
		assertEquals("Projects", text(R.id.tvCategoryName));
	}

	@Test
	public void renameToATakenNameIsRefused() {
		// Renaming B to the existing name A keeps the dialog open and leaves the header, the list
		// and the stored name unchanged.
		store.insertCategory("A", 0);
		store.insertCategory("B", 0);
		start();
		doubleTapRow(2);
		typeAndSave("A");
		assertTrue(dialog().getDialog().isShowing());
		assertEquals("B", text(R.id.tvCategoryName));
		assertEquals("[Uncategorized, A, B]", names(list()));
		assertEquals("B", store.getCategories().get(2).getName());
	}

	@Test
	public void deleteCategoryBySwipe() {
		// Both of Work's books end up in category -1, the trash. After removal the selection falls
		// back to row 0.
		long work = store.insertCategory("Work", 0);
		book("a", work, 0);
		book("b", work, 1);
		start();
		tapRow(1);
		// A 240 px rightward swipe on row 1 reveals that row's remove button.
		gesture(list(), 10, rowY(1), 0, 240, 0);
		wait(500);
		View row = list().getChildAt(1), remove = row.findViewById(R.id.ibCDRemove);
		assertEquals(View.VISIBLE, remove.getVisibility());
		// a finger's tap on the button, through the list
		gesture(list(), row.getLeft() + remove.getLeft() + remove.getWidth() / 2f, row.getTop() + remove.getTop() + remove.getHeight() / 2f, 0, 0, 0);
		wait(500);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestScreens.idle();
		assertEquals("[Uncategorized]", names(list()));
		assertEquals(1, store.getCategories().size());
		assertEquals(0, list().getCheckedItemPosition());
		assertEquals("Uncategorized", text(R.id.tvCategoryName));
		assertEquals("2", text(R.id.tvTrashCount));
		assertEquals(2, store.getBooksInCategory(-1).size());
	}

	@Test
	public void renameInCategoryRowIsReported() {
		long work = store.insertCategory("Work", 0);
		start();
		final String[] renamed = new String[1];
		// A separate adapter with a recording listener isolates the row's rename report from the
		// activity's own handling.
		CategoryAdapter adapter = new CategoryAdapter(home, store.getCategories(), new CategoryListener() {
			public void onCategoryRemove(long id) {}
			public void onCategoryRename(long id, String name) { renamed[0] = id + " " + name; }
			public void onBookDrop(long bookId, long categoryId) {}
		});
		EditText edit = (EditText) adapter.getView(1, null, list()).findViewById(R.id.etCDTitle);
		edit.setText("Projects");
		// IME_ACTION_DONE on the row's title field reports the category id and the new text.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(work + " Projects", renamed[0]);
	}

	@Test
	public void reorderCategoryByDrag() {
		for (String name : new String[] {"A", "B", "C"}) store.insertCategory(name, 0);
		start();
		// Selecting A at row 2 lets the test check that the checked position follows A to row 3
		// after C is moved above it.
		tapRow(2);
		dragRow(3, 1);
		assertEquals("[Uncategorized, C, A, B]", names(list()));
		assertEquals(1.5, store.getCategories().get(1).getRatio(), 0);
		assertEquals(3, list().getCheckedItemPosition());
		// A new activity reading the store shows the same order, so the move was persisted.
		start();
		assertEquals("[Uncategorized, C, A, B]", names(list()));
	}

	@Test
	public void categoryListRules() {
		for (String name : new String[] {"A", "B", "C"}) store.insertCategory(name, 0);
		start();
		// row 0 (Uncategorized) is neither renamed, removed nor moved
		doubleTapRow(0);
		assertNull(dialog());
		gesture(list(), 10, rowY(0), 0, 240, 0);
		wait(500);
		assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.ibCDRemove).getVisibility());
		dragRow(0, 2);
		assertEquals("[Uncategorized, A, B, C]", names(list()));
		// dropped on the last row: one past the last sort value is the upper neighbour
		tapRow(1);
		// A dragged to the last row gets sort value 4.5 and stays selected at its new position 3.
		dragRow(1, 3);
		assertEquals("[Uncategorized, B, C, A]", names(list()));
		assertEquals(4.5, store.getCategories().get(3).getRatio(), 0);
		assertEquals(3, list().getCheckedItemPosition());
	}

	@Test
	@Config(qualifiers = "w800dp-h600dp-land")
	public void tapCategoryShowsItsBooksSixToAPage() throws Exception {
		long work = store.insertCategory("Work", 0);
		book("Shopping", 1, 0);
		book("Diary", 1, 3);
		// Seven Work books split into pages of six, newest first, so Week 1 is left alone on page
		// 1.
		for (int i = 1; i <= 7; i++) store.setBookSize(book("Week " + i, work, i), i * 3 - 2);
		start();
		assertEquals("[Diary, Shopping]", names(grid(0)));
		tapRow(1);
		assertEquals("Work", text(R.id.tvCategoryName));
		assertEquals(2, pager().getAdapter().getCount());
		assertEquals("[Week 7, Week 6, Week 5, Week 4, Week 3, Week 2]", names(grid(0)));
		assertEquals("[Week 1]", names(grid(1)));
		// The picture goes to target/home_books.png.
		TestScreens.screenshot(home, "home_books.png");
	}

	/** The drag of a long-pressed book, let go on target; local state is the pressed cell. */
	void dropOn(View target, long bookId, View cell) {
		// Only a clip labelled "book_delegate", carrying the book id as text, is treated as a book
		// drag. The three events are sent straight to the target at (5, 5), standing in for a drag
		// of the pressed cell.
		ClipData clip = new ClipData("book_delegate", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN},
				new ClipData.Item(String.valueOf(bookId)));
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
			target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(5).setY(5)
					.setClipData(clip).setClipDescription(clip.getDescription()).setLocalState(cell).build());
		TestScreens.idle();
	}

	@Test
	public void dragBooksOntoCategoryAndTrash() {
		long work = store.insertCategory("Work", 0);
		// Seven books give two pages. w1, the oldest, is alone on page 1 and w7, the newest, comes
		// first on page 0.
		long w1 = book("w1", work, 1), w7 = 0;
		for (int i = 2; i <= 7; i++) w7 = book("w" + i, work, i);
		start();
		// a drag without a label (another app's) is taken by no row and not by the trash
		ClipData other = ClipData.newPlainText(null, "x");
		// A drag whose clip has no label is refused at ACTION_DRAG_STARTED, because
		// dispatchDragEvent returns false for it.
		for (View v : new View[] {list().getChildAt(0), home.findViewById(R.id.llTrash)})
			assertFalse(v.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
					.setClipData(other).setClipDescription(other.getDescription()).build()));
		tapRow(1);
		pager().setCurrentItem(1, false);
		TestScreens.idle();
		View cell = grid(1).getChildAt(0);
		onBook(1, LONG_PRESS, 0);
		// A long press dims the dragged cell to 0.3.
		assertEquals(0.3f, cell.getAlpha(), 0.01);
		dropOn(list().getChildAt(0), w1, cell);
		// Dropping on row 0 moves w1 to category 1. Work then has six books, so the pager shrinks
		// to one page and goes back to page 0.
		assertEquals(w1, store.getBooksInCategory(1).get(0).getId());
		assertEquals(1, pager().getAdapter().getCount());
		assertEquals(0, pager().getCurrentItem());
		assertEquals("1", ((TextView) list().getChildAt(0).findViewById(R.id.tvCDCount)).getText().toString());

		cell = grid(0).getChildAt(0);
		onBook(0, LONG_PRESS, 0);
		// Dropping on the trash puts w7 in category -1, removes it from the grid and restores the
		// cell's alpha to 1.
		dropOn(home.findViewById(R.id.llTrash), w7, cell);
		assertEquals(w7, store.getBooksInCategory(-1).get(0).getId());
		assertEquals("1", text(R.id.tvTrashCount));
		assertEquals("[w6, w5, w4, w3, w2]", names(grid(0)));
		assertEquals(1f, cell.getAlpha(), 0);
	}

	@Test
	public void trashShowsAndEmpties() {
		// Books created in category -1 start out in the trash.
		long a = book("a", -1, 0);
		book("b", -1, 1);
		book("kept", 1, 2);
		start();
		assertEquals("2", text(R.id.tvTrashCount));
		touchTrash(0);
		assertEquals("Trash", text(R.id.tvCategoryName));
		assertEquals("[b, a]", names(grid(0)));
		// A slide arms the button, shown by its text changing to "Empty trash". A tap on the armed
		// button deletes the trashed books and their page content, and leaves the other book.
		touchTrash(200);
		assertEquals("Empty trash", text(R.id.btnTrash));
		touchTrash(0);
		assertEquals(0, store.countUncategorizedBooks());
		assertEquals(1, store.countBooks());
		assertNull(store.getContentStream("p" + a));
		assertEquals("0", text(R.id.tvTrashCount));
		assertEquals("Trash", text(R.id.btnTrash));
		assertEquals(0, pager().getAdapter().getCount());
		touchTrash(200); // an empty trash is not armed
		assertEquals("Trash", text(R.id.btnTrash));
	}

	@Test
	public void searchShowsMatchingBooks() {
		book("Alpha one", 1, 0);
		book("Beta", 1, 1);
		book("Alpha two", store.insertCategory("Work", 0), 2);
		start();
		SearchView search = home.searchView.get();
		// Submitting "Alp" finds books in every category, lists them newest first and clears the
		// query.
		search.setQuery("Alp", true);
		TestScreens.idle();
		assertEquals("Search results", text(R.id.tvCategoryName));
		assertEquals(1, pager().getAdapter().getCount());
		assertEquals("[Alpha two, Alpha one]", names(grid(0)));
		assertEquals("", search.getQuery().toString());
	}

	@Test
	public void tapBookOpensIt() throws Exception {
		long id = book("Diary", 1, 3);
		start();
		// Tapping a book starts DrawingActivity. The book loads on worker threads, so waitFor
		// keeps running the looper until the start intent appears.
		onBook(0, 0, 0);
		final Intent[] started = new Intent[1];
		TestScreens.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(DrawingActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(id, app.getBookId());
		assertEquals(40, app.getBook().getPage(0).getBitmap().getWidth());
		// The page keeps its CREATED time both in the loaded book and in the store.
		assertEquals(CREATED, app.getBook().getPage(0).getCreated().getTimeInMillis());
		assertEquals(CREATED, store.getPages(id).get(0).getCreatedDate());
	}

	@Test
	public void swipeDownOnBookOpensEditor() {
		long id = store.insertBook("Diary", 1, 3, 2, 5);
		start();
		// An upward swipe starts nothing. A downward swipe opens CreateNotebookActivity in edit
		// mode.
		onBook(0, 0, -100);
		assertNull(shadowOf(app).getNextStartedActivity());
		onBook(0, 0, 100);
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(CreateNotebookActivity.class.getName(), edit.getComponent().getClassName());
		// The extras are joined into one string so that a mismatch shows all of them at once.
		assertEquals("true " + id + " Diary 1 3 2 5", edit.getBooleanExtra("edit_mode", false) + " " + edit.getLongExtra("book_id", 0)
				+ " " + edit.getStringExtra("book_mode") + " " + edit.getIntExtra("book_category", 0) + " " + edit.getIntExtra("book_color", 0)
				+ " " + edit.getIntExtra("book_pattern", 0) + " " + edit.getIntExtra("book_size", 0));
		assertEquals(store.getBooksInCategory(1).get(0).getCreatedTime(), edit.getLongExtra("book_createdate", 0));
	}

	@Test
	public void newNotebookGoesToSelectedCategory() {
		long work = store.insertCategory("Work", 0);
		start();
		tapRow(1);
		shadowOf(home).clickMenuItem(R.id.action_new_notebook);
		Intent create = shadowOf(app).getNextStartedActivity();
		assertEquals(CreateNotebookActivity.class.getName(), create.getComponent().getClassName());
		// The new book's category_id is the selected category. When the trash is selected it is 1,
		// the Uncategorized category.
		assertEquals(work, create.getIntExtra("category_id", 0));
		touchTrash(0); // from the trash, a new book goes to Uncategorized
		shadowOf(home).clickMenuItem(R.id.action_new_notebook);
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("category_id", 0));
	}

	@Test
	public void importPdfStopsAtTheLicence() {
		start();
		shadowOf(home).clickMenuItem(R.id.action_import_pdf);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("application/pdf", pick.getType());
		// Importing the picked file fails at PdfRenderer, which throws here. The app shows the
		// import_failed toast, adds no book and keeps the activity open.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/Report.pdf"))));
		TestScreens.idle();
		assertEquals(home.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, store.countBooks());
		assertFalse(home.isFinishing());
		assertThrows(RuntimeException.class, () -> new PdfRenderer(app, "/sdcard/Report.pdf", ""));

		// the progress an import that passes the licence shows: page 0 of 3, then 1, then done
		home.onImportProgress(0, 3);
		home.onImportProgress(1, 3);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(1, progress.getProgress());
		assertEquals(3, progress.getMax());
		home.onImportProgress(3, 3);
		assertFalse(progress.isShowing());
	}

	@Test
	public void busyToastsAllGoAfterOneThatWasNeverShown() {
		start();
		ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(home.getSystemService(Context.WINDOW_SERVICE));
		// Counts the window manager's views relative to this starting size, so other windows do
		// not affect the check.
		int before = windows.getViews().size();
		// A toast that is made but never shown and then cancelled must not stop a later shown
		// toast from being cancelled.
		com.cynovia.toshiro.ui.BusyToast.makeText(home, "never shown");
		com.cynovia.toshiro.ui.BusyToast.cancelAll();
		com.cynovia.toshiro.ui.BusyToast.makeText(home, home.getString(R.string.saving_notebook)).show();
		assertEquals(before + 1, windows.getViews().size());
		com.cynovia.toshiro.ui.BusyToast.cancelAll();
		assertEquals(before, windows.getViews().size());
	}
}
