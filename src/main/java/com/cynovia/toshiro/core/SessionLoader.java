/*
 * Builds a PageSession from stored page summaries and moves page data in and out of memory through
 * TaskPool, keeping a window of up to four pages on each side of the current page. createSession
 * and loadSession create one Page per summary and start loads near the starting page. goToPage
 * saves the page being left, saves pages that fall out of the window and loads those that enter
 * it. savePages saves every page still in memory, and listener calls are posted to the main
 * looper.
 */
package com.cynovia.toshiro.core;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.cynovia.toshiro.core.cache.PageTask;
import com.cynovia.toshiro.core.cache.ProgressListener;
import com.cynovia.toshiro.core.cache.TaskPool;
import com.cynovia.toshiro.core.storage.Book;
import com.cynovia.toshiro.core.storage.BookRepository;
import com.cynovia.toshiro.core.storage.PageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionLoader {
	final NotebookController notebook;
	private final BookRepository store;
	/**
	 * Index of the page the loading window follows; -1 until a session is made.
	 */
	private int currentPage = -1;
	final AtomicInteger loadedCount = new AtomicInteger();
	PageSession session = null;
	TransformListener listener = null;
	
	public SessionLoader(NotebookController controller, final BookRepository store) {
		this.notebook = controller;
		this.store = store;
	}
	
	/**
	 * Returns each integer in range1, both ends included, that lies outside range2; [2, 10] minus
	 * [5, 13] gives 2, 3, 4.
	 */
	private List<Integer> rangeDifference(int[] range1, int[] range2) {
		ArrayList<Integer> returnRange = new ArrayList<Integer>();
		for (int i = range1[0]; i <= range1[1]; i++) {
			if (i < range2[0] || i > range2[1]) {
				returnRange.add(i);
			}
		}
		return returnRange;
	}
	
	final void notifySaveFinished(final int reason) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			// listener is checked when the runnable runs on the main thread, not when it was
			// posted.
			public void run() {
				if (listener != null) {
					listener.onSaveFinished(reason);
				}
			}
		});
	}

	public PageTask savePage(Page p, boolean needEncoding, ProgressListener progress) {
		// Needs a session from one of the create or load methods; the page is saved under that
		// session's id.
		return TaskPool.startSave(store, p, session.getSessionId(), needEncoding, progress);
	}
	
	public PageSession createBlankSession(String title, int color, int pattern, int category) {
		session = new PageSession(null, title, category, color, pattern);
		currentPage = 0;
		return session;
	}
	
	public PageSession createSession(long sessionId, String label, String title, int category, int color, int pattern, long time, final float pageOffsetY, final float scale, final float offsetX, final float offsetY, final Matrix transform) {

		// Truncation: a pageOffsetY of 3.6 makes page 3 current.
		currentPage = (int) pageOffsetY;
		session = new PageSession(sessionId, "", title, category, color, pattern, time);
		List<PageItem> pages = store.getPageSummaries(sessionId);
		for (int i = 0; i < pages.size(); i++) {
			PageItem query = pages.get(i);
			Page page = new Page(query.getTitle(), query.getCreatedDate(), query.getElementId());
			session.addPage(page);
			page.setName(query.getTitle());
			page.setLocked(query.isBookmarked());
			
			// Only pages within 4 of pageOffsetY start loading here: with 3.6 that is indexes 0 to
			// 7.
			if (i < pageOffsetY - 4 || i > pageOffsetY + 4) { //skip preloading unnecessary pages
				continue;
			}
			
			
			ProgressListener progress = null;
			// With 3.6, both page 3 and page 4 get this listener, so onTransform can run once for
			// each; with a whole offset such as 3, only one page does.
			if (i == Math.floor(pageOffsetY) || i == Math.ceil(pageOffsetY)) { //notify when first 2 pages are loaded
				progress = new ProgressListener() {
					@Override
					public void onLoadProgress(int progressCode) {
						if (progressCode == 12 && listener != null) {
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								public void run() {
									listener.onTransform(pageOffsetY, scale, offsetX, offsetY, transform);
								}
							});
						}
					}

					@Override
					public void onSaveProgress(int progressCode) {
					}
				};
			}
			TaskPool.startLoad(store, page, sessionId, progress);
		}
		return session;
	}
	
	public PageSession loadSession(Book s) {
		session = new PageSession(s.getId(), "LOADED SESSION ", s.getTitle(), s.getCategoryId(), s.getCoverIndex(), s.getPatternIndex(), s.getCreatedTime());
		List<PageItem> pages = store.getPageSummaries(s.getId());
		for (int i = 0; i < pages.size(); i++) {
			PageItem query = pages.get(i);
			Page page = new Page(query.getTitle(), query.getCreatedDate(), query.getElementId());
			session.addPage(page);
			page.setName(query.getTitle());
			page.setLocked(query.isBookmarked());

			// Pages 0 to 4, five in all, are preloaded; only page 0 carries a listener, and it
			// calls onReset.
			if (i > 4) { //skip preloading unnecessary pages
				continue;
			}
			
			ProgressListener progress = null;
			if (i == 0) { //first page to load
				progress = new ProgressListener() {

					@Override
					public void onLoadProgress(int progressCode) {
						if (progressCode == 12 && listener != null) {
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								public void run() {
									listener.onReset();
								}
							});
						}
					}

					@Override
					public void onSaveProgress(int progressCode) {
					}
				};
			}
			TaskPool.startLoad(store, page, s.getId(), progress);
		}
		currentPage = 0;
		
		return session;

	}
	
	public void goToPage(int newPage) {
		if (currentPage == newPage) {
			return;
		}
		
		// The page being left is saved only if it is in memory, with needEncoding false, before
		// the window is worked out.
		if (session.getPage(currentPage).isInMemory()) {
			TaskPool.startSave(store, session.getPage(currentPage), session.getSessionId(), false, null);
		}
		
		int pageCount = session.getPageCount();
		// With fewer than 4 pages the windows are not updated, but the new page is still the one
		// saved when it is left.
		if (pageCount < 4) { 
			currentPage = newPage;
			return;
		}

		// Example with 20 pages, moving from 6 to 15: current window [2, 10] and future [11, 19],
		// so pages 2 to 10 are saved with needEncoding true and 11 to 19 are loaded, page 15
		// first.
		int[] currentRange = {Math.max(0, currentPage - 4), Math.min(pageCount - 1, currentPage + 4)};
		int[] futureRange = {Math.max(0, newPage - 4), Math.min(pageCount - 1, newPage + 4)};
		ArrayList<Integer> offscreenRange = (ArrayList<Integer>) rangeDifference(currentRange, futureRange);
		ArrayList<Integer> onscreenRange = (ArrayList<Integer>) rangeDifference(futureRange, currentRange);
		
		//show immediately
		if (onscreenRange.contains(newPage)) {
			Page current = session.getPage(newPage);
			ProgressListener progress = null;
			// A listener that redraws the notebook is attached only when other pages also enter
			// the window; a lone new page is loaded without one.
			if (onscreenRange.size() > 1) {
				progress = new ProgressListener() {

					@Override
					public void onLoadProgress(int progressCode) {
						if (progressCode == 12) {
							notebook.postInvalidate();
						}
					}

					@Override
					public void onSaveProgress(int progressCode) {
					}
				};
			}
			TaskPool.startLoad(store, current, session.getSessionId(), progress);
			
			// The cast selects remove(Object) rather than remove by position, so the loop below
			// does not load the new page a second time.
			onscreenRange.remove((Integer) newPage);
			
		}
		
		//else load in background
		for (int page : offscreenRange) {
			Page current = session.getPage(page);
			TaskPool.startSave(store, current, session.getSessionId(), true, null);
		}
		
		for (int page : onscreenRange) {
			Page current = session.getPage(page);
			TaskPool.startLoad(store, current, session.getSessionId(), null);
		}
		
		currentPage = newPage;
		
	}

	public void setListener(TransformListener listener) {
		this.listener = listener;
	}

	public void savePages(final int reason) {
		// Counts pages settled; the save-finished notice fires once every page is saved (code 3) or
		// already out of memory.
		loadedCount.set(0);
		// With no pages the loop never runs, and the save-finished notice never fires.
		for (Page p : session.getPages()) {
			if (p.isInMemory()) {
				TaskPool.startSave(store, p, session.getSessionId(), false, new ProgressListener() {
	
					@Override
					public void onLoadProgress(int progressCode) {

					}
	
					@Override
					public void onSaveProgress(int progressCode) {
						// Save threads count at once; only the one that settles the last page notifies.
						if (progressCode == 3 && loadedCount.incrementAndGet() == session.getPageCount() && listener != null) {
							notifySaveFinished(reason);
						}
					}
				});
			} else {
				if (loadedCount.incrementAndGet() == session.getPageCount() && listener != null) {
					notifySaveFinished(reason);
				}
			}
		}
		
		// touchBook runs as soon as the saves are started, not after they finish.
		store.touchBook(session.getSessionId());
		
	}
}
