/*
 * Runs a background job that writes a page back to the store. When the page's bitmap is in memory,
 * it is encoded as PNG and saved with the page's id, name, lock flag and creation time. After
 * that, the bitmap is recycled if isModified() is true, and the page is marked as not in memory.
 * Progress codes 0, 1, 2 and 3 go out in that order, and an interrupt between steps ends the job
 * early.
 */
package com.cynovia.toshiro.core.cache;

import android.graphics.Bitmap;

import com.cynovia.toshiro.core.Page;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class PageSaver implements Runnable {
	
	final Saveable saveable;

	PageSaver(PageTask task) {
		saveable = task;
	}

	@Override
	public void run() {
		
		saveable.attachSaveThread(Thread.currentThread());

		// A special background priority
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		WeakReference<Page> pageRef = saveable.getPage();
		
		try {
			
			if ((pageRef != null) && (pageRef.get() != null)) {
				System.out.println("Save started for " + pageRef.get().getName() + 
						" This page is " + ((pageRef.get().isInMemory()) ? "MODIFIED" : "NOT MODIFIED ") + (saveable.isModified() ? " it's gonna UNLOAD " : " it's gonna STAY"));
				
				saveable.onSaveProgress(0);
				
				if (pageRef.get().isInMemory()) {
					if (Thread.interrupted())throw new InterruptedException();
					saveable.onSaveProgress(1);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// PNG is lossless, so compress ignores the quality argument of 0.
					pageRef.get().getBitmap().compress(Bitmap.CompressFormat.PNG, 0, out);
					
					byte[] bytes = out.toByteArray();
					if (Thread.interrupted())throw new InterruptedException();
					saveable.onSaveProgress(2);
					
					// save to the store
					saveable.getStore().saveContent(saveable.getBookId(), 
							pageRef.get().getId(),
							pageRef.get().getName(), 
							pageRef.get().isLocked(), 
							pageRef.get().getCreated().getTimeInMillis(), 
							bytes);
	
					if (Thread.interrupted())throw new InterruptedException();
				}
				
				// Recycle Bitmap
				if (saveable.isModified()) {
					// Runs only when isModified() returns true; otherwise the page keeps its
					// bitmap object.
					pageRef.get().recycle();
				}
				
				// Update page memory status
				pageRef.get().setInMemory(false);
				
				// This step is also reached when nothing was written, so a page that is not in
				// memory still reports code 3.
				saveable.onSaveProgress(3);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// detach this thread from the task
		saveable.attachSaveThread(null);
		
		// clears the interrupt flag
		Thread.interrupted();
	}
}
