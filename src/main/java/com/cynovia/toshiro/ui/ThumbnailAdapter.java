/*
 * Grid adapter that shows a thumbnail for each BookItem, decoding it off the main thread with
 * ThumbnailLoadTask. Results go into an LRU cache that is bounded by memory and keyed by item id.
 * getView recycles rows through a ViewHolder stored as the row's tag. The same holder goes on the
 * ImageView's tag, so a running task can be found and checked against the row it was started for.
 */
package com.cynovia.toshiro.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cynovia.toshiro.R;

import java.util.ArrayList;

public class ThumbnailAdapter extends ArrayAdapter
{
	private ArrayList<BookItem> items = new ArrayList<BookItem>();
	Context context;
	private int layoutResId;
	
	LruCache<Integer, Bitmap> bitmapCache;


	public ThumbnailAdapter(Context context, int resource, ArrayList<BookItem> data)
	{
		super(context, resource, data);
		this.context = context;
		layoutResId = resource;
		items = data;
		
		// The cache is sized in kilobytes: with a 64 MB heap, maxMemory/1024 is 65536, so the
		// cache holds up to 8192 KB, matching sizeOf, which also counts in KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;
		
		bitmapCache = new LruCache<Integer, Bitmap>(cacheSize)
		{
			@Override
	        protected int sizeOf(Integer key, Bitmap bitmap)
			{
	            return bitmapSize(key, bitmap);
	        }


			protected int bitmapSize(Integer key, Bitmap bitmap)
	        {
	            return bitmap.getByteCount() / 1024;
	        }			
		};
	}
	
	
	private ThumbnailLoadTask getBitmapTask(ImageView imageView)
	{
		if(imageView != null)
		{
			Object o = imageView.getTag();
			
			if(o instanceof ViewHolder)
				return ((ViewHolder)o).loadTask;
		}
		
		return null;
	}
	
	
	private void loadThumbnail(int position, ViewHolder holder)
	{
		BookItem item = items.get(position);
		int itemId = item.getId();
		Bitmap bmp = bitmapCache.get(itemId);
		
		if(bmp != null)
		{
			holder.thumbnail.setImageBitmap(bmp);
			return;
		}
	
		// A recycled view that is already loading this item needs no new task; a task loading
		// another item is cancelled.
		if(isTaskRunningFor(itemId, holder.thumbnail))
			return;

		ThumbnailLoadTask task = new ThumbnailLoadTask(this, item.getPath(), holder.thumbnail, position);
		// Set before the task starts, so a pending task is recognised by isTaskRunningFor.
		task.itemId = itemId;
		holder.loadTask = task;
		// Tagging the ImageView with the holder lets getBitmapTask and the finished task reach the
		// current row.
		holder.thumbnail.setTag(holder);
		task.execute(new Integer[]{itemId});
	}
	
	
	private boolean isTaskRunningFor(int itemId, ImageView imageView)
	{
		final ThumbnailLoadTask task = getBitmapTask(imageView);
		if(task != null)
		{
			if(task.itemId == itemId)
				return true;
			else
				task.cancel(true);
		}
		
		return false;
	}

	
	public BookItem getItemAt(int position)
	{
		return items.get(position);
	}
	
	
	@Override
	public int getCount()
	{
		return items.size();
	}


	@Override
	public Object getItem(int position)
	{
		return getItemAt(position);
	}


	@Override
	public long getItemId(int position)
	{
		return items.get(position).getId();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if(convertView == null)
		{
			convertView = ((Activity)context).getLayoutInflater().inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = convertView.findViewById(R.id.image);
			
			convertView.setTag(holder);
		}
		
		else
			holder = (ViewHolder)convertView.getTag();
		
		// The image is cleared first so a recycled row does not show the previous item's thumbnail
		// while loading.
		holder.thumbnail.setImageBitmap(null);
		holder.position = position;
		
		loadThumbnail(position, holder);
		
		return convertView;
	}
}
