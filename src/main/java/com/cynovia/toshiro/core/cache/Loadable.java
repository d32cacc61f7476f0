/*
 * The calls a page load job makes: the page to fill, the store to read from, progress reports, and
 * a hook to record its thread.
 */
package com.cynovia.toshiro.core.cache;

import com.cynovia.toshiro.core.Page;
import com.cynovia.toshiro.core.storage.BookRepository;

import java.lang.ref.WeakReference;

interface Loadable {
	public WeakReference<Page> getPage();
	public BookRepository getStore();
	public void onLoadProgress(int progressCode);
	public void attachThread(Thread current);
}
