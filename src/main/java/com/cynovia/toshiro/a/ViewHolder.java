/*
 * Caches a product row's three text views for reuse.
 */
package com.cynovia.toshiro.a;

import android.widget.TextView;

class ViewHolder 
{
	public TextView titleView;
	public TextView descriptionView;
	public TextView priceView;
}
