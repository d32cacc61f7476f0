/*
 * Runs one PDF export off the main thread: it reads a notebook's stored pages, adds each page's
 * image to a document already bound to a writer, and reports progress to the owning exporter's
 * dialog. execute takes the repository, the note id and the document in that order, and they are
 * cast by position. Progress travels as {total, done} pairs; at the end the dialog is dismissed
 * and the listener gets the output path unless a page failed.
 */
package com.cynovia.toshiro.core;

import android.os.AsyncTask;

import com.cynovia.toshiro.core.storage.BookRepository;
import com.cynovia.toshiro.core.storage.PageItem;

import java.io.IOException;
import java.util.List;

final class ExportTask extends AsyncTask {
	final PdfExporter owner;
	/** Set when a page could not be added; the export is then not reported as finished. */
	boolean pageFailed = false;
	
	ExportTask(final PdfExporter owner) {
		this.owner = owner;
	}
	
	protected void updateProgress(Integer... progress) {
		owner.progressDialog.setMax(progress[0]);
		owner.progressDialog.setProgress(progress[1]);
		owner.progressDialog.show();

	}
	
	protected Void writePages(Object... params) {
		BookRepository store = (BookRepository) params[0];
		Long noteId = (Long) params[1];
		com.lowagie.text.Document document = (com.lowagie.text.Document) params[2];
		List<PageItem> pages = store.getPages(noteId);
		// Sending 0 first shows the dialog with its maximum set before any page is written.
		publishProgress(new Integer[]{pages.size(), 0});
		document.open();
		
		for (int i = 0, l = pages.size(); i < l; i++) {
			PageItem curPage = pages.get(i);
			byte[] buffer = null;
			try {
				buffer = new byte[curPage.getStream().available()];
				curPage.getStream().read(buffer);
				document.add(com.lowagie.text.Image.getInstance(buffer));
			} catch (IOException | com.lowagie.text.DocumentException | com.lowagie.text.ExceptionConverter e) {
				e.printStackTrace();
				pageFailed = true;
			}
			publishProgress(new Integer[]{pages.size(), i + 1});
		}
		
		// The document is closed even after failed pages, so the file keeps the pages that were
		// added.
		document.close();
		
		return null;
	}
	
	protected void finishExport(Void result) {
		owner.progressDialog.dismiss();
		if (owner.listener != null && !pageFailed) {
			owner.listener.onExportFinished(owner.outputPath);
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return writePages(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		finishExport((Void) result);
	}
	
	@Override
	protected void onProgressUpdate(Object... progress) {
		updateProgress((Integer[]) progress);
	}
}
