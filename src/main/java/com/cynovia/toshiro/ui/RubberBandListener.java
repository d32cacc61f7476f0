/*
 * Told when the rubber band's popup menu should close, or open with its lower right corner at
 * (posX, posY): the band's upper right corner, so the menu sits above the band.
 */
package com.cynovia.toshiro.ui;

public interface RubberBandListener
{
	public void onHide();
	public void onShow(float posX, float posY);
}
