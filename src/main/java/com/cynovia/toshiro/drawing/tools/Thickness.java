/*
 * Two thickness levels that ToolSettings maps to pen and highlighter sizes.
 */
package com.cynovia.toshiro.drawing.tools;

public enum Thickness
{
	THIN, THICK
}
