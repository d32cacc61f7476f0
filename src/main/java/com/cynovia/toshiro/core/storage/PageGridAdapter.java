/*
 * Feeds a grid of page thumbnails from a list of PageItem objects. In mode 0 every page is shown;
 * in any other mode only bookmarked pages are shown, and each grid position is mapped to its page
 * by walking the list. Selection is kept per grid position, so it is cleared whenever the mode
 * changes. Items without a thumbnail show a blank placeholder bitmap.
 */
package com.cynovia.toshiro.core.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynovia.toshiro.R;

import java.util.List;

public class PageGridAdapter extends BaseAdapter {

    private List<PageItem> items;

    private LayoutInflater inflater;

    /**
     * One shared ALPHA_8 bitmap of the thumbnail size, shown for every page until its thumbnail is
     * set.
     */
    private final Bitmap placeholder;

    /**
     * Keyed by grid position, not page index, so in bookmark mode a key refers to the nth
     * bookmarked page.
     */
    private SparseBooleanArray selection = new SparseBooleanArray();

    private int mode = 0;

    public PageGridAdapter(Context context, List<PageItem> pages, int thumbWidth, int thumbHeight) {
        items = pages;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeholder = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ALPHA_8);
    }

    private int countBookmarked() {
        int count = 0;
        for (PageItem p:items) {
            if (p.isBookmarked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the index-th bookmarked page, counting from 0, or null when there are fewer
     * bookmarks.
     */
    private PageItem getFilteredItem(int index) {
        PageItem item = null;
        int bookmarkIndex = 0;
        for (PageItem p:items) {
            if (p.isBookmarked()) {
                if (bookmarkIndex++ == index) {
                    item = p;
                    break;
                }
            }
        }
        return item;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            // Cleared because the same positions point to other pages in the new mode.
            selection.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the given array itself, so later changes by the caller show on the next redraw.
     */
    public void setSelection(SparseBooleanArray selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }

    /**
     * Maps a position in bookmark mode to the page's index in the full list, or -1 when there is
     * no such bookmark. For bookmark flags false, true, false, true, filterIndex 1 gives 3.
     */
    public int toItemIndex(int filterIndex) {
        int itemIndex = 0;
        int bookmarkIndex = 0;

        for (PageItem page : items) {
           if (page.isBookmarked()) {
               if (bookmarkIndex++ == filterIndex) {
                   return itemIndex;
               }
           }
           itemIndex++;
        }

        return -1;
    }

    @Override
    public int getCount() {
        return mode == 0 ? items.size() : countBookmarked();
    }

    @Override
    public Object getItem(int pos) {
        if (pos < 0 || pos >= items.size()) {
            return null;
        } else {
            return mode == 0 ? items.get(pos) : getFilteredItem(pos);
        }
    }

    @Override
    public long getItemId(int i) {
        return -1;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        PageViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.delegate_thumbnail, parent, false);
            holder = new PageViewHolder();
            holder.bookmarkIcon = convertView.findViewById(R.id.ivTDbookmark);
            holder.selector = convertView.findViewById(R.id.ivTDselector);
            holder.thumbnail = convertView.findViewById(R.id.ivTDthumbnail);
            holder.pageNumber = convertView.findViewById(R.id.tvTDpage);
            convertView.setTag(holder);
        } else {
            holder = (PageViewHolder) convertView.getTag();
        }

        PageItem item = mode == 0? items.get(pos) : getFilteredItem(pos);
        // Numbers are grid positions plus one, so in bookmark mode they count bookmarks, not pages
        // of the book.
        holder.pageNumber.setText(String.valueOf(pos + 1));
        if (item.getThumbnail() != null) {
            holder.thumbnail.setImageBitmap(item.getThumbnail());
        } else {
            holder.thumbnail.setImageBitmap(placeholder);
        }

        holder.bookmarkIcon.setVisibility(item.isBookmarked() ? View.VISIBLE : View.INVISIBLE);
        holder.selector.setVisibility(selection.get(pos) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
