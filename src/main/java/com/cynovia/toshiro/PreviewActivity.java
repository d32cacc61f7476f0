/*
 * Thumbnails of the open book's pages, all of them or the bookmarked ones only. A tap goes to that
 * page of the book; selected pages can be bookmarked together; the book can be shared as a PDF.
 */
package com.cynovia.toshiro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cynovia.toshiro.core.ExportListener;
import com.cynovia.toshiro.core.NotebookTransformListener;
import com.cynovia.toshiro.core.storage.PageGridAdapter;

import java.io.File;

public class PreviewActivity extends BaseNotebookActivity implements AdapterView.OnItemClickListener,
		AbsListView.MultiChoiceModeListener, ExportListener {

	public static final int REQUEST_PAGE = 5;

	long bookId;
	PageGridAdapter pageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		bookId = getIntent().getLongExtra("book_id", notebookController.getBookId());
		GridView grid = findViewById(R.id.gvThumbnails);
		grid.setOnItemClickListener(this);
		grid.setMultiChoiceModeListener(this);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new PreviewFullscreenListener(this));

		new ThumbnailLoadTask(this).execute();
	}

	/**
	 * Position of the page in the book for a position in the grid.
	 */
	private int toPageNumber(int position) {
		return pageAdapter.getMode() == 0 ? position : pageAdapter.toItemIndex(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("page", toPageNumber(position)));
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.preview_activity_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_bookmarked_pages).setChecked(pageAdapter != null && pageAdapter.getMode() != 0);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_bookmarked_pages:
			if (pageAdapter != null) pageAdapter.setMode(pageAdapter.getMode() == 0 ? 1 : 0);
			invalidateOptionsMenu();
			return true;
		case R.id.action_share_pdf:
			notebookController.saveNotebook(NotebookTransformListener.SAVE_SHARE);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The PDF is written: hand it to whichever app the user picks.
	 */
	@Override
	public void onExportFinished(String filePath) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("application/pdf");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		startActivity(Intent.createChooser(share, getResources().getString(R.string.share_pdf)));
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		pageAdapter.setSelection(((GridView) findViewById(R.id.gvThumbnails)).getCheckedItemPositions().clone());
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.preview_selection, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	/**
	 * Bookmarks the selected pages (or takes their bookmarks off), then shows the pages again.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		SparseBooleanArray selection = ((GridView) findViewById(R.id.gvThumbnails)).getCheckedItemPositions();
		for (int i = 0; i < selection.size(); i++)
			if (selection.valueAt(i)) notebookController.toggleBookmark(toPageNumber(selection.keyAt(i)));
		mode.finish();
		new ThumbnailLoadTask(this).execute();
		invalidateOptionsMenu();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		pageAdapter.setSelection(new SparseBooleanArray());
	}
}
