/*
 * A PageTask serves as both the Loadable and the Saveable, so one set of fields feeds either
 * runnable. TaskPool first calls init, then setListener, and then submits getLoadTask or
 * getSaveTask. The runnable reads the page, store and book id back through the interfaces and
 * passes each progress code on to the listener, if one is set.
 */
package com.cynovia.toshiro.core.cache;

import com.cynovia.toshiro.core.Page;
import com.cynovia.toshiro.core.storage.BookRepository;

import java.lang.ref.WeakReference;

/**
 * One reusable job holding a page, store and book id, run either as a load or as a save.
 */
public class PageTask implements Loadable, Saveable {

	/**
	 * Static, so all tasks share it; setThread locks on it.
	 */
	private static TaskPool	pool;
	
	private Thread thread;
	private boolean modified = false;
	private long bookId;
	private WeakReference<Page> page;
	private BookRepository store = null;
	private Runnable saveTask;
	private Runnable loadTask;
	private ProgressListener listener = null;

	public PageTask() {
		super();
		// Both runnables are built once and refer back to this task, so calling init again reuses
		// them.
		saveTask = new PageSaver(this);
		loadTask = new PageLoader(this);
		
		pool = TaskPool.getInstance();
	}
	
	@Override
	public BookRepository getStore() {
		return store;
	}


	@Override
	public void onLoadProgress(int progressCode) {
		if (this.listener != null)
			listener.onLoadProgress(progressCode);
	}	
	
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	public void init(TaskPool pool, BookRepository store, Page page, long bookId) {
		PageTask.pool = pool;
		this.store = store;
		this.bookId = bookId;
		this.page = new WeakReference<Page>(page);
	}
	
	/**
	 * Only this overload sets modified; the four-argument init leaves it as it was.
	 */
	public void init(TaskPool pool, BookRepository store, Page page, long bookId, boolean modified) {
		PageTask.pool = pool;
		this.store = store;
		this.bookId = bookId;
		this.modified = modified;
		this.page = new WeakReference<Page>(page);
	}
	
	@Override
	public void attachThread(Thread thread) {
		setThread(thread);
	}

	@Override
	public WeakReference<Page> getPage() {
		return page;
	}

	@Override
	public void onSaveProgress(int progressCode) {
		if (this.listener != null)
			listener.onSaveProgress(progressCode);
		
	}

	@Override
	public void attachSaveThread(Thread thread) {
		setThread(thread);
	}

	@Override
	public long getBookId() {
		return bookId;
	}

	public void setThread(Thread thread) {
		// Locking on the shared static pool means every task writes its thread under the same
		// monitor.
		synchronized (pool) {
			this.thread = thread;
		}
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	public Runnable getSaveTask() {
		return saveTask;
	}

	public Runnable getLoadTask() {
		return loadTask;
	}

}
