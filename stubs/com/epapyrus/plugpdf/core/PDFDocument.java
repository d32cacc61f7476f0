/*
 * Stand-in for the PlugPDF SDK's document (a commercial PDF renderer that is not served). A document
 * opens only after PlugPDF.init accepted a licence key, which this stand-in never does, so no
 * document is ever opened or drawn.
 */
package com.epapyrus.plugpdf.core;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class PDFDocument {

	public PDFDocument(String path, String password) {
		throw new IllegalStateException("PlugPDF is not initialised");
	}

	public int getPageCount() {
		throw new UnsupportedOperationException("no PDF renderer in this stand-in");
	}

	public PointF getPageSize(int pageIndex) {
		throw new UnsupportedOperationException("no PDF renderer in this stand-in");
	}

	public void drawPage(int pageIndex, Bitmap bitmap, int width, int height, int left, int top, int right, int bottom) {
		throw new UnsupportedOperationException("no PDF renderer in this stand-in");
	}
}
