/*
 * The calls a page save job makes: page, store and book id, progress reports, a thread hook, and
 * the flag that decides bitmap recycling.
 */
package com.cynovia.toshiro.core.cache;

import com.cynovia.toshiro.core.Page;
import com.cynovia.toshiro.core.storage.BookRepository;

import java.lang.ref.WeakReference;

interface Saveable {
	public WeakReference<Page> getPage();
	public BookRepository getStore();
	public long getBookId(); 
	public void onSaveProgress(int progressCode);
	public void attachSaveThread(Thread current);
	public boolean isModified();
}
