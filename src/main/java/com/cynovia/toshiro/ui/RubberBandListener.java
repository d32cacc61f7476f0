/*
 * Told when the rubber band's popup menu should close, or open at the band's lower right corner.
 */
package com.cynovia.toshiro.ui;

public interface RubberBandListener
{
	public void onHide();
	public void onShow(float posX, float posY);
}
