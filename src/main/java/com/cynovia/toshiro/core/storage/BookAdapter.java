/*
 * List adapter that turns each Book into a delegate_book row. A row shows the book's cover colour,
 * title, pluralised page count and creation date, at a fixed height. Rows are recycled through a
 * BookViewHolder stored as the view tag, so findViewById runs once per inflated view.
 */
package com.cynovia.toshiro.core.storage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cynovia.toshiro.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BookAdapter extends BaseAdapter{
	
	/**
	 * Indexed by Book.getCoverIndex(). An index outside 0–7 throws in getView.
	 */
	private static int[] coverResources = new int[]{R.drawable.home_cnt_notebook_dark_blue,
			R.drawable.home_cnt_notebook_blue,
			R.drawable.home_cnt_notebook_sky_blue,
			R.drawable.home_cnt_notebook_green,
			R.drawable.home_cnt_notebook_orange,
			R.drawable.home_cnt_notebook_yellow,
			R.drawable.home_cnt_notebook_pink,
			R.drawable.home_cnt_notebook_violet};
	
	private Context context;
	/**
	 * The list is held by reference; BookPaginator hands in subList views of one larger list.
	 */
	private List<Book> books;
	private LayoutInflater inflater;
	
	public BookAdapter(Context context, List<Book> books){
		
		this.books = books;
		this.context = context;			
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override public int getCount() { return books.size(); }

	@Override
	public Object getItem(int location) {
		
		// Out-of-range positions return null instead of throwing.
		return (location >= 0 && location < books.size())?
			books.get(location) : null;
	}

	@Override
	public long getItemId(int location) {
		
		// Out-of-range positions return -1, which is never a row id from a valid position unless a
		// book id is -1.
		return (location >= 0 && location < books.size())?
			books.get(location).getId() : -1;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		
		BookViewHolder holder;
		
		// A new view gets a holder attached as its tag; a recycled view reuses the holder it
		// already carries.
		if (convertView == null){
			
			convertView = inflater.inflate(R.layout.delegate_book, parent, false);
			
			holder = new BookViewHolder();
			
			holder.cover = convertView.findViewById(R.id.vBookDelegateCover);
			holder.title = convertView.findViewById(R.id.tvBookDelegateTitle);
			holder.date = convertView.findViewById(R.id.tvBookDelegateDate);
			holder.pages = convertView.findViewById(R.id.tvBookDelegatePages);
			
			convertView.setTag(holder);
		}
		else
			holder = (BookViewHolder)convertView.getTag();
		
		Book book = books.get(location);
		
		holder.cover.setBackgroundResource(coverResources[book.getCoverIndex()]);
		holder.title.setText(book.getTitle());
		// The count chooses the plural form and is also the format argument, so the string shows
		// the number.
		holder.pages.setText(
				context.getResources().getQuantityString(R.plurals.number_of_pages, book.getPageCount(), book.getPageCount()));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(book.getCreatedTime());
		// %1$te is the day of the month without padding and %1$tb the locale's short month name.
		// The plain %tY takes the first ordinary argument, which is the same Calendar, and prints
		// the four-digit year.
		holder.date.setText(String.format(Locale.getDefault(), "%1$te %1$tb, %tY", c));
		// Set on every bind so each cell is h_book_layout_size pixels tall, whatever height the
		// inflated layout has.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				context.getResources().getDimensionPixelSize(R.dimen.h_book_layout_size)));
		
		return convertView;
	}
}
