/*
 * Adapter for category rows that wires each row to one shared editor, click and drag listener, all
 * created in the constructor. Each row's holder is stored as its tag. The name field and remove
 * button are tagged with the category id, which lets the shared listeners tell rows apart and pass
 * ids to the CategoryListener. A category's selected flag switches its row between the book count
 * and the remove button.
 */
package com.cynovia.toshiro.core.storage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.toshiro.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	
	private List<Category> categories;
	/**
	 * Package-private so the helper listeners can call back through it.
	 */
	CategoryListener listener;	
	private LayoutInflater inflater;
	private TextView.OnEditorActionListener editorListener;
	private View.OnClickListener clickListener;
	private View.OnDragListener dragListener;
	/**
	 * Read by CategoryDragListener to resolve colours.
	 */
	final Context context;	
	
	public CategoryAdapter(Context context, List<Category> categories, CategoryListener listener){		
		
		editorListener = new CategoryEditorListener(this);
		clickListener = new CategoryClickListener(this);
		dragListener = new CategoryDragListener(this);
		
		this.categories = categories;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.context = context;	
	}
	
	/**
	 * Changes only the flags, with no notifyDataSetChanged call, so visible rows keep their look
	 * until the next refresh.
	 */
	public void clearSelection(){
		
		for (Category cat : categories)
			cat.setSelected(false);
	}
	
	/**
	 * An index outside the list is ignored, with no refresh.
	 */
	public void setItemSelected(int index, boolean selected){
		
		if (index >= 0 && index < categories.size()){
			
			categories.get(index).setSelected(selected);
			notifyDataSetChanged();
		}		
	}
	
	/**
	 * Replaces the list reference and redraws.
	 */
	public void setCategories(List<Category> categories){
		
		this.categories = categories;
		notifyDataSetChanged();
	}
	
	/**
	 * Resets only the flags; no refresh is triggered.
	 */
	public void clearEditing(){
		
		for (Category cat : categories) cat.setEditing(false);
	}
		
	@Override
	public int getCount() {
		
		return categories.size();
	}

	@Override
	public Object getItem(int location) {
		
		return (location >= 0 && location < categories.size())?
				categories.get(location) : null;
	}

	@Override
	public long getItemId(int location) {
		
		return (location >= 0 && location < categories.size())?
				categories.get(location).getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CategoryViewHolder holder;
		
		if (convertView == null){
			
			convertView = inflater.inflate(R.layout.delegate_category, parent, false);
			
			holder = new CategoryViewHolder();
			
			holder.title = convertView.findViewById(R.id.tvCDTitle);
			holder.nameEdit = convertView.findViewById(R.id.etCDTitle);
			holder.count = convertView.findViewById(R.id.tvCDCount);
			holder.removeButton = convertView.findViewById(R.id.ibCDRemove);
			
			convertView.setTag(holder);
		}
		else		
			holder = (CategoryViewHolder)convertView.getTag();
		
		Category category = categories.get(position);
		// CategoryDragListener reads this id from the holder when a book is dropped on the row.
		holder.categoryId = category.getId();
		holder.title.setText(category.getName());
		holder.count.setText(String.valueOf(category.getBookCount()));
		// The boxed id tag is turned back into a number by the listeners through toString and
		// parseInt.
		holder.nameEdit.setTag(category.getId());
		holder.nameEdit.setOnEditorActionListener(editorListener);
		
		holder.removeButton.setTag(category.getId());
		holder.removeButton.setOnClickListener(clickListener);
		// Set on the whole row, whose tag is the holder the drag listener casts to.
		convertView.setOnDragListener(dragListener);		
		
		// A selected row shows its remove button in place of the count.
		if (category.isSelected()){				
			
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.count.setVisibility(View.GONE);
		}
		else{
			
			holder.removeButton.setVisibility(View.GONE);
			holder.count.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
}
