/*
 * Makes each category row a drop target for dragged books. Only drags labelled "book_delegate" are
 * accepted. The row is highlighted while a drag hovers over it, and a drop reports the book id
 * from the clip together with the row's category id.
 */
package com.cynovia.toshiro.core.storage;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.DragEvent;
import android.view.View;

import com.cynovia.toshiro.R;

class CategoryDragListener implements View.OnDragListener {

	final CategoryAdapter adapter;
	/**
	 * The title's colours saved before highlighting so they can be restored. It is shared by all
	 * rows because the adapter uses a single instance, and stays null until the first highlight.
	 */
	private ColorStateList textColors;
	
	CategoryDragListener(CategoryAdapter adapter){
		
		this.adapter = adapter;	
		textColors = null;
	}
	
	/**
	 * While on, the row gets the selection background and white text. Off restores the transparent
	 * background, and the saved colours if any were saved.
	 */
	private void highlight(View view, boolean on){
		
		Resources res = adapter.context.getResources();
		
		view.setBackgroundColor(on? res.getColor(R.color.selected_text_color)
				: res.getColor(R.color.transparent));
		
		CategoryViewHolder holder = (CategoryViewHolder)view.getTag();
		
		if (on){
			
			int textColor = res.getColor(R.color.white);
			textColors = holder.title.getTextColors();			
			
			holder.title.setTextColor(textColor);
			holder.count.setTextColor(textColor);
		}
		else if (textColors != null){
			
			holder.title.setTextColor(textColors);
			holder.count.setTextColor(textColors);
		}
	}
	
	@Override
	public boolean onDrag(View view, DragEvent event) {
		
		boolean result = false;
		
		switch (event.getAction()){
			
			case DragEvent.ACTION_DRAG_STARTED:
				// Other drags get false, so this row is not sent their later location or drop
				// events.
				result = "book_delegate".equals(event.getClipDescription().getLabel());	
				break;
			
			case DragEvent.ACTION_DRAG_ENTERED:
				highlight(view, true);
				result = true;
				break;
				
			case DragEvent.ACTION_DROP:
				
				if (adapter.listener != null){
	                
	                // The first clip item's text must be a String holding the decimal book id; any
	                // other text throws.
	                adapter.listener.onBookDrop(Long.parseLong((String)event.getClipData().getItemAt(0).getText()), 
	                		((CategoryViewHolder)view.getTag()).categoryId);
				}
				
				result = true;
				break;
				
			// Both ending and exiting clear the highlight, so a row does not stay lit after a drop
			// or when the pointer leaves.
			case DragEvent.ACTION_DRAG_ENDED:
				highlight(view, false);
				result = true;
				break;
				
			case DragEvent.ACTION_DRAG_EXITED:
				highlight(view, false);
				result = true;
				break;				
		}
		
		return result;
	}
}
