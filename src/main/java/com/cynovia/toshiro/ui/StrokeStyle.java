/*
 * Shape of PathView's preview: a straight line or a cubic curve.
 */
package com.cynovia.toshiro.ui;

public enum StrokeStyle
{
	LINE, SPLINE
}
