/*
 * Screen for creating a notebook or, when launched with edit_mode, editing an existing one rebuilt
 * from intent extras. The user picks a cover colour and a page pattern by tapping buttons whose
 * tags give the index, and edits the title inline by swapping a TextView for an EditText. Selector
 * placement waits for the first global layout, because button positions are only known after it.
 * In create mode the choices stay in fields until the create click; in edit mode every change goes
 * straight into the Book and is saved on a background thread.
 */
package com.cynovia.toshiro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cynovia.toshiro.core.ImageUtils;
import com.cynovia.toshiro.core.storage.Book;

import java.util.Calendar;

public class CreateNotebookActivity extends BaseNotebookActivity implements View.OnClickListener {

	private int bookColorIndex = 0; // Default color is dark blue
	private int patternIndex = 0;
	/**
	 * Category for a new book, replaced from the category_id extra with a default of 1.
	 */
	private int categoryId = 1;

	/**
	 * When true, colour, pattern and title changes are saved to notebook at once;
	 * populateFromNotebook clears it briefly.
	 */
	boolean editMode = false;
	Book notebook = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_notebook);
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		TextView tvNewNotebookDate = findViewById(R.id.tvNewNotebookDate);

		// Both explicit %1$ specifiers and the unindexed %tY read the single Calendar argument,
		// giving day of month, short month name, a comma, then the year.
		String dateFormat = "%1$te %1$tb, %tY";
		tvNewNotebookDate.setText(String.format(dateFormat, Calendar.getInstance()));

		// Tapping the layout background goes through onClick and ends title editing when the title
		// field has focus.
		findViewById(R.id.llCreateNotebook).setOnClickListener(this);

		((TextView) findViewById(R.id.tvNewNotebookTitle))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setTitleEditing(true);
					}
				});

		((EditText) findViewById(R.id.etNewNotebookTitle))
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Search, Done or an Enter key-down ends editing unless Shift is held.
						// Returning false leaves the event to the default handling as well.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// An editor action or the Enter key was pressed
							if (event == null || !event.isShiftPressed()) {
								setTitleEditing(false);
							}
						}
						return false;
					}
				});

		// Paints each colour button's GradientDrawable from the colour list and gives the pattern
		// selector a 1dp outline with 5dp dashes and gaps.
		paintColorButtons();

		categoryId = getIntent().getIntExtra("category_id", 1);
		editMode = getIntent().getBooleanExtra("edit_mode", false);

		if (editMode) {
			// Collect notebook extras to re-assemble it
			int bId = (int) getIntent().getLongExtra("book_id", 1);
			String bTitle = getIntent().getStringExtra("book_mode");
			int bCatId = getIntent().getIntExtra("book_category", 1);
			int bColorId = getIntent().getIntExtra("book_color", 0);
			int bNotePatternId = getIntent().getIntExtra("book_pattern", 0);
			int bPageCount = getIntent().getIntExtra("book_size", 1);
			long bCreated = getIntent().getLongExtra("book_createdate", 0);
			notebook = new Book(bId, bTitle, bCatId, bColorId, bNotePatternId, bPageCount, bCreated,
					-1);
		}

		// Select default color for a notebook cover PLUS
		// default pattern for a notebook
		findViewById(R.id.rlColorButtons).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// Runs after the first layout so that getLeft and getTop of the buttons
						// are real; before layout they are zero and the selectors would sit at the
						// origin.
						if (editMode) {
							populateFromNotebook();
						} else {
							btnColor_clicked(findViewById(R.id.btnBookColor1));
							btnPagePattern_clicked(findViewById(R.id.btnPagePattern1));
						}

						ViewTreeObserver obs = findViewById(R.id.rlColorButtons)
								.getViewTreeObserver();
						// The listener removes itself so the initial selection runs only once.
						// removeOnGlobalLayoutListener exists only from Jelly Bean on, so older
						// versions use the earlier name.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							obs.removeGlobalOnLayoutListener(this);
						} else {
							obs.removeOnGlobalLayoutListener(this);

						}
					}
				});

		System.out.println("CreateNotebook activity is CREATED");
	}

	/**
	 * Populate the UI from the notebook being edited
	 */
	final void populateFromNotebook() {
		// Edit the Action bar's title
		getActionBar().setTitle(getResources().getString(R.string.label_edit_notebook));
		// Populate the UI with the notebook's parameters
		((TextView) findViewById(R.id.tvNewNotebookTitle)).setText(notebook.getTitle());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(notebook.getCreatedTime());
		((TextView) findViewById(R.id.tvNewNotebookDate)).setText(String.format("%1$te %1$tb, %tY",
				c));

		((TextView) findViewById(R.id.tvNewNotebookPages))
				.setText(getResources().getQuantityString(R.plurals.number_of_pages,
						notebook.getPageCount(), notebook.getPageCount()));

		// editMode is cleared while the click handlers move the selectors, so replaying the stored
		// choices neither writes them back nor starts updateBook threads; it is restored at the
		// end.
		editMode = false;
		// The cover index must be 0 to 7 to pick one of the eight buttons below.
		int idx = notebook.getCoverIndex();
		int[] coverButtonIds = { R.id.btnBookColor1, R.id.btnBookColor2, R.id.btnBookColor3,
				R.id.btnBookColor4, R.id.btnBookColor5, R.id.btnBookColor6, R.id.btnBookColor7,
				R.id.btnBookColor8 };

		btnColor_clicked(findViewById(coverButtonIds[idx]));
		// The pattern index is stored in the book's pattern field, which btnPagePattern_clicked
		// writes with setPatternIndex, and it must be 0 to 3.
		idx = notebook.getPatternIndex();
		int[] notepageButtonIds = { R.id.btnPagePattern1, R.id.btnPagePattern2,
				R.id.btnPagePattern3, R.id.btnPagePattern4 };
		btnPagePattern_clicked(findViewById(notepageButtonIds[idx]));

		editMode = true;
	}

	private void updateBook() {
		// Book was edited, so need to save the most recent version of the book
		new Thread("UpdateBook") {
			@Override
			public void run() {
				notebookController.getStore().updateBookDetails(notebook.getId(), notebook.getTitle(),
						notebook.getCategoryId(), notebook.getCoverIndex(), notebook.getPatternIndex(),
						notebook.getPageCount());
			}
		}.start();
	}

	final void setTitleEditing(boolean startEdit) {

		EditText etNotebookTitle = findViewById(R.id.etNewNotebookTitle);
		TextView tvNotebookTitle = findViewById(R.id.tvNewNotebookTitle);
		View btnCancelTitleEdit = findViewById(R.id.btnNewNotebookTitleCancel);

		if (startEdit) {
			etNotebookTitle.setText(tvNotebookTitle.getText());
			tvNotebookTitle.setVisibility(View.INVISIBLE);
			etNotebookTitle.setVisibility(View.VISIBLE);
			btnCancelTitleEdit.setVisibility(View.VISIBLE);
			etNotebookTitle.selectAll();
			// The keyboard is requested only when the field actually takes focus.
			if (etNotebookTitle.requestFocus()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etNotebookTitle, 0);
			}
		} else {
			if (etNotebookTitle.getText().toString().isEmpty()) {
				// Set name to default value if edittext is empty
				etNotebookTitle.setText(tvNotebookTitle.getText());
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etNotebookTitle.getWindowToken(), 0);
			etNotebookTitle.clearFocus();
			// The committed text becomes the shown title. Together with the empty case above,
			// clearing the field, as the cancel button does, restores the previous title.
			tvNotebookTitle.setText(etNotebookTitle.getText());
			etNotebookTitle.setVisibility(View.INVISIBLE);
			btnCancelTitleEdit.setVisibility(View.INVISIBLE);
			tvNotebookTitle.setVisibility(View.VISIBLE);

			if (editMode) {
				// Book was edited, so need to save the most recent version of
				// the book
				notebook.setTitle(etNotebookTitle.getText().toString());
				updateBook();
			}

		}
	}

	private void paintColorButtons() {
		int[] bookColorButtonIds = { R.id.btnBookColor1, R.id.btnBookColor2, R.id.btnBookColor3,
				R.id.btnBookColor4, R.id.btnBookColor5, R.id.btnBookColor6, R.id.btnBookColor7,
				R.id.btnBookColor8 };
		// Must stay in the same order as the button ids and as btnColor_clicked's colour list,
		// since index i paints button i.
		String[] bookColorArray = { "#5E90FB", "#22A0DB", "#5BC8E5", "#24C4BC", "#E68267",
				"#E8B14E", "#DD6CAB", "#B670D8" };
		for (int i = 0; i < bookColorButtonIds.length; i++) {
			((GradientDrawable) findViewById(bookColorButtonIds[i]).getBackground())
					.setColor(Color.parseColor(bookColorArray[i]));
		}
		DisplayMetrics display = getResources().getDisplayMetrics();
		((GradientDrawable) findViewById(R.id.vPagePatternSelector).getBackground()).setStroke(
				ImageUtils.dipToPixels(display, 1),
				getResources().getColor(R.color.default_text_color),
				ImageUtils.dipToPixels(display, 5), ImageUtils.dipToPixels(display, 5));
	}

	@Override
	public void onClick(View v) {
		final EditText etNotebookTitle = findViewById(R.id.etNewNotebookTitle);

		// Taps elsewhere commit the title only while it is being edited; otherwise they do
		// nothing.
		if (etNotebookTitle.hasFocus()) setTitleEditing(false);
	}

	public void rlNewNotebook_clicked(View v) {
		// In edit mode the changes are already saved, so this only selects the book. In create
		// mode the chosen colour, pattern and category create a book and DrawingActivity opens.
		// Both paths finish this screen.
		if (editMode) {
			notebookController.openNotebook(notebook);
		} else {
			// Create a new notebook and start drawing in it
			String notebookTitle = ((TextView) findViewById(R.id.tvNewNotebookTitle)).getText()
					.toString();
			notebookController.createNotebook(notebookTitle, bookColorIndex, patternIndex, categoryId, false);
			startActivity(new Intent(this, DrawingActivity.class));
		}
		this.finish();
	}

	public void btnPagePattern_clicked(View v) {
		// Pattern tags are used directly as zero-based indices, unlike colour tags. The selector
		// moves to the button's left edge plus a fixed margin.
		int idx = Integer.parseInt(v.getTag().toString());
		this.patternIndex = idx;
		findViewById(R.id.vPagePatternSelector)
				.setX(v.getLeft()
						+ getResources().getDimensionPixelSize(
								R.dimen.createnotebook_pattern_button_selector_margin_left));

		if (editMode) {
			// Book was edited, so need to save the most recent version of the
			// book
			notebook.setPatternIndex(idx);
			updateBook();
		}
	}

	public void btnColor_clicked(View v) {
		// Colour tags are 1-based: tag "3" gives index 2, which picks the third cover drawable and
		// the third stroke colour.
		int bookColorIndex = Integer.parseInt(v.getTag().toString()) - 1;

		this.bookColorIndex = bookColorIndex;

		int[] coverDrawables = { R.drawable.crt_note_new_book_dark_blue,
				R.drawable.crt_note_new_book_blue, R.drawable.crt_note_new_book_sky_blue,
				R.drawable.crt_note_new_book_green, R.drawable.crt_note_new_book_orange,
				R.drawable.crt_note_new_book_yellow, R.drawable.crt_note_new_book_pink,
				R.drawable.crt_note_new_book_violet };
		// Parallel to coverDrawables and to paintColorButtons's list; all of them must have eight
		// entries in the same order.
		String[] bookColorArray = { "#5E90FB", "#22A0DB", "#5BC8E5", "#24C4BC", "#E68267",
				"#E8B14E", "#DD6CAB", "#B670D8" };
		findViewById(R.id.rlNewNotebook).setBackgroundResource(coverDrawables[bookColorIndex]);

		View vColorSelector = findViewById(R.id.vBookCoverSelector);

		int top = v.getTop();
		int left = v.getLeft();
		// getTop is relative to the button's parent, so the parent's top is added to get the
		// selector's vertical position.
		int parentTop = ((View) v.getParent()).getTop();
		vColorSelector.setX(left
				+ getResources().getDimensionPixelSize(
						R.dimen.createnotebook_color_button_selector_margin_left));
		vColorSelector.setY(top + parentTop
				+ getResources().getDimensionPixelSize(
						R.dimen.createnotebook_color_button_selector_margin_top));

		// Set stroke to color selector
		GradientDrawable shape = (GradientDrawable) vColorSelector.getBackground();
		DisplayMetrics display = getResources().getDisplayMetrics();
		shape.setStroke(ImageUtils.dipToPixels(display, 1),
				Color.parseColor(bookColorArray[bookColorIndex]),
				ImageUtils.dipToPixels(display, 5), ImageUtils.dipToPixels(display, 5));

		if (editMode) {
			notebook.setCoverIndex(bookColorIndex);
			updateBook();
		}
	}

	/**
	 * Emptying the field before ending editing makes setTitleEditing put the old title back, and
	 * that is what cancels the edit.
	 */
	public void btnNewNotebookTitleCancel_clicked(View v) {
		EditText etNotebookTitle = findViewById(R.id.etNewNotebookTitle);
		etNotebookTitle.setText("");
		setTitleEditing(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.createnotebook_activity_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button navigates up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.action_cn_settings:
			// The settings action toggles the settings panel between visible and GONE, and GONE
			// also frees the panel's layout space.
			View settings = findViewById(R.id.llNotebookSettings);
			if (settings.getVisibility() == View.VISIBLE) {
				settings.setVisibility(View.GONE);
			} else {
				settings.setVisibility(View.VISIBLE);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	public void btnCloseNotebookSettings_clicked(View v) {
		findViewById(R.id.llNotebookSettings).setVisibility(View.GONE);
	}
}
