/*
 * Turns a tap on a row's remove button into onCategoryRemove with that row's category id.
 */
package com.cynovia.toshiro.core.storage;

import android.view.View;

class CategoryClickListener implements View.OnClickListener {

	final CategoryAdapter adapter;
	
	CategoryClickListener(CategoryAdapter adapter){
		
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View view) {
		
		if (adapter.listener != null){
    		
            // The tag is the category id set in getView. The parsed int widens to the long
            // parameter.
            adapter.listener.onCategoryRemove(Integer.parseInt(view.getTag().toString()));
        }
	}
}
