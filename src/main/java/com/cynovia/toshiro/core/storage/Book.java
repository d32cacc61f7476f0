package com.cynovia.toshiro.core.storage;

/**
 * Plain data holder for one notebook; the times are epoch milliseconds.
 */
public class Book{
    private long id, createdTime, modifiedTime;
    private int sortOrder, coverIndex, pageCount, noteCount;
    private String title;
    
    /**
     * The int id widens to the long field; parsedDate becomes the created time and parsedDate2 the
     * modified time.
     */
    public Book(int id, String title, int sortOrder, int coverIndex, int noteCount, int pageCount, long parsedDate, long parsedDate2) {
		
		this.id = id;
		this.title = title;
		this.sortOrder = sortOrder;
		this.coverIndex = coverIndex;
		this.noteCount = noteCount;
		this.pageCount = pageCount;
		this.createdTime = parsedDate;
		this.modifiedTime = parsedDate2;
	}
    
    public long getId() { return id; }
    public void setCoverIndex(int coverIndex) { this.coverIndex = coverIndex; }
    public void setTitle(String title) { this.title = title; }
    public int getSortOrder() {
		return sortOrder;
	}
    
    public void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}
	public int getCoverIndex() { return coverIndex; }
    public String getTitle() { return title; }
    public int getNoteCount() { return noteCount; }
    public int getPageCount() { return pageCount; }
    public long getCreatedTime() { return createdTime; }
}
