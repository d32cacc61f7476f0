/*
 * Decodes one book image in the background, downsamples and scales it to the thumbnail width, and
 * caches it in the adapter. It hands the image to the ImageView only if that view still shows the
 * row the task was started for.
 */
package com.cynovia.toshiro.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cynovia.toshiro.R;
import com.cynovia.toshiro.core.ImageUtils;

import java.lang.ref.WeakReference;

final class ThumbnailLoadTask extends AsyncTask
{
	public int itemId;
	private final WeakReference<ImageView> imageRef;
	private int width, height;
	private String path;
	private int position = -1;
	final ThumbnailAdapter owner;
	
	
	public ThumbnailLoadTask(ThumbnailAdapter owner, String path, ImageView imageView, int position)
	{
		this.itemId = 0;
		
		this.owner = owner;
		imageRef = new WeakReference<ImageView>(imageView);
		width = owner.context.getResources().getDimensionPixelSize(R.dimen.i_image_layout_width);
		height = owner.context.getResources().getDimensionPixelSize(R.dimen.i_image_layout_height);
		this.path = path;
		this.position = position;
	}

	
	protected Bitmap decodeThumbnail(Integer ... itemId)
	{
		Bitmap bmp = null;
		BitmapFactory.Options bmpopt = new BitmapFactory.Options();
		// The adapter has already set itemId to this same id before starting the task.
		this.itemId = itemId[0];
		bmpopt.inJustDecodeBounds = true;
		bmp = BitmapFactory.decodeFile(path, bmpopt);
		
		// If the bounds could not be read, the null from the bounds-only decode is returned.
		if(bmpopt.outWidth > 0 && bmpopt.outHeight > 0)
		{
			bmpopt.inSampleSize = ImageUtils.calculateSampleSize(bmpopt.outWidth, bmpopt.outHeight, width, height);
			
			bmpopt.inJustDecodeBounds = false;
			bmpopt.inDither = false;
			
			bmp = BitmapFactory.decodeFile(path, bmpopt);
			// A file whose size reads but whose pixels do not, such as a damaged one, gets no thumbnail.
			if(bmp == null)
				return null;
			
			int originalWidth = bmpopt.outWidth;
			// After the second decode, outWidth is the sampled width. A 1600-pixel image decoded
			// at sample size 4 is 400 wide, so a 200-pixel target gives a scale of 0.5, applied to
			// both axes to keep the aspect ratio.
			float scale = (float)width / originalWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			Bitmap scaledBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			
			if(bmp != scaledBmp)
				bmp.recycle();

			// An existing cache entry is kept, although this call still returns its own scaled
			// bitmap.
			if(owner.bitmapCache.get(this.itemId) == null)
				owner.bitmapCache.put(this.itemId, scaledBmp);
			
			bmp = scaledBmp;
		}
		
		return bmp;
	}
		
	
	protected void showBitmap(Bitmap bmp)
	{
		if(imageRef != null && !isCancelled())
		{
			final ImageView imageView = imageRef.get();
			if(imageView != null)
			{
				ViewHolder holder = (ViewHolder)imageView.getTag();
				
				// The view may have been recycled to another row, so the bitmap is shown only when
				// the positions match.
				if(holder.position == position)
				{
					imageView.setImageBitmap(bmp);
					imageView.setTag(null);
				}
			}
		}
	}

	
	@Override
	protected Object doInBackground(Object... itemId)
	{
		return decodeThumbnail((Integer[])itemId);
	}

	
	@Override
	protected void onPostExecute(Object bitmap)
	{
		showBitmap((Bitmap)bitmap);
	}
}
