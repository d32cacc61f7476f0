/*
 * Commits a category rename when the name field gets Done or Search, or an Enter key-down without
 * Shift. It clears every editing flag and passes the field's tagged id and text to
 * onCategoryRename.
 */
package com.cynovia.toshiro.core.storage;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CategoryEditorListener implements TextView.OnEditorActionListener{

	final CategoryAdapter adapter;
	
	CategoryEditorListener(CategoryAdapter adapter){
		
		this.adapter = adapter;	
	}	
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		
        if (actionId == EditorInfo.IME_ACTION_DONE ||
        		actionId == EditorInfo.IME_ACTION_SEARCH ||
        		(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){

            // IME actions arrive with a null event and always commit; Shift+Enter does not.
            if (event == null || !event.isShiftPressed()) {
            		
            	adapter.clearEditing();
            	
            	if (adapter.listener != null)
            		adapter.listener.onCategoryRename(Integer.parseInt(view.getTag().toString()), view.getText().toString());
            }                
        }
        
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
	}
}
