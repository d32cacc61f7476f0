/*
 * Starts a PDF export of one notebook. exportPdf sizes a margin-free document to pageSize and
 * binds a PdfWriter that writes to filePath. It then hands the repository, note id and document to
 * an ExportTask, which reads outputPath, listener and progressDialog back from this object. The
 * progress dialog is created once here and cannot be cancelled by the user.
 */
package com.cynovia.toshiro.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.RectF;

import com.cynovia.toshiro.R;
import com.cynovia.toshiro.core.storage.BookRepository;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PdfExporter {
	String outputPath;
	ExportListener listener = null;
	final ProgressDialog progressDialog;
	
	public PdfExporter(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getResources().getString(R.string.share_pdf));
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    progressDialog.setProgress(0);
	    progressDialog.setCancelable(false);
	    progressDialog.setCanceledOnTouchOutside(false);
	}

	
	public void exportPdf(BookRepository store, long noteId, String filePath, RectF pageSize) {
		this.outputPath = filePath;

		Rectangle iSize = new Rectangle(pageSize.width(), pageSize.height());
		com.lowagie.text.Document document = new com.lowagie.text.Document(iSize);
		document.setMargins(0, 0, 0, 0);


		
		try {
			// If the file cannot be opened, a stack trace is printed and no export task runs.
			PdfWriter.getInstance(document, new FileOutputStream(outputPath));
		} catch (FileNotFoundException | com.lowagie.text.DocumentException e) {
			e.printStackTrace();
			return;
		}
		
		// The task runs asynchronously, so exportPdf returns before any page is written, and the
		// listener is read only when the task finishes.
		ExportTask task = new ExportTask(this);
		task.execute(store, noteId, document);
		
	}
	
	public void setListener(ExportListener listener) {
		this.listener = listener;
	}

}
