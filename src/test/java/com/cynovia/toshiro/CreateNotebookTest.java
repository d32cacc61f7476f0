/*
 * Robolectric tests on a 600 by 900 dp screen drive the notebook-creation screen through its
 * views. They check what it shows and what it writes to the NotebookController's BookRepository.
 * One test builds the screen for a new book in a new category, picks a cover colour, page pattern
 * and title, then checks the stored book and the start of DrawingActivity. Another opens the
 * screen through HomeActivity's editor intent for an existing book and waits for each change to
 * reach the store without any confirm step. The last toggles the settings panel from the action
 * bar and goes Up to HomeActivity.
 */
package com.cynovia.toshiro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cynovia.toshiro.core.NotebookController;
import com.cynovia.toshiro.core.storage.Book;
import com.cynovia.toshiro.core.storage.BookRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Creating a book, editing one from the home screen, and the screen's action bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h900dp")
public class CreateNotebookTest {

	/**
	 * The cast holds because the application under test is the NotebookController. Every test
	 * reads the store and the open book through it.
	 */
	private NotebookController app() {
		return (NotebookController) RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the top-left pixel of the cover preview's background bitmap, which the tests compare
	 * with the chosen swatch colour. The cast fails if the background is not a BitmapDrawable.
	 */
	private static int coverPixel(CreateNotebookActivity a) {
		return ((BitmapDrawable) a.findViewById(R.id.rlNewNotebook).getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void createsBookFromChoices() throws Exception {
		long work = app().getStore().insertCategory("Work", 0);
		// The category id travels as an int extra, so the long returned by insertCategory is
		// narrowed.
		Intent intent = new Intent(app(), CreateNotebookActivity.class).putExtra("category_id", (int) work);
		CreateNotebookActivity a = Robolectric.buildActivity(CreateNotebookActivity.class, intent).setup().get();
		TestScreens.idle();
		TestScreens.screenshot(a, "create_notebook.png");
		assertEquals("New notebook", a.getActionBar().getTitle().toString());
		// The expected swatch colours, in button order. Swatch i is stored as cover index i, so
		// btnBookColor6 gives index 5, as asserted at the end.
		String[] colours = { "#5E90FB", "#22A0DB", "#5BC8E5", "#24C4BC", "#E68267", "#E8B14E", "#DD6CAB", "#B670D8" };
		int[] ids = { R.id.btnBookColor1, R.id.btnBookColor2, R.id.btnBookColor3, R.id.btnBookColor4,
				R.id.btnBookColor5, R.id.btnBookColor6, R.id.btnBookColor7, R.id.btnBookColor8 };
		for (int i = 0; i < 8; i++)
			assertEquals(Color.parseColor(colours[i]), ((GradientDrawable) a.findViewById(ids[i]).getBackground()).getColor().getDefaultColor());
		View colourSel = a.findViewById(R.id.vBookCoverSelector), patternSel = a.findViewById(R.id.vPagePatternSelector);
		View c1 = a.findViewById(R.id.btnBookColor1), p1 = a.findViewById(R.id.btnPagePattern1);
		// Each selector outline sits 4 px left of its chosen button. Before any click, both rest
		// on the first choice.
		assertEquals(c1.getLeft() - 4, (int) colourSel.getX());
		assertEquals(p1.getLeft() - 4, (int) patternSel.getX());
		assertEquals(Color.parseColor(colours[0]), coverPixel(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnPagePattern4).getVisibility());

		View c6 = a.findViewById(R.id.btnBookColor6), p3 = a.findViewById(R.id.btnPagePattern3);
		c6.performClick();
		p3.performClick();
		assertEquals(Color.parseColor(colours[5]), coverPixel(a));
		assertEquals(c6.getLeft() - 4, (int) colourSel.getX());
		// The colour buttons sit inside rows, so the selector's y is the row's top plus the
		// button's top, less the same 4 px.
		assertEquals(((View) c6.getParent()).getTop() + c6.getTop() - 4, (int) colourSel.getY());
		assertEquals(p3.getLeft() - 4, (int) patternSel.getX());

		TextView title = (TextView) a.findViewById(R.id.tvNewNotebookTitle);
		EditText field = (EditText) a.findViewById(R.id.etNewNotebookTitle);
		title.performClick();
		assertEquals(View.VISIBLE, field.getVisibility());
		// Enter with Shift held must not commit the title, so the field stays open.
		field.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, KeyEvent.META_SHIFT_ON));
		assertEquals(View.VISIBLE, field.getVisibility());
		field.setText("Maths");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Maths", title.getText().toString());
		assertEquals(View.INVISIBLE, field.getVisibility());
		title.performClick();
		field.setText("Physics");
		// Cancel drops the typed "Physics" and keeps the last committed title.
		a.findViewById(R.id.btnNewNotebookTitleCancel).performClick();
		assertEquals("Maths", title.getText().toString());
		title.performClick();
		// An empty title committed with Enter closes the field but leaves "Maths" in place.
		field.setText("");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Maths", title.getText().toString());
		assertEquals(View.INVISIBLE, field.getVisibility());

		// A tap on the cover preview creates the book. The stored values trace back to the clicks:
		// colour 6 becomes cover index 5, pattern 3 becomes pattern index 2, and the book has one
		// page. The controller opens it at page 1.
		a.findViewById(R.id.rlNewNotebook).performClick();
		List<Book> books = app().getStore().getBooksInCategory(work);
		assertEquals(1, books.size());
		Book b = books.get(0);
		assertEquals("Maths", b.getTitle());
		assertEquals(5, b.getCoverIndex());
		assertEquals(2, b.getPatternIndex());
		assertEquals(1, b.getPageCount());
		assertEquals(b.getId(), app().getBookId());
		assertEquals(1, app().getPageNumber());
		// The controller's background bitmap for the new book must have exactly this top-left
		// pixel.
		assertEquals(0xFFE8F0FF, app().getBackground().getPixel(0, 0));
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(DrawingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void editStoresEachChangeAtOnce() throws Exception {
		BookRepository store = app().getStore();
		// The assertions below expect this book to show cover index 3 (the fourth swatch,
		// #24C4BC), pattern index 1 and three pages in category 1.
		long id = store.insertBook("Diary", 1, 3, 1, 3);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		store.saveContent(id, "p1", "page 1", false, 1, png.toByteArray());
		Book book = store.getBooksInCategory(1).get(0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// openNotebookEditor only starts an intent. The test takes that intent from the shadow and
		// builds the edit screen from it, so the screen gets exactly the extras Home sends.
		home.openNotebookEditor(book);
		Intent edit = shadowOf(home).getNextStartedActivity();
		CreateNotebookActivity a = Robolectric.buildActivity(CreateNotebookActivity.class, edit).setup().get();
		TestScreens.idle();

		assertEquals("Edit notebook", a.getActionBar().getTitle().toString());
		assertEquals("Diary", ((TextView) a.findViewById(R.id.tvNewNotebookTitle)).getText().toString());
		// The date label is the created time written as day, short month name and year.
		assertEquals(String.format("%1$te %1$tb, %1$tY", book.getCreatedTime()), ((TextView) a.findViewById(R.id.tvNewNotebookDate)).getText().toString());
		assertEquals("3 pages", ((TextView) a.findViewById(R.id.tvNewNotebookPages)).getText().toString());
		assertEquals(0xFF24C4BC, coverPixel(a));
		assertEquals(a.findViewById(R.id.btnBookColor4).getLeft() - 4, (int) a.findViewById(R.id.vBookCoverSelector).getX());
		assertEquals(a.findViewById(R.id.btnPagePattern2).getLeft() - 4, (int) a.findViewById(R.id.vPagePatternSelector).getX());

		a.findViewById(R.id.btnBookColor7).performClick();
		// Each choice is saved by itself and not on the spot, so the test polls the store rather
		// than asserting at once.
		TestScreens.waitFor(() -> store.getBooksInCategory(1).get(0).getCoverIndex() == 6);
		a.findViewById(R.id.btnPagePattern4).performClick();
		TestScreens.waitFor(() -> store.getBooksInCategory(1).get(0).getPatternIndex() == 3);
		a.findViewById(R.id.tvNewNotebookTitle).performClick();
		((EditText) a.findViewById(R.id.etNewNotebookTitle)).setText("Journal");
		((EditText) a.findViewById(R.id.etNewNotebookTitle)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestScreens.waitFor(() -> store.getBooksInCategory(1).get(0).getTitle().equals("Journal"));
		Book saved = store.getBooksInCategory(1).get(0);
		// The colour saved earlier survives the later title save, and category and page count stay
		// unchanged.
		assertEquals(6, saved.getCoverIndex());
		assertEquals(1, saved.getCategoryId());
		assertEquals(3, saved.getPageCount());

		// In edit mode a tap on the cover opens the existing book instead of inserting one, so the
		// controller keeps the stored id. The DrawingActivity start can come later, so it is
		// polled.
		a.findViewById(R.id.rlNewNotebook).performClick();
		assertTrue(a.isFinishing());
		assertEquals(id, app().getBookId());
		TestScreens.waitFor(() -> {
			Intent next = shadowOf(app()).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(DrawingActivity.class.getName());
		});
	}

	@Test
	public void settingsPanelAndUp() throws Exception {
		// Built with no intent extras.
		CreateNotebookActivity a = Robolectric.buildActivity(CreateNotebookActivity.class).setup().get();
		View panel = a.findViewById(R.id.llNotebookSettings);
		// The panel starts visible, so the first click hides it and the second shows it again.
		shadowOf(a).clickMenuItem(R.id.action_cn_settings);
		assertEquals(View.GONE, panel.getVisibility());
		shadowOf(a).clickMenuItem(R.id.action_cn_settings);
		assertEquals(View.VISIBLE, panel.getVisibility());
		((android.view.ViewGroup) panel).getChildAt(2).performClick();
		// A click on the panel's third child hides the panel again.
		assertEquals(View.GONE, panel.getVisibility());

		// Up starts HomeActivity and finishes this screen.
		shadowOf(a).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
