package com.cynovia.toshiro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Dialog for creating (type 0) or renaming (type 1) a category; arguments "type", "id" and "title"
 * must be set before it is shown.
 */
public class CategoryDialog extends DialogFragment {
	int type = 0;
	int categoryId = 0;
	private String title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null; a dialog shown without setArguments fails here.
		type = getArguments().getInt("type");
		categoryId = getArguments().getInt("id");
		title = getArguments().getString("title");
	}
	
	@SuppressLint("InflateParams") 
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.dialog_add_category, null));
		return builder.create();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			// Type 1 switches the caption and button text to the rename wording and preloads the
			// current name, selected so typing replaces it.
			if (type == 1) {
				((TextView) getDialog().findViewById(R.id.lblNewCategory)).setText(getActivity().getResources().getString(R.string.edit_category));
				((Button) getDialog().findViewById(R.id.btnPopupCategoryCreate)).setText(getActivity().getResources().getString(R.string.rename));
				EditText nameField = getDialog().findViewById(R.id.etCategoryName);
				nameField.setText(title);
				nameField.selectAll();
			}
			
			int width = getResources().getDimensionPixelSize(R.dimen.category_dialog_width);
			int height = getResources().getDimensionPixelSize(R.dimen.category_dialog_height);
			// Applied in onStart because the dialog window exists only once the dialog is being
			// shown.
			getDialog().getWindow().setLayout(width, height);
			
			((Button) getDialog().findViewById(R.id.btnPopupCategoryCancel)).setOnClickListener(new CancelClickListener(this));
			// set the apply button listener
			((Button) getDialog().findViewById(R.id.btnPopupCategoryCreate)).setOnClickListener(new SaveClickListener(this));
			
			FocusRequester focusRequester = new FocusRequester(this);
			// Focus is requested from a separate thread after a 1 ms delay, then posted back to
			// the UI thread, so the keyboard opens once the dialog is laid out.
			// The executor is shut down at once; its thread still runs the request, then ends.
			ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
			executor.schedule(focusRequester, 1L, TimeUnit.MILLISECONDS);
			executor.shutdown();
		}
	}
}
