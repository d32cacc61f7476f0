/*
 * Adapter that shows products as rows with a title, description and price. It keeps the caller's
 * list reference, not a copy.
 */
package com.cynovia.toshiro.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.toshiro.R;

import java.util.List;

public class ProductAdapter extends BaseAdapter 
{
	private LayoutInflater inflater;
	private List<Product> products;
	
	public ProductAdapter(Context context, List<Product> products)
	{
		inflater = (LayoutInflater)context.getSystemService
	    	      (Context.LAYOUT_INFLATER_SERVICE);
		
		this.products = products;
	}

	@Override
	public int getCount() { return products.size();}

	@Override
	public Object getItem(int position) 
	{
		// Out-of-range positions give null here and -1 from getItemId instead of throwing.
		if (position < 0 || position >= products.size()) 
			return null;
		return products.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		if (position < 0 || position >= products.size()) return -1;
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A new row is inflated only when none is recycled; its three text views are cached in the
		// tag so reused rows skip the lookups. Passing false lets the parent supply layout params
		// without attaching the row.
		View v =convertView;
		ViewHolder viewHolder;
		if (v == null)
		{
			v = inflater.inflate(R.layout.delegate_product, parent, false);
			viewHolder = new ViewHolder();
			
			viewHolder.titleView =(TextView) v.findViewById(R.id.tvDPTitle);
			viewHolder.descriptionView = (TextView)v.findViewById(R.id.tvDPDescription);
			viewHolder.priceView = (TextView) v.findViewById(R.id.tvDPPrice);

			v.setTag(viewHolder);
		}
		else 
			viewHolder = (ViewHolder)v.getTag();
		
		// Unlike getItem, no range check here, so the position must be valid.
		Product p = products.get(position);
		
		viewHolder.titleView.setText(p.getTitle());
		viewHolder.descriptionView.setText(p.getDescription());
		viewHolder.priceView.setText(p.getPrice());
		
		return v;
	}
}
