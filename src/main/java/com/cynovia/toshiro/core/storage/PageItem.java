/*
 * Holds one content page: its element id, title, bookmark flag and creation time, plus either the
 * raw data stream or, once decoded, a thumbnail bitmap.
 */
package com.cynovia.toshiro.core.storage;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PageItem {

    private String elementId;

    private String title;

    private long createdDate;

    private boolean bookmarked;

    /**
     * Set only by the five-argument constructor; null for items built from summaries and after
     * setThumbnail.
     */
    private ByteArrayInputStream stream = null;

    private Bitmap thumbnail = null;

    public PageItem(String elementId, String title, boolean bookmarked, long createdDate) {
        this.elementId = elementId;
        this.title = title;
        this.bookmarked = bookmarked;
        this.createdDate = createdDate;
    }

    public PageItem(String elementId, String title, boolean bookmarked, long createdDate, ByteArrayInputStream stream) {
        this(elementId, title, bookmarked, createdDate);
        this.stream = stream;
    }

    public String getElementId() {
        return elementId;
    }

    /**
     * Releases the stream once the thumbnail replaces it. The stream must be non-null here, or the
     * close call throws NullPointerException.
     */
    public void setThumbnail(Bitmap thumbnail) {
        try {
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        stream = null;
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public ByteArrayInputStream getStream() {
        return stream;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
