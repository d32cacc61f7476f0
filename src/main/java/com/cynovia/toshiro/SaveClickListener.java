package com.cynovia.toshiro;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynovia.toshiro.core.NotebookController;

class SaveClickListener implements View.OnClickListener {
	final CategoryDialog dialog;
	
	SaveClickListener(CategoryDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		EditText txtCategoryName = dialog.getDialog().findViewById(R.id.etCategoryName);
		String categoryName = txtCategoryName.getText().toString();
		// Names that are empty or only whitespace are ignored and the dialog stays open, as it does
		// for a rename to a name another category has; the untrimmed text is what gets stored.
		if (!categoryName.trim().isEmpty()) {
			if (dialog.type == 0) {
				((NotebookController) dialog.getActivity().getApplicationContext())
					.getStore().insertCategory(categoryName, 0);
			} else {
				if (((NotebookController) dialog.getActivity().getApplicationContext())
				.getStore().setCategoryTitle(dialog.categoryId, categoryName) == 0) return;
				
				// Renaming also updates the visible header, assuming the renamed category is the
				// one currently shown.
				TextView tvTitle = dialog.getActivity().findViewById(R.id.tvCategoryName);
				tvTitle.setText(categoryName);
			}
			((HomeActivity) dialog.getActivity()).refreshCategories();
			dialog.dismiss();
		}
	}
}
