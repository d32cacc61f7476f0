/*
 * Caches a category row's views. categoryId identifies the drop target for CategoryDragListener.
 */
package com.cynovia.toshiro.core.storage;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class CategoryViewHolder{
	
	public long categoryId;
	public TextView title, count;
	public EditText nameEdit;
	public View removeButton;
}
