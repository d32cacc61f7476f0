/*
 * Builds small thumbnails for the pages of the activity's book on a background thread and feeds
 * them to a grid. The background pass creates the adapter, then publishes -1 so the UI thread
 * attaches it before any thumbnails exist. Later progress values and the final result only refresh
 * the adapter as thumbnails arrive.
 */
package com.cynovia.toshiro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.GridView;

import com.cynovia.toshiro.core.ImageUtils;
import com.cynovia.toshiro.core.storage.PageGridAdapter;
import com.cynovia.toshiro.core.storage.PageItem;

import java.util.List;

final class ThumbnailLoadTask extends AsyncTask<Void, Integer, Void>
{
	final PreviewActivity activity;
	
	ThumbnailLoadTask(PreviewActivity activity)
	{
		this.activity = activity;
	}
	
	
	/**
	 * Sizes every thumbnail from the first page alone: a bounds-only decode reads its dimensions,
	 * and the target is a quarter of each side. The list must hold at least one page.
	 */
	protected Void loadThumbnails(Void... unused) 
 	{
    	List<PageItem> items = activity.notebookController.getStore().getPages(activity.bookId);
    	//get basic params
		PageItem sample = items.get(0);
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(sample.getStream(), null, ops);
		int width = ops.outWidth / 4;
		int height = ops.outHeight / 4;
    	    	
    	activity.pageAdapter = new PageGridAdapter(activity, items, width, height);
		ops.inSampleSize = ImageUtils.calculateSampleSize(ops.outWidth, ops.outHeight, width, height);
		ops.inJustDecodeBounds = false;	

		ops.inDither = false;
		ops.inScaled = false;
		ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// The bounds-only decode consumed the first page's stream, so it is rewound before the
		// loop decodes that page again.
		sample.getStream().reset();
		
		Matrix mtx = new Matrix();
		
		// -1 tells the UI thread to attach the adapter
    	publishProgress(-1);
    	for(int i = 0; i < items.size(); i++)
    	{
        	PageItem current = items.get(i);
    		Bitmap decoded = BitmapFactory.decodeStream(current.getStream(), null, ops);
			    			    		
    		//scale
    		
    		float scale = width / (float)ops.outWidth;
    		mtx.postScale(scale, scale);
    		Bitmap croppedAndScaled = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), mtx, true);
    		// postScale accumulates, so the matrix is cleared before the next page.
    		mtx.reset();
    		
    		if (decoded != croppedAndScaled) 
    			decoded.recycle();
    		
    		current.setThumbnail(croppedAndScaled);	
    		
    		// Refreshes at indices 3, 6, 9 and so on; the final refresh in onThumbnailsLoaded
    		// shows any pages after the last multiple of 3.
    		if (i!=0 && i%3 == 0)
    			publishProgress(i);
    	}
    	
		return null;
 	}
	
	protected void onThumbnailsLoaded(Void result)
	{ activity.pageAdapter.notifyDataSetChanged(); }
	
	protected void onProgressReported(Integer... values)
	{
    	GridView grid = activity.findViewById(R.id.gvThumbnails);
    	if (values[0] == -1 )        	    	  
    	{
    		grid.setAdapter(activity.pageAdapter);
    	}  
		else activity.pageAdapter.notifyDataSetChanged();
	} 
	
	@Override
	protected Void doInBackground(Void... params) 
	{ return loadThumbnails(params); }

	@Override
    protected void onPostExecute(Void result)
    { onThumbnailsLoaded(result); }
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{ onProgressReported(values); }
	
}
