/*
 * Callbacks from category rows: remove, rename, and a book dropped on a category. Category ids
 * come from view tags or holders.
 */
package com.cynovia.toshiro.core.storage;

public interface CategoryListener {
	
	public void onCategoryRemove(long id);
	public void onCategoryRename(long id, String name);
	public void onBookDrop(long bookId, long categoryId);
}
