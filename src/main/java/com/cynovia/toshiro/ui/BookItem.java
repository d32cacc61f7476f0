/*
 * Id and file path of one gallery image, fixed at construction and read by ThumbnailAdapter.
 */
package com.cynovia.toshiro.ui;

public class BookItem
{
	private int id;
	private String path;
	
	
	public BookItem(int id, String path)
	{
		this.id = id;
		this.path = path;
	}

	
	public int getId()
	{
		return id;
	}

	
	public String getPath()
	{
		return path;
	}
}
