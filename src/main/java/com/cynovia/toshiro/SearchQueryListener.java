package com.cynovia.toshiro;

import android.widget.SearchView;
import android.widget.TextView;

import com.cynovia.toshiro.core.storage.BookPaginator;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
	final HomeActivity activity;
	
	SearchQueryListener(HomeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// don't accept search queries while users type
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// reset books to only have search results
		activity.notebooks = BookPaginator.paginate(activity, 6,
				activity.notebookController.getStore().searchBooks(query));
		// render section elements
		activity.setupPager();
		
		// set caption
		TextView tvCaption = activity.findViewById(R.id.tvCategoryName);
		tvCaption.setText(activity.getResources().getString(R.string.search_title));
		
		// clear search field
		if (activity.searchView != null && activity.searchView.get() != null) {
			activity.searchView.get().setQuery("", false);
			activity.searchView.get().setIconified(true);
		}
		
		return true;
	}
}
