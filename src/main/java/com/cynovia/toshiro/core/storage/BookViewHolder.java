/*
 * Caches the views of one book row; BookAdapter stores it as the row's tag.
 */
package com.cynovia.toshiro.core.storage;

import android.view.View;
import android.widget.TextView;

class BookViewHolder {
	
	public View cover;
	public TextView title, date, pages;
}
