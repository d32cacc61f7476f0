/*
 * Per-row state shared by the adapter and its thumbnail loading task.
 */
package com.cynovia.toshiro.ui;

import android.widget.ImageView;

class ViewHolder
{
	public ImageView thumbnail;
	public int position;
	public ThumbnailLoadTask loadTask;
}
