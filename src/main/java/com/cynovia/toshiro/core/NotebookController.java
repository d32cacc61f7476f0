/*
 * Holds the app-wide state of the open notebook and turns touch input on the notebook view into
 * drawing, selection, text entry, zoom and page scrolling. It keeps the repository, the session
 * loader, the tool settings and the view transform (scale, offset, drawMatrix and the fractional
 * pageIndex). onTouch sends each event to the pinch detector, the two-finger pan handler, the
 * long-press timer, or the select, text or stroke handler. Those handlers call pageAt, which
 * points drawCanvas at the bitmap of the page under the finger. onCreate must run first, an
 * activity must be set, and a book must exist from openNotebook, createNotebook, importPages or
 * restoreState before page methods are used.
 */
package com.cynovia.toshiro.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynovia.toshiro.BillingActivity;
import com.cynovia.toshiro.DrawingActivity;
import com.cynovia.toshiro.HomeActivity;
import com.cynovia.toshiro.R;
import com.cynovia.toshiro.core.cache.ProgressListener;
import com.cynovia.toshiro.core.storage.Book;
import com.cynovia.toshiro.core.storage.BookRepository;
import com.cynovia.toshiro.drawing.DrawMode;
import com.cynovia.toshiro.drawing.PathStroke;
import com.cynovia.toshiro.drawing.PressureStroke;
import com.cynovia.toshiro.drawing.Stroke;
import com.cynovia.toshiro.drawing.WidthMode;
import com.cynovia.toshiro.drawing.core.StrokePoint;
import com.cynovia.toshiro.drawing.tools.ToolChangeListener;
import com.cynovia.toshiro.drawing.tools.ToolSettings;
import com.cynovia.toshiro.drawing.tools.ToolType;
import com.cynovia.toshiro.drawing.tools.Thickness;
import com.cynovia.toshiro.ui.BusyToast;
import com.cynovia.toshiro.ui.RubberBand;
import com.cynovia.toshiro.ui.RubberBandListener;

import java.util.ArrayList;

/**
 * Acts as the Application instance and also implements OnTouchListener, so one object holds both
 * the process-wide notebook state and the touch logic that works on it.
 */
public class NotebookController extends Application implements View.OnTouchListener {

	/**
	 * Set in onCreate; null before that runs.
	 */
	private static Context appContext = null;

	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	static final String notebookDirectory = Environment.getExternalStorageDirectory() + "/Notewiz";

	/**
	 * Current session; replaced by openNotebook, createNotebook and restoreState.
	 */
	PageSession book;
	BookRepository store;
	private SessionLoader pageManager;
	ToolSettings drawingTool;
	/**
	 * 150 density-independent pixels converted to pixels in onCreate.
	 */
	int scrollThreshold;

	/**
	 * Read once from the system configuration and used as the delay before longPressRunnable
	 * fires.
	 */
	private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

	private ScaleGestureDetector scaleDetector;
	/**
	 * Fractional scroll position: the integer part is the top visible page and the fraction is how
	 * far the view has moved toward the next one. For example, 2.4 means pages 2 and 3 are both on
	 * screen.
	 */
	float pageIndex;
	/**
	 * Page-space y of the last text tap, kept before it is rebased onto the next page, so that
	 * commitTextInput can pick the same page again through pageAt.
	 */
	private float textTapY;

	VelocityTracker velocityTracker = null;
	/**
	 * Stroke in progress; null when no stroke is being drawn or after a pinch, pan or long press
	 * has discarded it.
	 */
	Stroke currentStroke = null;
	/**
	 * Reused canvas whose target bitmap is switched by pageAt to the page being touched.
	 */
	Canvas drawCanvas = new Canvas();
	/**
	 * Page where the current stroke or selection began; moves that cross onto another page are not
	 * added to it.
	 */
	private Page startPage = null;
	boolean premium = false;
	/**
	 * Set when a long press, pinch or pan takes over the gesture; while true, onTouch swallows
	 * events until UP or CANCEL clears it.
	 */
	boolean touchActive = false;
	/**
	 * Set by setScale and setOffset so the next drawing event invalidates the whole view instead
	 * of only the stroke's dirty area.
	 */
	private boolean needsRedraw = false;
	/**
	 * True while the smooth scroll in goToPage runs; touches and further goToPage calls are
	 * ignored meanwhile.
	 */
	boolean animating = false;
	boolean longPressFired = false;
	/**
	 * Guards openNotebook: once a session is loaded, later calls do nothing.
	 */
	boolean bookLoaded = false;
	/**
	 * Set by saveNotebook; openNotebook refuses to load while it is true.
	 */
	boolean saving = false;

	/**
	 * Decoded pattern bitmap, or null when the pattern is 0.
	 */
	private Bitmap pageBackground = null;
	/**
	 * pageBounds mapped through drawMatrix, which gives the screen rectangle of the scrolled page
	 * column.
	 */
	RectF visibleRect = new RectF();
	Rect visibleBounds = new Rect();
	/**
	 * Reused list returned by getVisibleRects; its contents change on every call.
	 */
	private ArrayList<Rect> visibleRects = new ArrayList<Rect>(2);
	/**
	 * Size of one page in page pixels, set to the screen size in onCreate.
	 */
	RectF pageBounds = new RectF();

	/**
	 * View mapping used by the touch handlers: screen = page * scale + offset, and page = (screen
	 * - offset) / scale.
	 */
	private float scale = 1;
	private PointF offset = new PointF(0, 0);
	private Rect dirtyRect = new Rect();
	/**
	 * Scroll transform; its Y translation is minus the page number times the page height when
	 * resting on a page.
	 */
	Matrix drawMatrix = new Matrix();
	private ArrayList<Bitmap> visiblePages = new ArrayList<Bitmap>(2);

	Activity activity = null;
	private RubberBand rubberBand = null;
	private AlertDialog premiumDialog = null;

	/**
	 * Undo history singleton; strokes, text, selections and page clears are recorded here.
	 */
	private UndoManager history = UndoManager.getInstance();

	/**
	 * Mutable copy of the page bitmap taken when a stroke starts; drawn back to cancel the stroke
	 * and handed to ShapeAction for undo.
	 */
	Bitmap snapshot = null;
	NotebookPanHandler multiTouch = new NotebookPanHandler(this);
	/**
	 * Bound to the looper of the thread that creates the controller; used to post and cancel
	 * longPressRunnable.
	 */
	private final Handler handler = new Handler();

	private UpdateListener listener = null;

	/**
	 * Inside the drawing activity, a tool change first finishes any pending selection and text
	 * edit. It then clears touchActive and resets the three tool buttons' color filter to a white
	 * multiply, which leaves their icon colors unchanged.
	 */
	private final ToolChangeListener toolListener = new ToolChangeListener() {
		@Override
		public void onToolChanged(ToolType tool) {
			if (activity instanceof DrawingActivity) {
				commitRubberBand();

				EditText editText = activity.findViewById(R.id.etTextInput);
				if (editText.hasFocus())
					commitTextInput();

				touchActive = false;
				((ImageButton) activity.findViewById(R.id.btnToolPen)).setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				((ImageButton) activity.findViewById(R.id.btnToolHighlighter)).setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				((ImageButton) activity.findViewById(R.id.btnToolText)).setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			}
		}};

	/**
	 * Places the selection popup so that its bottom-right corner sits at the point reported by the
	 * rubber band.
	 */
	private final RubberBandListener rubberBandListener = new RubberBandListener() {
		@Override
		public void onHide() {
			activity.findViewById(R.id.rubberBandPopup).setVisibility(View.INVISIBLE);
		}

		@Override
		public void onShow(float posX, float posY) {
			View popupMenu = activity.findViewById(R.id.rubberBandPopup);
			popupMenu.setTranslationX(posX - popupMenu.getWidth());
			popupMenu.setTranslationY(posY - popupMenu.getHeight());
			popupMenu.setVisibility(View.VISIBLE);
		}};

	/**
	 * Fires after longPressTimeout unless a move, lift, pinch or pan cancels it. It marks the
	 * gesture as consumed and drops any unfinished drawing stroke by painting the snapshot back.
	 * It then opens the content menu with its bottom-right corner at the touch-down point.
	 */
	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			touchActive = true;
			longPressFired = true;

			if (currentStroke != null && drawingTool.getTool() != ToolType.SELECT) {
				currentStroke = null;
				velocityTracker.recycle();
				velocityTracker = null;

				Paint cleanPaint = new Paint();
				// SRC mode replaces pixels including alpha, so erased or half-transparent stroke
				// pixels are fully restored from the snapshot.
				cleanPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
				cleanPaint.setDither(true);
				cleanPaint.setAntiAlias(true);

				((NotebookView) CanvasViewState.view).setDrawer(null, true);
				CanvasViewState.view.invalidate();
				// drawCanvas still targets the stroke's page bitmap, so this overwrites the
				// partial stroke.
				drawCanvas.drawBitmap(snapshot, 0, 0, cleanPaint);
				snapshot.recycle();
				snapshot = null;
			}

			View popupMenu = activity.findViewById(R.id.contentMenuPopup);
			popupMenu.setTranslationX(CanvasViewState.touchDownX - popupMenu.getWidth());
			popupMenu.setTranslationY(CanvasViewState.touchDownY - popupMenu.getHeight());
			popupMenu.setVisibility(View.VISIBLE);
		}};

    public static Context getAppContext() {
        return appContext;
    }
	
	/**
	 * Maps a page-space rectangle into view coordinates. When onTop is false, one visible page
	 * height is added to y so a rectangle on the second page lands below the first. For example,
	 * with scale 1, offset.y -50 and a visible height of 800, a second-page top of 100 becomes 100
	 * + 800 - 50 = 850.
	 */
	private void transformRect(Rect rect, boolean onTop) {
		// Identity transform: the rectangle is left as it is.
		if (scale == 1 && offset.equals(0, 0)) return;
		
		if (onTop) {
			rect.left = (int) (rect.left * scale + offset.x);
			rect.right = (int) (rect.right * scale + offset.x);
			rect.top = (int) (rect.top * scale + offset.y);
			rect.bottom = (int) (rect.bottom * scale + offset.y);
		} else {
			rect.left = (int) (rect.left * scale + offset.x);
			rect.right = (int) (rect.right * scale + offset.x);
			rect.top = (int) (rect.top * scale + (visibleBounds.height() + offset.y));
			rect.bottom = (int) (rect.bottom * scale + (visibleBounds.height() + offset.y));
		}
	}
				
	/**
	 * Imports one PDF page as a new notebook page, draws the rendered bitmap at the position the
	 * renderer reports, and saves it. When the save listener reports progress 3, the stored size
	 * and the import progress are updated and the next page is rendered. Pages are therefore
	 * imported one after another, and the chain stops once index + 1 equals the renderer's page
	 * count. Pages with index above 4 pass true as the second savePage argument.
	 */
	private void renderPage(final PdfRenderer renderer, final int index) {
        // Titles are one-based, so index 0 becomes "page 1".
        Page page = new Page("page " + (index + 1), (int) pageBounds.width(), (int) pageBounds.height());

        book.addPage(page);

		Canvas canvas = new Canvas(page.getBitmap());
        Rect pdfPageBounds = new Rect();
        Bitmap pdfPageBitmap = renderer.renderPage(index, (int) pageBounds.width(), (int) pageBounds.height(), pdfPageBounds);
        canvas.drawBitmap(
                pdfPageBitmap
                ,pdfPageBounds.left, pdfPageBounds.top, null
        );

		pageManager.savePage(page, index > 4, new ProgressListener() {
			@Override
			public void onLoadProgress(int progress) {}
			
			@Override
			public void onSaveProgress(int progress) {
				if (progress == 3) {
					// Reset the page count
					store.setBookSize(book.getSessionId(), book.getPageCount());

                    int numPages = renderer.getPageCount();
                    ((HomeActivity) activity).onImportProgress(index + 1, numPages);
                    if (index + 1 != numPages)
					    renderPage(renderer, index+1);  // import next page
				}
			}});
	}

	/**
	 * Handles a tap with the text tool. A multi-finger tap returns true and does nothing.
	 * Otherwise, a tap while a text box is focused commits that text and ends. Any other tap opens
	 * the edit box at the touch point, and its tag holds the page-space origin where the text will
	 * be drawn. Returns false except in the multi-finger case.
	 */
	private boolean showTextInput(MotionEvent event) {
		if (event.getPointerCount() > 1) return true;  // two fingers tap
		
		float textLeft = (event.getX() - offset.x) / getScale();
		float textTop = (event.getY() - offset.y) / getScale();

		handler.removeCallbacks(longPressRunnable);  // cancel the long press timeout
		EditText editText = activity.findViewById(R.id.etTextInput);

		// Hide the keyboard if we are already editing a text
		if (editText.hasFocus()) {
            commitTextInput();
            return false;
        }

		// Saved before the next-page rebasing below, so that pageAt later sees a value beyond the
		// first page and picks the same page.
		textTapY = textTop;  // store current page's touch position

		// Switch to next page's origin if within next page
		if (textTop > pageBounds.height()) textTop -= pageBounds.height();

		// The tag carries page coordinates nudged by fixed amounts converted through
		// ImageUtils.pxToPixels, while the box itself is placed at screen coordinates below.
		editText.setTag(new PointF(textLeft + ImageUtils.pxToPixels(getResources().getDisplayMetrics(), 10),
				textTop + ImageUtils.pxToPixels(getResources().getDisplayMetrics(), 9)));
		editText.setTranslationX(event.getX());
		editText.setTranslationY(event.getY());
		editText.setVisibility(View.VISIBLE);
		editText.setTextColor(drawingTool.getPaint().getColor());
        editText.setTextSize(drawingTool.getTextSize());

		if (editText.requestFocus())
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
					showSoftInput(editText, 0);

		return false;
	}
	
	/**
	 * Drives the select tool. DOWN commits any floating band and starts a new one at the finger.
	 * MOVE stretches it only while the finger stays on the starting page. UP or CANCEL confirms
	 * it. Always returns true, so the event counts as handled.
	 */
	private boolean handleRubberBandTouch(View v, MotionEvent event) {
		Page currentPage = pageAt((event.getY() - offset.y) / getScale());
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout layout = activity.findViewById(R.id.rlADRoot);
			
			// Commit any floating rubberbands before creating a new one
			if (rubberBand != null) {
				// Commit origin is the current offset; when the band lies beyond the first page,
				// one visible page height is added so it is stored relative to the second page.
				PointF pos = new PointF(offset.x, offset.y);
				float posY = (rubberBand.getPosition().y - offset.y) / getScale();
				if (posY > pageBounds.height()) pos.y += visibleBounds.height();
				
				Page page = pageAt(posY);
				page.setInMemory(true);
				
				rubberBand.commit(page, scale, pos);
				layout.removeView(rubberBand);
				rubberBand = null;
				
				v.invalidate();
			}
			
			rubberBand = new RubberBand(v.getContext());
			rubberBand.setListener(rubberBandListener);
			rubberBand.setLayoutParams(layout.getLayoutParams());
			// Index 1 places the band just above the layout's first child.
			layout.addView(rubberBand, 1);
			rubberBand.setOrigin(new Point((int) event.getX(), (int) event.getY()));
			
			startPage = currentPage;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Crossing onto the other page freezes the band rather than stretching it across
			// pages.
			if (startPage == currentPage) rubberBand.moveTo(new Point((int) event.getX(), (int) event.getY()));
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			PointF pos = new PointF(offset.x, offset.y);
			float posY = (rubberBand.getPosition().y - offset.y) / getScale();
			if (posY > pageBounds.height()) pos.y += visibleBounds.height();
			
			// Both branches resolve to startPage, so the band is confirmed on the page where it
			// began.
			rubberBand.confirm(startPage == currentPage ? currentPage : startPage, scale, pos);
			break;
			
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Chooses the page for a page-space y. A y up to one page height gives the page at
	 * floor(pageIndex); a greater y gives the next page, or the same page when it is the last one.
	 * As a side effect, drawCanvas is pointed at the chosen page's bitmap. For example, with
	 * pageIndex 2.4, pos beyond the page height picks page 3 in a five-page book and page 2 in a
	 * three-page book.
	 */
	private Page pageAt(float pos) {
		Page page;
		
		if (pos <= pageBounds.height()) {  // draw on current page
			page = book.getPage((int) pageIndex);
		} else {  // draw on next page (check overflow scrolling)
			int nextIndex = book.getPageCount() == (int) pageIndex + 1 ? (int) pageIndex : (int) pageIndex + 1;
			page = book.getPage(nextIndex);
		}
		
		drawCanvas.setBitmap(page.getBitmap());

		return page;
	}

	void setOffset(float x, float y) {
		offset.set(x,y);
		needsRedraw = true;
	}

	/**
	 * Appends a blank page, stores the new page count, then saves the page with no progress
	 * listener.
	 */
	private void addPage(String title) {
		Page page = new Page(title, (int) pageBounds.width(), (int) pageBounds.height());
		book.addPage(page);
		store.setBookSize(book.getSessionId(), book.getPageCount());
		pageManager.savePage(page, false, null);
	}
	
	/**
	 * Handles pen, highlighter and eraser input in page coordinates rebased onto the page under
	 * the finger. DOWN snapshots the page and creates the stroke. MOVE adds velocity-tagged
	 * points. UP or CANCEL finishes the stroke and records it for undo. The highlighter is drawn
	 * into the page only on lift, because during the gesture the view previews it; other tools are
	 * drawn during the gesture by onTouch. Returns false when the event should not go on to that
	 * drawing step.
	 */
	private boolean handleDrawTouch(View v, MotionEvent event) {
		float originX = (event.getX() - offset.x) / getScale();
		float originY = (event.getY() - offset.y) / getScale();
		Page currentPage = pageAt(originY);
		
		if (originY > pageBounds.height()) {
			originY -= pageBounds.height();
		}
		
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
	
				if (velocityTracker == null)
					velocityTracker = VelocityTracker.obtain();
				else
					velocityTracker.clear();
	
				if (snapshot != null) {
					snapshot.recycle();
					snapshot = null;
				}
	
				// Taken before any point is drawn, so it holds the page exactly as it was before
				// the stroke.
				snapshot = currentPage.getBitmap().copy(currentPage.getBitmap().getConfig(), true);
	
				velocityTracker.addMovement(event);
	
				if (drawingTool.getTool() == ToolType.HIGHLIGHTER) {
					currentStroke = new PathStroke(drawingTool.getPaint());
					// Widths are divided by the scale so the stroke looks the same on screen at
					// any zoom. For example, a width of 8 at scale 2 stores 4 page pixels.
					currentStroke.getPaint().setStrokeWidth(drawingTool.getPaintStrokeWidth() / getScale());
				} else {
					currentStroke = new PressureStroke(drawingTool.getPaint(),
							drawingTool.getTool() == ToolType.ERASER ? WidthMode.FasterThicker : WidthMode.FasterThinner);
					PressureStroke pressureStroke = (PressureStroke) currentStroke;
					pressureStroke.setScale(getScale());
					pressureStroke.setMaxWidth(drawingTool.getStrokeWidth() / getScale());
					pressureStroke.setMinWidth(drawingTool.getBrushSize() / getScale());
				}

				// The first point has zero velocity because no movement has been tracked yet.
				currentStroke.addPoint(new StrokePoint(originX, originY, 0, 0));
	
				startPage = currentPage;
				break;
	
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The stroke may already have been discarded by a long press, pinch or two-finger
				// pan.
				if (currentStroke == null) return false;
	
				currentStroke.finish();
	
				currentPage.setInMemory(true);
				// The page passed is always startPage, so undo restores the page where the stroke
				// began.
				history.record(new ShapeAction(currentStroke,
						startPage != currentPage ? startPage : currentPage, snapshot));
	
				velocityTracker.recycle();
				velocityTracker = null;
	
				if (drawingTool.getTool() == ToolType.HIGHLIGHTER) {
					if (startPage != currentPage)
						drawCanvas.setBitmap(startPage.getBitmap());  // X-over: switch canvas back to the start page
	
					currentStroke.draw(drawCanvas, DrawMode.FULL);
					((NotebookView) v).setDrawer(null, true);
	
					v.invalidate();
					startPage = null;
	
					return false;
				}
	
				startPage = null;
				break;
	
			case MotionEvent.ACTION_MOVE:
				if (currentStroke != null && startPage == currentPage) {
					velocityTracker.addMovement(event);
					// A unit of 1 gives velocities in pixels per millisecond.
					velocityTracker.computeCurrentVelocity(1);
					currentStroke.addPoint(new StrokePoint(originX, originY,
							velocityTracker.getXVelocity(), velocityTracker.getYVelocity()));
				} else {
					// Leaving the start page ends this event and points the canvas back at the
					// start page so later partial draws go to the right bitmap.
					drawCanvas.setBitmap(startPage.getBitmap());
					return false;
				}
	
				break;
		}
		
		return true;
	}

	/**
	 * Stores the new fractional page, shows a one-based number and tells the loader the integer
	 * page. The display rounds up when fraction times scale exceeds 0.5. For example, 2.3 at scale
	 * 1 shows 3, while 2.7 shows ceil(3.7) = 4. The label must already hold an integer, because it
	 * is parsed before it is compared.
	 */
	void updatePageIndicator(float pageNo) {
		if (activity == null) return;
		
		pageIndex = pageNo;
		TextView pageNumber = activity.findViewById(R.id.tvPageNumber);
		float displayValue = pageNo + 1;
		float partialPage = pageIndex - (int) pageIndex;
		
		if (pageNumber != null) {  
			if (partialPage * scale > 0.5f) displayValue = (float) Math.ceil(pageNo + 1);
			
			if (Integer.parseInt(pageNumber.getText().toString()) != (int) displayValue)
				pageNumber.setText(String.valueOf((int) displayValue));
		}
		
		pageManager.goToPage((int) pageIndex);
	}

    /**
     * Opens at most one dialog at a time. Buying starts the billing activity with request code 3,
     * with productId added as a boolean extra key when it is non-empty.
     */
    void showPremiumDialog(final String productId) {
        if (premiumDialog == null || !premiumDialog.isShowing()) {
            premiumDialog = new AlertDialog.Builder(activity).setTitle(getResources().getString(R.string.purchase_premium_service))
                    .setMessage(getResources().getString(R.string.unlock_premium_features_description))
                    .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent iPremium = new Intent(activity, BillingActivity.class);
                            if (!productId.isEmpty())
                                iPremium.putExtra(productId, true);
                            activity.startActivityForResult(iPremium, 3);
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        }
    }

	/**
	 * Pattern 0 means no background. Patterns 1 to 3 index the line, grid and dotted drawables.
	 * The previous bitmap is recycled first.
	 */
	final void loadBackground(int pattern) {
		if (pageBackground != null) {
			pageBackground.recycle();
			pageBackground = null;
		}
		
		if (pattern != 0) {
			int[] patterns = {R.drawable.page_background_line,
					R.drawable.page_background_grid,
					R.drawable.page_background_dotted};

			this.pageBackground = BitmapFactory.decodeResource(getResources(), patterns[pattern - 1]);
		}
	}

	/**
	 * Ends text editing. It hides the keyboard, records a TextLayer on the page picked from
	 * textTapY when the text is non-empty, then hides and empties the box. It relies on
	 * showTextInput having set the tag.
	 */
	final void commitTextInput() {
        EditText editText = activity.findViewById(R.id.etTextInput);
		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hide the keyboard
		mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		PointF origin = (PointF) editText.getTag();
		Page page = pageAt(textTapY);  // determine page
		RectF textBounds = new RectF(origin.x, origin.y, origin.x + editText.getWidth(), origin.y + editText.getHeight());

		if (!editText.getText().toString().isEmpty()) 
			history.record(new TextLayer(page, editText.getText().toString(), textBounds, editText.getPaint()));

		editText.clearFocus();
		editText.setVisibility(View.GONE);
		editText.setText("");
	}

	/**
	 * Copies the current drawMatrix values out into the given array; null or non-nine-element
	 * arrays are ignored.
	 */
	public void restoreMatrix(float[] targetMatrix) {
		if (targetMatrix != null && targetMatrix.length == 9)
			drawMatrix.getValues(targetMatrix);
	}

	public void setScale(float factor) {
		scale = factor;
		needsRedraw = true;
	}
	
	/**
	 * Adds a new band above the page canvas at the given screen point.
	 */
	public void showRubberBand(float x, float y) {
		RelativeLayout layout = activity.findViewById(R.id.rlADRoot);

        // Add rubbberband
		rubberBand = new RubberBand(activity);
		rubberBand.setLayoutParams(layout.getLayoutParams());
		layout.addView(rubberBand, 1);  // place after page canvas
		
		rubberBand.show((int) x, (int) y);
	}

	/**
	 * Marks the controller as saving, which blocks openNotebook, and asks the loader to save all
	 * pages for the given reason. The busy toast appears only on the home activity.
	 */
	public void saveNotebook(int reason) {
        saving = true;
		pageManager.savePages(reason);

        if (activity instanceof HomeActivity)
            BusyToast.makeText(activity, getResources().getString(R.string.saving_notebook)).show();
	}

	public void save() {
		saveNotebook(1);
	}
	
	/**
	 * Jumps or scrolls to a zero-based page. Without premium, index 10 and above opens the
	 * purchase dialog. Otherwise, negative targets clamp to 0 and a target past the end adds one
	 * page. The zoom is reset to 1 and the Y translation is set to minus the target times the page
	 * height. For example, with a height of 1920, page 3 lands at -5760.
	 */
	public void goToPage(int targetPageNo, boolean smoothScroll) {

        if (!premium && targetPageNo >= 10) {
            showPremiumDialog("com.cynovia.toshiro.premium");
        } else {
            commitRubberBand();

            if (animating) return;  // ignore when animating

            if (targetPageNo < 0) {
                targetPageNo = 0;
            } else if (targetPageNo >= book.getPageCount()) {
                // Only one page is appended, titled after the target number.
                addPage("page " + (targetPageNo + 1));
            }

            // Kept before updatePageIndicator overwrites pageIndex, so the animation can start
            // from the old position.
            float sourcePageNo = pageIndex;
            updatePageIndicator(targetPageNo);

            float[] targetValues = new float[9];
            // The current values give the animation's start translation.
            drawMatrix.getValues(targetValues);

            // Reset so visibleRect gets the unscaled page height used for the target offset.
            drawMatrix.reset();
            drawMatrix.mapRect(visibleRect, pageBounds);
            float targetOffset = targetPageNo * -visibleRect.height();
            float sourceOffset = targetValues[Matrix.MTRANS_Y];

            targetValues[Matrix.MTRANS_X] = 0;
            targetValues[Matrix.MSCALE_X] = 1;
            targetValues[Matrix.MSCALE_Y] = 1;

            scale = 1;
            drawMatrix.setValues(targetValues);

            final View view = activity.findViewById(R.id.notebookView);

            if (smoothScroll) {
                int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                AnimatorSet anims = new AnimatorSet();

                ValueAnimator offsetAnim = ValueAnimator.ofFloat(sourceOffset, targetOffset);
                offsetAnim.setInterpolator(new DecelerateInterpolator());
                offsetAnim.setDuration(duration);

                ValueAnimator pageNoAnim = ValueAnimator.ofFloat(sourcePageNo, targetPageNo);
                pageNoAnim.setInterpolator(new DecelerateInterpolator());
                pageNoAnim.setDuration(duration);

                anims.play(pageNoAnim).with(offsetAnim);

				offsetAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						targetValues[Matrix.MTRANS_Y] = (Float) animation.getAnimatedValue();

						drawMatrix.setValues(targetValues);

						drawMatrix.mapRect(visibleRect, pageBounds);
						view.invalidate();
					}
				});

				pageNoAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Animating pageIndex alongside the translation keeps getVisiblePages and
						// getVisibleRects in step with the scroll.
						pageIndex = (Float) animation.getAnimatedValue();
					}
				});

				anims.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Once the scroll lands, the touch offset is synced with the top visible
						// rectangle so touch mapping matches what is drawn.
						Rect bounds = getVisibleRects().get(0);
						setOffset(bounds.left, bounds.top);

						animating = false;
					}

					@Override
					public void onAnimationStart(Animator animation) {
						animating = true;
					}
				});

				anims.start();
			} else {
				targetValues[Matrix.MTRANS_Y] = targetOffset;

				drawMatrix.setValues(targetValues);
				drawMatrix.mapRect(visibleRect, pageBounds);

				Rect bounds = getVisibleRects().get(0);
				setOffset(bounds.left, bounds.top);

				view.invalidate();
			}
		}
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns the bitmaps from floor to ceil of pageIndex: one page when resting on a whole page,
	 * two when between pages. For example, 2.4 gives pages 2 and 3. The list is reused on every
	 * call.
	 */
	public ArrayList<Bitmap> getVisiblePages() {
		visiblePages.clear();
		
		for (double i = Math.floor(pageIndex); i <= Math.ceil(pageIndex); i++) {
			visiblePages.add(book.getPage((int) i).getBitmap());
		}
		
		return visiblePages;
	}
	
	public float getScale() {
		return scale;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Returns the screen rectangles of the top visible page and the page below it. When the
	 * rounded rectangle starts at least one page height above the view, it is shifted down by that
	 * height times floor(pageIndex). For example, with a height of 1000 and pageIndex 3.2, a top
	 * of -3200 becomes -200, and the second rectangle spans 800 to 1800. The first rectangle and
	 * the list are reused fields.
	 */
	public ArrayList<Rect> getVisibleRects() {
		
		visibleRect.round(visibleBounds);
		visibleRects.clear();
		
		if (visibleBounds.top <= -visibleBounds.height()) {
			visibleBounds.offset(0, (int) (visibleBounds.height() * Math.floor(pageIndex)));
		}
		
		visibleRects.add(visibleBounds);
		visibleRects.add(new Rect(visibleBounds.left,
				visibleBounds.bottom,
				visibleBounds.right,
				visibleBounds.bottom + visibleBounds.height()));
		
		return visibleRects;
	}
	
	public Bitmap getBackground() {
		return pageBackground;
	}
	
	public BookRepository getStore() {
		return store;
	}
	
	public long getBookId() {
		return book.getSessionId();
	}

	/**
	 * Writes book metadata, scroll and zoom, the draw matrix and tool settings under fixed keys.
	 */
	public void saveState(Bundle savedInstanceState) {
		savedInstanceState.putLong("book_id", book.getSessionId());
		savedInstanceState.putString("book_title", book.getTitle());
		savedInstanceState.putInt("book_category", book.getCategory());
		savedInstanceState.putInt("book_color", book.getColor());
		savedInstanceState.putInt("book_pattern", book.getPattern());
		savedInstanceState.putLong("book_createdate", book.getCalendar().getTimeInMillis());
		savedInstanceState.putFloat("book_page", pageIndex);
		savedInstanceState.putFloat("book_scale", scale);
		savedInstanceState.putFloat("book_offsetx", offset.x);
		savedInstanceState.putFloat("book_offsety", offset.y);

		float[] matrixValues = new float[9];
		drawMatrix.getValues(matrixValues);
		savedInstanceState.putFloatArray("book_drawmatrix", matrixValues);

		savedInstanceState.putSerializable("drawing_tool_type", drawingTool.getTool());
		savedInstanceState.putSerializable("drawing_tool_pen_thickness", drawingTool.getThicknessFor(ToolType.PEN));
		savedInstanceState.putInt("drawing_tool_pen_color", drawingTool.getColorFor(ToolType.PEN));
		savedInstanceState.putSerializable("drawing_tool_highlighter_thickness", drawingTool.getThicknessFor(ToolType.HIGHLIGHTER));
		savedInstanceState.putInt("drawing_tool_highlighter_color", drawingTool.getColorFor(ToolType.HIGHLIGHTER));
		savedInstanceState.putInt("drawing_tool_text_color", drawingTool.getColorFor(ToolType.TEXT));
	}

	/**
	 * Rebuilds the session from the book and view keys written by saveState and clears the undo
	 * history. The rebuilt matrix is a local object passed to createSession; the drawMatrix field
	 * is not changed here.
	 */
	public void restoreState(Bundle savedInstanceState) {
		long bookId = savedInstanceState.getLong("book_id");
		String bookTitle = savedInstanceState.getString("book_title");
		int bookCategory = savedInstanceState.getInt("book_category");
		int bookColor = savedInstanceState.getInt("book_color");
		int bookPattern = savedInstanceState.getInt("book_pattern");
		long bookCreateDate = savedInstanceState.getLong("book_createdate");
		float bookPage = savedInstanceState.getFloat("book_page");
		float bookScale = savedInstanceState.getFloat("book_scale");
		float bookOffsetX = savedInstanceState.getFloat("book_offsetx");
		float bookOffsetY = savedInstanceState.getFloat("book_offsety");

		float[] matrixValues = savedInstanceState.getFloatArray("book_drawmatrix");
		Matrix drawMatrix = new Matrix();
		drawMatrix.setValues(matrixValues);

		history.clear();

		book = pageManager.createSession(bookId, "", bookTitle, bookCategory, bookColor, bookPattern, bookCreateDate,
				bookPage, bookScale, bookOffsetX, bookOffsetY, drawMatrix);
	}

	/**
	 * Uses the same round-up rule as updatePageIndicator, without touching the label.
	 */
	public int getPageNumber() {
		float pageNumber = pageIndex + 1;
		float partialPage = pageIndex - (int) pageIndex;
		
		if (partialPage * scale > 0.5f) pageNumber = (float) Math.ceil(pageIndex + 1);
		
		return (int) pageNumber;
	}
	
	/**
	 * Posts to the main looper so it can be called from any thread; it does nothing if the
	 * activity or view is missing.
	 */
	public void postInvalidate() {
		new Handler(Looper.getMainLooper()).post( new Runnable() {
			@Override
			public void run() {
				if (activity != null) {
					View noteView = activity.findViewById(R.id.notebookView);
					if (noteView != null) noteView.invalidate();
				}
			}
		});
	}
	
	public PageSession getBook() {
		return book;
	}

	/**
	 * Loads at most once, and not while a save is in progress.
	 */
	public void openNotebook(Book bookInfo) {
		if (!bookLoaded && !saving) {
			history.clear();
			book = pageManager.loadSession(bookInfo);
			bookLoaded = true;
			loadBook();
		}
	}

	/**
	 * Starts a new session with an identity view and page index 0, stores it to get its id, loads
	 * its background and checks premium status. With coverOnly, no first page is added and
	 * drawCanvas keeps its earlier target.
	 */
	public void createNotebook(String title, int color, int pattern, int category, boolean coverOnly) {
		history.clear();
		book = pageManager.createBlankSession(title, color, pattern, category);

		updatePageIndicator(0);

        if (!coverOnly) {
            book.addNewPage("page 1", (int) pageBounds.width(), (int) pageBounds.height());
            drawCanvas.setBitmap(book.getPage(0).getBitmap());
        }

		setScale(1);
		setOffset(0, 0);
		drawMatrix.reset();
		drawMatrix.mapRect(visibleRect, pageBounds);

		// The id returned by the repository replaces the session's id, so later size and bookmark
		// updates refer to this row.
		book.setSessionId(store.insertBook(book.getTitle(), book.getCategory(), book.getColor(), book.getPattern(), 1));

		loadBackground(pattern);
		loadBook();
	}

    /**
     * Imports a PDF as a cover-only notebook whose color is the page count modulo 8 and whose
     * pattern is 0. The first page is rendered here. When its save reports progress 3, renderPage
     * continues from index 1. For example, for 3 pages, page 1 is rendered here, then
     * renderPage(1) and renderPage(2), which stops because 3 equals the count.
     */
    public void importPages(String path, String title, int category) {
        final PdfRenderer renderer = new PdfRenderer(this, path, "");
        final int pageCount = renderer.getPageCount();

        createNotebook(title, pageCount % 8, 0, category, true);
        ((HomeActivity) activity).onImportProgress(0, pageCount);

        Page page = new Page("page 1", (int) pageBounds.width(), (int) pageBounds.height());

        book.addPage(page);

        Canvas canvas = new Canvas(page.getBitmap());
        Rect pdfPageBounds = new Rect();
        Bitmap pdfPageBitmap = renderer.renderPage(0, (int) pageBounds.width(), (int) pageBounds.height(), pdfPageBounds);
        canvas.drawBitmap(
                pdfPageBitmap
                , pdfPageBounds.left, pdfPageBounds.top, null
        );

        pageManager.savePage(page, false, new ProgressListener() {
            @Override
            public void onLoadProgress(int progress) {
            }

            @Override
            public void onSaveProgress(int progress) {
                if (progress == 3) {
                    ((HomeActivity) activity).onImportProgress(1, pageCount);

                    // Reset the page count
                    store.setBookSize(book.getSessionId(), book.getPageCount());

                    if (pageCount != 1)
                        renderPage(renderer, 1);  // import next page
                }
            }
        });

        // The canvas targets the first imported page once this method returns.
        drawCanvas.setBitmap(book.getPage(0).getBitmap());
    }

	public void hideRubberBand() {
		if (rubberBand != null) rubberBand.hide();
	}

	public void showRubberBandText(String text) {
		commitRubberBand();
		
		RelativeLayout layout = activity.findViewById(R.id.rlADRoot);

        // Add rubberband
		rubberBand = new RubberBand(activity);
		rubberBand.setLayoutParams(layout.getLayoutParams());
		layout.addView(rubberBand, 1);  // place after page canvas
		
		rubberBand.setText(text);
	}
	
	public void dismissRubberBand() {
		if (rubberBand != null) rubberBand.dismiss();
	}
	
	public void confirmRubberBand() {
		if (rubberBand != null) rubberBand.finish();
	}
	
	/**
	 * Writes a floating band into the page under it and removes it from the layout. It does
	 * nothing without a band or an activity. If the root layout is not found, the band is dropped
	 * without being committed.
	 */
	public void commitRubberBand() {
		if (rubberBand == null || activity == null) return;
		if (rubberBand != null) {
			RelativeLayout layout = activity.findViewById(R.id.rlADRoot);
			
			if (layout == null) {
				rubberBand = null;
				return;
			}
			
			// Commit any floating rubberbands before creating a new one
			if (rubberBand != null) {
				PointF pos = new PointF(offset.x, offset.y);
				float posY = (rubberBand.getPosition().y - offset.y) / getScale();
				// Same next-page rebasing as the commit in handleRubberBandTouch.
				if (posY > pageBounds.height()) pos.y += visibleBounds.height();
				
				Page page = pageAt(posY);
				page.setInMemory(true);
				
				rubberBand.commit(page, scale, pos);
				layout.removeView(rubberBand);
				rubberBand = null;
				
				activity.findViewById(R.id.notebookView).invalidate();
			}
		}
	}

	/**
	 * Uses the page's locked flag as its bookmark and stores the new value; out-of-range numbers
	 * are ignored.
	 */
	public void toggleBookmark(int pageNo) {
		if (pageNo < 0 || pageNo >= book.getPageCount()) return;

		Page page = book.getPage(pageNo);
		page.setLocked(!page.isLocked());
		store.setContentBookmark(page.getId(), page.isLocked());
	}

	/**
	 * Records a ClearPageAction in the undo history instead of removing the page; out-of-range
	 * numbers are ignored.
	 */
	public void deletePage(int pageNo) {
		if (pageNo < 0 || pageNo >= book.getPageCount()) return;

		Page page = book.getPage(pageNo);

		history.record(new ClearPageAction(page));
	}

	public boolean isBookmarked(int pageNumber) {
		if (pageNumber < 0 || pageNumber >= book.getPageCount()) return false;

		return book.getPage(pageNumber).isLocked();
	}

	public void showPage(Page page) {
		int pageNo = book.getPages().indexOf(page);
		// The comparison is against the fractional index, so being at 2.5 still jumps to page 2
		// without animation.
		if (pageNo >= 0 && pageIndex != pageNo) goToPage(pageNo, false);
	}

	public void setEventListener(UpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Queries the premium status through a billing manager and stores the result, then disposes of
	 * the query's manager. premium stays false until the callback arrives.
	 */
	public void loadBook() {
		new BillingManager(this, new BillingCallback() {

			@Override
			public void onReady(final BillingManager billingManager) {
                billingManager.checkPremium(new BillingCallback() {
                    @Override
                    public void onPremiumChecked(boolean premium) {
                        NotebookController.this.premium = premium;
                        billingManager.dispose();
                    }

                    @Override
                    public void onReady(BillingManager billingManager) {
                    }

                });
			}

			@Override
			public void onPremiumChecked(boolean premium) {
            }

		});
	}

	/**
	 * Sets up in order: the static context, the repository, the session loader with its transform
	 * listener, the tool settings, pinch-zoom, and the page size from the screen size.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

        // Set app context
        appContext = this;

        // Initialize book store
		store = new BookRepository(this);

		// Initialize book manager
		pageManager = new SessionLoader(this, store);
		pageManager.setListener(new NotebookTransformListener(this));

		// Initialize drawing tool
		drawingTool = ToolSettings.getInstance();
		drawingTool.setThickness(Thickness.THIN);
		drawingTool.setListener(toolListener);
		
		// Set up pinch-zoom
		scaleDetector = new ScaleGestureDetector(getApplicationContext(), new PinchZoomListener(this));
		pageBounds.set(0, 0, getResources().getDisplayMetrics().widthPixels,
		        getResources().getDisplayMetrics().heightPixels);
		visibleRect.set(pageBounds);

		// For example, a density of 3 gives 450 pixels.
		scrollThreshold = (int) (150 * getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Main touch router; the order of its checks decides which gesture wins.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		final int action = event.getActionMasked();
		
		// While scrolling, every event is rejected; touchActive is still cleared at gesture end so
		// the next gesture starts fresh.
		if (animating) {  // prevent touch interaction
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
				touchActive = false;
			
			return false;
		} else {
			if (listener != null) listener.onUpdate();
			// Raw view y beyond one page height is treated as handled and otherwise ignored.
			if (event.getY() > pageBounds.height()) return true;  // ignore next page

			// Handle two fingers gesture
			if (((currentStroke != null && currentStroke.getPointCount() < 7f * getScale()) ||
							currentStroke == null || 
							drawingTool.getTool() == ToolType.SELECT ||
							drawingTool.getTool() == ToolType.TEXT) &&
					event.getPointerCount() >= 2 && !multiTouch.hasDraggedFar() &&
					(rubberBand == null || !rubberBand.isActive())) {
				scaleDetector.onTouchEvent(event);
			}

			// With a band present and a non-select tool, the first touch only commits the band.
			if (rubberBand != null && drawingTool.getTool() != ToolType.SELECT) {  // drawing outside rubberband auto commits
				commitRubberBand();
				return false;
			} else if (scaleDetector.isInProgress()) {
				// Get rid of the unfinished stroke
				if (currentStroke != null && drawingTool.getTool() != ToolType.SELECT && 
						drawingTool.getTool() != ToolType.TEXT) {  // discard stroke
					currentStroke = null;
					velocityTracker.recycle();
					velocityTracker = null;

					Paint cleanPaint = new Paint();
					cleanPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
					cleanPaint.setDither(true);
					cleanPaint.setAntiAlias(true);

					((NotebookView) v).setDrawer(null, true);

					drawCanvas.drawBitmap(snapshot, 0, 0, cleanPaint);

					snapshot.recycle();
					snapshot = null;
				}

				touchActive = true;

				handler.removeCallbacks(longPressRunnable);
				v.invalidate();
			} else {
				// Two-finger panning runs only on API levels above 16.
				if (android.os.Build.VERSION.SDK_INT > 16) {
					// A second finger on a short drawing stroke turns it into a pan: the stroke is
					// undone from the snapshot and dragging starts.
					if (event.getPointerCount() >= 2 && currentStroke != null && 
							drawingTool.getTool() != ToolType.SELECT && 
							drawingTool.getTool() != ToolType.TEXT &&
							currentStroke.getPointCount() < 7f * getScale()) {
						
						currentStroke = null;
						velocityTracker.recycle();
						velocityTracker = null;

						Paint cleanPaint = new Paint();
						cleanPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
						cleanPaint.setDither(true);
						cleanPaint.setAntiAlias(true);

						((NotebookView) v).setDrawer(null, true);

						drawCanvas.drawBitmap(snapshot, 0, 0, cleanPaint);
						multiTouch.beginDrag(event);
						v.invalidate();
						
						handler.removeCallbacks(longPressRunnable);
						
						return true;
					} else if (event.getPointerCount() >= 2 && event.getActionMasked() != MotionEvent.ACTION_POINTER_UP &&
							(currentStroke == null || 
								drawingTool.getTool() == ToolType.SELECT ||
								drawingTool.getTool() == ToolType.TEXT) &&
							(rubberBand == null || !rubberBand.isActive())) {

						handler.removeCallbacks(longPressRunnable);
						
						if (!multiTouch.isDragging())
							multiTouch.beginDrag(event);
						
						multiTouch.drag(event);
						
						v.invalidate();
						touchActive = true;
						
						return true;
						
					} else if (multiTouch.isDragging() && 
							(event.getActionMasked() == MotionEvent.ACTION_UP ||
								event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {

						multiTouch.endDrag();
						v.invalidate();
						
						return true;
					}
				}

				switch (action) {
					// Records the touch-down point in CanvasViewState for the long-press popup and
					// arms the timer.
					case MotionEvent.ACTION_DOWN:
						View popupMenu = activity.findViewById(R.id.contentMenuPopup);
						popupMenu.setVisibility(View.INVISIBLE);

						CanvasViewState.view = v;
						CanvasViewState.touchDownX = event.getX();
						CanvasViewState.touchDownY = event.getY();

						handler.postDelayed(longPressRunnable, longPressTimeout);
						break;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						longPressFired = false;
						handler.removeCallbacks(longPressRunnable);
						break;

					case MotionEvent.ACTION_MOVE:
						// After a long press, the remaining moves are left unhandled.
						if (longPressFired) return false;
						// Moving farther than the long_press_threshold dimension from the
						// touch-down point cancels the long press.
						if (Math.sqrt(Math.pow(event.getX() - CanvasViewState.touchDownX, 2) + Math.pow(event.getY() - CanvasViewState.touchDownY, 2)) >
								getResources().getDimensionPixelSize(R.dimen.long_press_threshold)) {
							handler.removeCallbacks(longPressRunnable);
						}
						break;
				}

				// A consumed gesture swallows the rest of its events; UP or CANCEL ends it.
				if (touchActive) {
					if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
						touchActive = false;
					return true;
				}

				// Chooses which page's offset transformRect applies to the dirty area.
				boolean onTopPage = ((event.getY() - offset.y) / getScale()) > pageBounds.height() ? false : true;

				boolean result;
				if (drawingTool.getTool() == ToolType.SELECT) {
					result = handleRubberBandTouch(v, event);
				} else if (drawingTool.getTool() == ToolType.TEXT) {
					// The text tool acts only when the finger lifts.
					if (action == MotionEvent.ACTION_UP && !touchActive) showTextInput(event);
					return true;
				} else {
					result = handleDrawTouch(v, event);
				}

				if (!result) return false;

				// The highlighter is previewed by the view's drawer, so only its dirty area is
				// invalidated.
				if (currentStroke != null && drawingTool.getTool() == ToolType.HIGHLIGHTER)
					((NotebookView) v).setDrawer(currentStroke, onTopPage);

				if (currentStroke != null && drawingTool.getTool() == ToolType.HIGHLIGHTER) {
					dirtyRect.set(currentStroke.getDirtyRect());
					transformRect(dirtyRect, onTopPage);

					v.invalidate(dirtyRect);
				} else if (currentStroke != null && drawingTool.getTool() != ToolType.SELECT) {
					// Other tools draw into the page bitmap as they go; the whole view is redrawn
					// if the transform changed, otherwise only the stroke's dirty area mapped to
					// the screen.
					currentStroke.draw(drawCanvas, DrawMode.PARTIAL);

					if (needsRedraw) {
						v.invalidate();
						needsRedraw = false;
					} else {
						dirtyRect.set(currentStroke.getDirtyRect());
						transformRect(dirtyRect, onTopPage);
						v.invalidate(dirtyRect);
					}
				} else if (needsRedraw) {
					v.invalidate();
					needsRedraw = false;
				}
			}

		}
			
		return true;
	}

}
