/*
 * Holds one drawing layer: its bitmap, the strokes on it, a name, creation time, id, and lock and
 * in-memory flags. The first constructor makes a new layer with a fresh ARGB_8888 bitmap, a random
 * UUID and the current time; the second restores saved metadata with no bitmap and inMemory false,
 * leaving the bitmap to be set later. After construction only setInMemory and recycle change
 * inMemory, never setBitmap.
 */
package com.cynovia.toshiro.core;

import android.graphics.Bitmap;

import com.cynovia.toshiro.drawing.Stroke;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

/*
 A layer object, containing the graphical bitmap and metadata
 * Dumb model
 */
public class Page {
	private ArrayList<Stroke> items = new ArrayList<>();
	private Bitmap bitmap;
	private String name;
	private Calendar created;
	private String id;
	private boolean locked;
	private boolean inMemory;

	public Page(String name, int width, int height) {
		// ARGB_8888 takes 4 bytes per pixel, so a 1000x1000 page holds 4,000,000 bytes.
		setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		this.name = name;
		created = new GregorianCalendar();
		id = UUID.randomUUID().toString(); // new id
		inMemory = true;
	}

	public Page(String name, long timeInMillis, String id) {
		bitmap = null;
		this.name = name;
		created = new GregorianCalendar();
		created.setTimeInMillis(timeInMillis);
		this.id = id;
		inMemory = false;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void addItem(Stroke item) {
		items.add(item);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getName() {
		return name;
	}

	public void setInMemory(boolean inMemory) {
		this.inMemory = inMemory;
	}

    public boolean removeItem(Stroke item) {
        return items.remove(item);
    }

	public boolean isLocked() {
		return locked;
	}

	public boolean isInMemory() {
		return inMemory;
	}

	public Calendar getCreated() {
		return created;
	}

	/**
	 * Returns the live list, so callers such as ClearPageAction that clear or add to it change the
	 * page directly.
	 */
	public ArrayList<Stroke> getItems() {
		return items;
	}

	public String getId() {
		return id;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		inMemory = false;
	}
}
