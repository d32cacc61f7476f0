/*
 * Category data plus two UI flags, selected and editing, which every constructor starts at false.
 * CategoryAdapter shows the remove button instead of the book count while a category is selected.
 */
package com.cynovia.toshiro.core.storage;

public class Category {
	
	private boolean selected, editing;
	private int id, color, bookCount;
	private String name;
	private double ratio;
		
	public Category(int id, String name, int color, int bookCount,
			double ratio) {
		
		selected = false;
		editing = false;
		
		this.id = id;
		this.name = name;
		this.color = color;
		this.bookCount = bookCount;
		this.ratio = ratio;
	}

	/**
	 * Leaves id and the counts at 0 and name null.
	 */
	public Category(){
		
		selected = false;
		editing = false;
	}
	
	public int getId() { return id; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public String getName() { return name; }
	public void setEditing(boolean editing) { this.editing = editing; }
	public int getBookCount(){ return bookCount; }
	public double getRatio(){ return ratio; }
	public boolean isSelected(){ return selected; }
}
