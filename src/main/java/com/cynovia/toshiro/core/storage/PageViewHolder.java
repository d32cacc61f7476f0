/*
 * Caches the four child views of one grid cell so getView skips findViewById on reuse.
 */
package com.cynovia.toshiro.core.storage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class PageViewHolder {

    public ImageView thumbnail;

    public TextView pageNumber;

    public View bookmarkIcon;

    public View selector;
}
