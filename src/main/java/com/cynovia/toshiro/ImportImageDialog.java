/*
 * Dialog for choosing an image to import into a drawing. onStart sizes the window, wires the
 * camera button and gallery grid, and starts a LoadGalleryTask. That task fills the adapter field
 * read by the grid's click listener. onStart runs each time the dialog becomes visible, and each
 * run begins a new load.
 */
package com.cynovia.toshiro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.ImageButton;

import com.cynovia.toshiro.ui.ThumbnailAdapter;

public class ImportImageDialog extends DialogFragment {
	/**
	 * Stays null until LoadGalleryTask builds it; the gallery click listener reads items from it
	 * by position.
	 */
	ThumbnailAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.dialog_import_image, null));
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			int width = getResources().getDimensionPixelSize(
					R.dimen.image_dialog_width);
			int height = getResources().getDimensionPixelSize(
					R.dimen.image_dialog_height);
			getDialog().getWindow().setLayout(width, height);

			((ImageButton) getDialog().findViewById(R.id.ibDICamera))
					.setOnClickListener(new CameraClickListener(this));
			((GridView) getDialog().findViewById(R.id.gvDIGallery))
					.setOnItemClickListener(new GalleryItemClickListener(this));

			new LoadGalleryTask(this).execute();
		}
	}
}
