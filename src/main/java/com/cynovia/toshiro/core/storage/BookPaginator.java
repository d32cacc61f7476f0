/*
 * Splits a book list into fixed-size pages, each with its own BookAdapter over a subList view of
 * the input.
 */
package com.cynovia.toshiro.core.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BookPaginator {
	
	public static final List<BookAdapter> paginate(Context context, int pageSize, List<Book> books){
		
		// Ceiling division, so 10 books with pageSize 4 give 3 pages: [0,4), [4,8) and [8,10).
		int requiredPages = (int)Math.ceil(books.size() / (double)pageSize);
		List<BookAdapter> adapters = new ArrayList<BookAdapter>(requiredPages);
		
		// An empty list returns an empty adapter list.
		if (books.size() != 0){		
			
			for (int i = 0; i < requiredPages - 1; i++)
				adapters.add(new BookAdapter(context, books.subList(i * pageSize, i * pageSize + pageSize)));
					
			// The last page runs from (requiredPages−1)·pageSize to the end and may be short.
			adapters.add(new BookAdapter(context, books.subList((--requiredPages) * pageSize, books.size())));			
		}
		
		return adapters;		
	}
}
