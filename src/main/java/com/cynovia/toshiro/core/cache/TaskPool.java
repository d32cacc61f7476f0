/*
 * Singleton that runs page load and save jobs on two thread pools. startLoad and startSave take a
 * PageTask from the recycled queue or create a new one. They then initialise it with the store,
 * page and book id, set its listener, and submit its load or save runnable.
 */
package com.cynovia.toshiro.core.cache;

import com.cynovia.toshiro.core.Page;
import com.cynovia.toshiro.core.storage.BookRepository;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskPool {

	private static TaskPool	instance						= null;
	/**
	 * Declared above the static block because static initialisers run in text order; otherwise the
	 * constructor would read 0 here, and ThreadPoolExecutor would throw.
	 */
	private static int cores = Runtime.getRuntime().availableProcessors();
	
	private final BlockingQueue<Runnable> saveQueue;
	private final BlockingQueue<Runnable> loadQueue;
	
	private final Queue<PageTask> recycled;
	
	private final ThreadPoolExecutor loadPool;
	private final ThreadPoolExecutor savePool;
	
	static {
		instance = new TaskPool();
	}

	private TaskPool() {
		super();
		
		saveQueue = new LinkedBlockingQueue<Runnable>();
		loadQueue = new LinkedBlockingQueue<Runnable>();
		
		recycled = new LinkedBlockingQueue<PageTask>();
		
		// Core and maximum sizes are equal and the queues are unbounded, so extra jobs wait in the
		// queue: 8 load threads, and one save thread per processor.
		loadPool = new ThreadPoolExecutor(8, 8, 1, TimeUnit.SECONDS, loadQueue);
		savePool = new ThreadPoolExecutor(cores, cores, 1, TimeUnit.SECONDS, saveQueue);
	}
	
	/**
	 * The listener (may be null) is set before the pool runs the task, so no progress is missed.
	 */
	public static PageTask startLoad(BookRepository store, Page page, long bookId, ProgressListener listener) {
		// poll returns null when the queue is empty, and a fresh task is built in that case.
		PageTask task = TaskPool.getInstance().recycled.poll();
		if (task == null) {
			task = new PageTask();
		}
		task.init(TaskPool.getInstance(), store, page, bookId);
		task.setListener(listener);
		TaskPool.getInstance().loadPool.execute(task.getLoadTask());
		return task;
	}

	public static PageTask startSave(BookRepository store, Page page, long bookId, boolean modified, ProgressListener listener) {
		PageTask task = TaskPool.getInstance().recycled.poll();
		if (task == null) {
			task = new PageTask();
		}
		task.init(TaskPool.getInstance(), store, page, bookId, modified);
		task.setListener(listener);
		TaskPool.getInstance().savePool.execute(task.getSaveTask());
		return task;
	}
	
	public static TaskPool getInstance() {
		return instance;
	}
}
