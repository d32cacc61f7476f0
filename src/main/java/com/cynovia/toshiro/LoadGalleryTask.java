/*
 * Loads every image row of the external media store, newest id first, into a thumbnail adapter in
 * the background. When loading finishes it attaches that adapter to the dialog's grid. Each
 * progress update runs on the UI thread and checks whether the dialog is still shown. Once the
 * dialog is gone the task cancels itself, and the loop stops at its next isCancelled check and
 * closes the cursor.
 */
package com.cynovia.toshiro;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.GridView;

import com.cynovia.toshiro.ui.BookItem;
import com.cynovia.toshiro.ui.ThumbnailAdapter;

import java.util.ArrayList;

final class LoadGalleryTask extends
		AsyncTask<Void, Integer, Void> {
	final ImportImageDialog dialog;

	LoadGalleryTask(ImportImageDialog dialog) {
		this.dialog = dialog;
	}

	protected Void loadImages(Void... params) {
		final String[] columns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		String orderBy = MediaStore.Images.Media._ID + " DESC";

		@SuppressWarnings("deprecation")
		Cursor imagecursor = dialog.getActivity().getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
						null, null, orderBy);

		int idColumn = imagecursor
				.getColumnIndex(MediaStore.Images.Media._ID);
		int dataColumn = imagecursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		int count = imagecursor.getCount();

		ArrayList<BookItem> images = new ArrayList<BookItem>(count);
		dialog.adapter = new ThumbnailAdapter(dialog
				.getActivity(), R.layout.delegate_gallery_image, images);

		// An early -1 update lets the dialog check run before any row is read.
		publishProgress(-1);

		for (int i = 0; i < count; i++) {
			if (isCancelled()) {
				imagecursor.close();
				return null;
			}

			imagecursor.moveToPosition(i); // move to row i

			int id = imagecursor.getInt(idColumn); // get the image ID

			String data = imagecursor.getString(dataColumn);
			images.add(new BookItem(id, data));

			publishProgress(i);
		}
		imagecursor.close(); // close the imagecursor

		return null;
	}

	protected void showGallery(Void result) {
		// The dialog may close while loading; the adapter is then built but never attached.
		if (dialog.getDialog() != null) {
			((GridView) dialog.getDialog().findViewById(
					R.id.gvDIGallery))
					.setAdapter(dialog.adapter);
		}
	}

	protected void updateProgress(Integer... values) {
		if (dialog.getDialog() == null) {
			// dialog hidden, cancel import
			this.cancel(true);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadImages(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		showGallery(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
}
