/*
 * Runs a background job that reads a page's stored bytes, decodes them into a mutable bitmap and
 * gives that bitmap to the page. Progress goes out through its Loadable, which also records the
 * running thread while the job is active.
 */
package com.cynovia.toshiro.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynovia.toshiro.core.Page;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

public class PageLoader implements Runnable {
	
	final Loadable loadable;

	PageLoader(PageTask task) {
		loadable = task;
	}

	@Override
	public void run() {
		
		// The thread is attached here and detached after the try, so the task holds this thread
		// only while run is active.
		loadable.attachThread(Thread.currentThread());

		// A special background priority
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		WeakReference<Page> pageRef = loadable.getPage();
		
		try {
			
			if ((pageRef != null) && (pageRef.get() != null)) {
				System.out.println("Load started for page : " + pageRef.get().getName());
				
				// Each check clears the interrupt flag and throws into the catch below, so an
				// interrupt between steps skips the rest; progress goes out as 11, then 10 once
				// the stream is fetched, then 12 after the bitmap is set.
				if (Thread.interrupted())throw new InterruptedException();
				loadable.onLoadProgress(11);
				ByteArrayInputStream in = loadable.getStore().getContentStream(pageRef.get().getId());
				if (Thread.interrupted())throw new InterruptedException();
				loadable.onLoadProgress(10);
				
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inMutable = true;
				Bitmap bmp = BitmapFactory.decodeStream(in, null, opt);
				pageRef.get().setBitmap(bmp);
				if (Thread.interrupted())throw new InterruptedException();
				loadable.onLoadProgress(12);
				if (Thread.interrupted())throw new InterruptedException();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// detach this thread from the task
		loadable.attachThread(null);
		
		// clears the interrupt flag
		Thread.interrupted();
	}
}
