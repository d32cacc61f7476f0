/*
 * Opens a PDF through PlugPDF and draws single pages into bitmaps. renderPage passes the page's
 * size, truncated to int, and the requested width and height to ImageUtils.computeCropRect. It
 * stores the result in the caller's rect, then draws the page into a new ARGB_8888 bitmap of
 * exactly that size.
 */
package com.cynovia.toshiro.core;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.PlugPDF;

/**
 * Wraps a PlugPDF document; if init or open fails, the constructor throws.
 */
public class PdfRenderer {
	private PDFDocument document = null;
	public PdfRenderer(NotebookController controller, String path, String pass) {
		try {
			PlugPDF.init(controller, "YOUR_PLUGPDF_LICENSE_KEY");
			document = new PDFDocument(path, pass);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("cannot open " + path, e);
		}
	}
	
	public int getPageCount() {
		return document.getPageCount();
	}
	
	public Bitmap renderPage(int pageNumber, int width, int height, Rect rect) {
		Bitmap loaded = null;
		try {
			rect.set(ImageUtils.computeCropRect(
				(int) document.getPageSize(pageNumber).x, 
				(int) document.getPageSize(pageNumber).y, 
				width, 
				height));
		
			loaded = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			document.drawPage(pageNumber, loaded, rect.width(), rect.height(), 0, 0, rect.width(), rect.height());
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// Null when anything above throws; rect may already hold the new size in that case.
		return loaded;
	}
}
