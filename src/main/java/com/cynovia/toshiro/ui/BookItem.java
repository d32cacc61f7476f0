/*
 * Id and title of one book, fixed at construction and read by ThumbnailAdapter.
 */
package com.cynovia.toshiro.ui;

public class BookItem
{
	private int id;
	private String title;
	
	
	public BookItem(int id, String title)
	{
		this.id = id;
		this.title = title;
	}

	
	public int getId()
	{
		return id;
	}

	
	public String getTitle()
	{
		return title;
	}
}
