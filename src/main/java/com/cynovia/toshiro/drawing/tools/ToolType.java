/*
 * Drawing tools; ToolSettings keeps a color only for pen, highlighter and text.
 */
package com.cynovia.toshiro.drawing.tools;

public enum ToolType
{
	PEN, HIGHLIGHTER, ERASER, SELECT, TEXT
}
