/*
 * Models one notebook in memory: an ordered list of Page objects plus display attributes. getPages
 * hands out the live list itself, so additions by callers change the session. The constructor
 * taking an id is for stored notebooks and sets the timestamp from millis; the other keeps the
 * time of construction.
 */
package com.cynovia.toshiro.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds a notebook's page list plus its title, category, color, pattern and timestamp;
 * sessionId stays -1 until set for unsaved sessions.
 */
public class PageSession {
	private long sessionId = -1;
	private ArrayList<Page> pages = new ArrayList<Page>();
	private int color, pattern;
	private int category;
	private String label;
	private String title;
	private Calendar calendar;

	public PageSession(long sessionId, String label, String title, int category, int color, int pattern, long millis) {
		this.label = label;
		this.title = title;
		this.category = category;
		this.color = color;
		this.pattern = pattern;
		this.sessionId = sessionId;
		this.calendar = new GregorianCalendar();
		// The calendar starts at the current time and is then set to the stored millis.
		calendar.setTimeInMillis(millis);
	}
	
	public PageSession(String label, String title, int category, int color, int pattern) {
		this.label = label;
		this.title = title;
		this.category = category;
		this.color = color;
		this.pattern = pattern;
		this.calendar = new GregorianCalendar();
	}
	
	public Page getPage(int index) {
		// Out-of-range indexes, such as -1 or getPageCount(), return null instead of throwing.
		if (index < 0 || index >= pages.size()) {
			return null;
		}
		return pages.get(index);
	}
	
	public ArrayList<Page> getPages() {
		return pages;
	}
	
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
	
	public void addPage(Page p) {
		pages.add(p);
	}
	
	public void addNewPage(String title, int width, int height) {
		addPage(new Page(title, width, height));
	}
	
	public int getPageCount() {
		return pages.size();
	}
	
	public String getTitle() {
		return title;
	}

	public int getCategory() {
		return category;
	}

	public int getColor() {
		return color;
	}
	public int getPattern() {
		return pattern;
	}
	
	public Calendar getCalendar() {
		return calendar;
	}
	
	public long getSessionId() {
		return sessionId;
	}
}
