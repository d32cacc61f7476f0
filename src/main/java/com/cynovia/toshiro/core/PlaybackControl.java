/*
 * Interface for a playback control that can be highlighted, shown, hidden or refreshed.
 */
package com.cynovia.toshiro.core;

public interface PlaybackControl 
{
	public void setHighlighted(boolean value);
	public void setVisible(boolean value);
	public void refresh();
}
