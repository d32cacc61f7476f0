package com.cynovia.toshiro.core;

import android.content.Intent;
import android.graphics.Matrix;

import com.cynovia.toshiro.DrawingActivity;
import com.cynovia.toshiro.HomeActivity;
import com.cynovia.toshiro.PreviewActivity;
import com.cynovia.toshiro.ui.BusyToast;

import java.io.File;

/**
 * Answers the session loader: a newly opened book, a restored view, and the end of a save. The
 * save reason tells what follows the save.
 */
public class NotebookTransformListener implements TransformListener {
	/** Save reasons besides save()'s 1, leaving the book: opening its preview, sharing it as a PDF. */
	public static final int SAVE_PREVIEW = 2, SAVE_SHARE = 3;

	final NotebookController controller;

	NotebookTransformListener(NotebookController controller) {
		this.controller = controller;
	}

	/**
	 * The first page of a book opened by openNotebook has loaded: the view starts on it at scale 1,
	 * and the drawing screen comes up unless it is already showing.
	 */
	@Override
	public void onReset() {
		controller.setScale(1);
		controller.setOffset(0, 0);
		controller.drawMatrix.reset();
		controller.drawMatrix.mapRect(controller.visibleRect, controller.pageBounds);
		controller.updatePageIndicator(0);
		controller.pageIndex = 0;
		controller.loadBackground(controller.book.getPattern());
		controller.drawCanvas.setBitmap(controller.book.getPage(0).getBitmap());

		if (!(controller.activity instanceof DrawingActivity)) {
			Intent intent = new Intent(controller, DrawingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			controller.startActivity(intent);
		}
	}

	/**
	 * Every page of a save has been written: the save is over. A share then exports the book.
	 */
	@Override
	public void onSaveFinished(int reason) {
		controller.saving = false;
		controller.bookLoaded = false;
		BusyToast.cancelAll();

		if (controller.activity instanceof HomeActivity) {
			HomeActivity home = (HomeActivity) controller.activity;
			home.refreshCategories();
			home.loadNotebooks(home.selectedCategoryId);
		} else if (reason == SAVE_PREVIEW && controller.activity != null) {
			Intent intent = new Intent(controller.activity, PreviewActivity.class);
			intent.putExtra("book_id", controller.getBookId());
			controller.activity.startActivityForResult(intent, PreviewActivity.REQUEST_PAGE);
		} else if (reason == SAVE_SHARE && controller.activity instanceof PreviewActivity) {
			new File(NotebookController.notebookDirectory).mkdirs();
			PdfExporter exporter = new PdfExporter(controller.activity);
			exporter.setListener((PreviewActivity) controller.activity);
			exporter.exportPdf(controller.store, controller.getBookId(),
					NotebookController.notebookDirectory + "/" + controller.getBookId() + ".pdf", controller.pageBounds);
		}
	}

	/**
	 * A session rebuilt by restoreState has loaded a visible page: the saved page, scale, offset and
	 * matrix come back, in the order restoreState hands them to createSession.
	 */
	@Override
	public void onTransform(float page, float scale, float offsetX, float offsetY, Matrix matrix) {
		controller.setScale(scale);
		controller.setOffset(offsetX, offsetY);
		controller.drawMatrix.set(matrix);
		controller.drawMatrix.mapRect(controller.visibleRect, controller.pageBounds);
		controller.updatePageIndicator(page);
		controller.pageIndex = page;
		controller.loadBackground(controller.book.getPattern());
		controller.drawCanvas.setBitmap(controller.book.getPage((int) page).getBitmap());
		controller.postInvalidate();
	}
}
