/*
 * Plain record of one notebook: id, title, category, cover and pattern choice, page count, and
 * creation and modification times. Only the title, cover index and pattern index can change after
 * construction.
 */
package com.cynovia.toshiro.core.storage;

public class Book{
    /**
     * Times are epoch milliseconds; BookAdapter passes createdTime to Calendar.setTimeInMillis.
     */
    private long id, createdTime, modifiedTime;
    /**
     * coverIndex selects from BookAdapter's eight cover drawables, so it must lie between 0 and 7.
     */
    private int categoryId, coverIndex, pageCount, patternIndex;
    private String title;
    
    /**
     * The int id widens to the long field.
     */
    public Book(int id, String title, int categoryId, int coverIndex, int patternIndex, int pageCount, long createdTime, long modifiedTime) {
		
		this.id = id;
		this.title = title;
		this.categoryId = categoryId;
		this.coverIndex = coverIndex;
		this.patternIndex = patternIndex;
		this.pageCount = pageCount;
		this.createdTime = createdTime;
		this.modifiedTime = modifiedTime;
	}
    
    public long getId() { return id; }
    public void setCoverIndex(int coverIndex) { this.coverIndex = coverIndex; }
    public void setTitle(String title) { this.title = title; }
    public int getCategoryId() {
		return categoryId;
	}
    
    public void setPatternIndex(int patternIndex) {
		this.patternIndex = patternIndex;
	}
	public int getCoverIndex() { return coverIndex; }
    public String getTitle() { return title; }
    public int getPatternIndex() { return patternIndex; }
    public int getPageCount() { return pageCount; }
    public long getCreatedTime() { return createdTime; }
}
