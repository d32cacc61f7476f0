package com.cynovia.toshiro.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds a notebook's page list plus its dimensions, rotation and timestamp; sessionId stays -1
 * until set for unsaved sessions.
 */
public class PageSession {
	private long sessionId = -1;
	private ArrayList<Page> pages = new ArrayList<Page>();
	private int height, rotation;
	private int width;
	private String title;
	private String subtitle;
	private Calendar calendar;

	public PageSession(long sessionId, String title, String subtitle, int width, int height, int rotation, long millis) {
		this.title = title;
		this.subtitle = subtitle;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.sessionId = sessionId;
		this.calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
	}
	
	public PageSession(String title, String subtitle, int width, int height, int rotation) {
		this.title = title;
		this.subtitle = subtitle;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		// Without a millis value the calendar keeps the current time at construction.
		this.calendar = new GregorianCalendar();
	}
	
	/**
	 * Out-of-range indices return null instead of throwing, so callers must null-check.
	 */
	public Page getPage(int index) {
		if (index < 0 || index >= pages.size()) {
			return null;
		}
		return pages.get(index);
	}
	
	/**
	 * Returns the live list; callers that modify it change this session's pages.
	 */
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
	
	public String getSubtitle() {
		return subtitle;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	public int getRotation() {
		return rotation;
	}
	
	public Calendar getCalendar() {
		return calendar;
	}
	
	public long getSessionId() {
		return sessionId;
	}
}
