/*
 * Holds the single shared drawing state: the active tool, a color and thickness per tool, and one
 * Paint that drawing code reads through getPaint. setColor and setThickness file their argument
 * under whichever tool is current, so setTool must run first. setTool rewrites the Paint's blend
 * mode, alpha and antialiasing for the new tool and then notifies the one registered listener.
 */
package com.cynovia.toshiro.drawing.tools;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;

import com.cynovia.toshiro.core.NotebookController;

public class ToolSettings
{
	/**
	 * Sizes are converted from dp to pixels once, at class load, so the app context must already
	 * exist the first time ToolSettings is used; at density 2.0, 30 dp gives 60 px, and the int
	 * cast drops any fraction.
	 */
	private static final int highlighterThickWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, NotebookController.getAppContext().getResources().getDisplayMetrics());
	private static final int highlighterThinWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, NotebookController.getAppContext().getResources().getDisplayMetrics());
	
	private static final int penThinSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, NotebookController.getAppContext().getResources().getDisplayMetrics());
	private static final int penThinStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, NotebookController.getAppContext().getResources().getDisplayMetrics());
	private static final int penThickSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, NotebookController.getAppContext().getResources().getDisplayMetrics());
	private static final int penThickStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, NotebookController.getAppContext().getResources().getDisplayMetrics());
	
	private static final int eraserSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, NotebookController.getAppContext().getResources().getDisplayMetrics());
	private static final int eraserStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, NotebookController.getAppContext().getResources().getDisplayMetrics());
	
	private static final ToolSettings instance = new ToolSettings();
	
	private ToolChangeListener listener = null;
	
	private ToolType tool = ToolType.PEN;
	private Thickness penThickness, highlighterThickness;
	private float brushSize, strokeWidth;
	private int penColor, highlighterColor, textColor;
	
	/**
	 * SRC replaces the destination pixels with the paint's pixels instead of blending them, which
	 * lets the eraser write transparent pixels.
	 */
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC); 
	private Paint paint = new Paint();
	
	
	public static ToolSettings getInstance()
	{
		return instance;
	}
	
	
	public int getColorFor(ToolType tool)
	{
		if(tool == ToolType.HIGHLIGHTER)
			return highlighterColor;
		else if(tool == ToolType.PEN)
			return penColor;
		else if(tool == ToolType.TEXT)
			return textColor;
		else
			return 0;
	}
	

	private ToolSettings()
	{
		paint.setXfermode(xfermode);
		paint.setDither(false);
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(5);
		
		// A SOLID blur of radius 1 keeps the stroke solid and adds a one-pixel soft edge outside
		// it.
		paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.SOLID));
	}
	
	
	public void setTextSize(float size)
	{
		paint.setTextSize(size);
	}
	
	
	public void setColor(int color)
	{
		// setAlpha runs after setColor and overrides the alpha of the given color, so the
		// highlighter always draws at 100 of 255. For ERASER or SELECT the paint color changes but
		// no per-tool color is stored.
		paint.setColor(color);
		
		if(tool == ToolType.HIGHLIGHTER)
		{
			this.highlighterColor = color;
			paint.setAlpha(100);
		}
		else if(tool == ToolType.PEN)
		{
			this.penColor = color;
			paint.setAlpha(255);
		}
		else if(tool == ToolType.TEXT)
		{
			this.textColor = color;
			paint.setAlpha(255);
		}
	}

	
	/**
	 * Only PEN and HIGHLIGHTER remember the thickness. ERASER ignores it and takes the fixed
	 * eraser sizes, and SELECT or TEXT keep the previous sizes while the paint width is reset from
	 * strokeWidth.
	 */
	public void setThickness(Thickness thickness)
	{
		if(tool == ToolType.PEN)
		{
			this.penThickness = thickness;
			if(this.penThickness == Thickness.THICK)
			{
				brushSize = penThickSize;
				strokeWidth = penThickStroke;
			}
			else
			{
				brushSize = penThinSize;
				strokeWidth = penThinStroke;
			}
		}
		else if(tool == ToolType.HIGHLIGHTER)
		{
			// The highlighter changes only strokeWidth, so brushSize keeps the last pen or eraser
			// value.
			this.highlighterThickness = thickness;
			if(this.highlighterThickness == Thickness.THICK)
				strokeWidth = highlighterThickWidth;
			else
				strokeWidth = highlighterThinWidth;
		}
		else if(tool == ToolType.ERASER)
		{
			brushSize = eraserSize;
			strokeWidth = eraserStroke;
		}
		
		paint.setStrokeWidth(strokeWidth);
	}
	
	
	public void setListener(ToolChangeListener listener)
	{
		this.listener = listener;
	}
	
	
	public Paint getPaint()
	{
		return paint;
	}
	
	
	/**
	 * Any tool other than PEN reports the highlighter thickness, which may still be null.
	 */
	public Thickness getThicknessFor(ToolType tool)
	{
		if(tool == ToolType.PEN)
			return this.penThickness;
		else
			return this.highlighterThickness;
	}
	
	
	public int getCurrentColor()
	{
		if(tool == ToolType.HIGHLIGHTER)
			return highlighterColor;
		else if(tool == ToolType.PEN)
			return penColor;
		else if(tool == ToolType.TEXT)
			return textColor;
		else
			return 0;
	}
	
	
	/**
	 * Except for ERASER, brushSize and strokeWidth keep the previous tool's values until
	 * setThickness is called.
	 */
	public void setTool(ToolType tool)
	{
		paint.setDither(false);
		paint.setAntiAlias(false);
		
		if(tool == ToolType.ERASER)
		{
			paint.setXfermode(xfermode);
			// A transparent color under SRC mode clears the pixels beneath the stroke.
			paint.setColor(Color.TRANSPARENT);
			brushSize = eraserSize;
			strokeWidth = eraserStroke;
		}
		else if(tool == ToolType.PEN)
		{
			paint.setXfermode(xfermode);
			// Only alpha is forced here, so the paint keeps the RGB left by the previous tool
			// until setColor runs; after the eraser that is opaque black.
			paint.setAlpha(255);
		}
		else if(tool == ToolType.HIGHLIGHTER)
		{
			// A null xfermode restores normal blending, so the translucent highlighter mixes with
			// what lies beneath.
			paint.setXfermode(null);
			paint.setAlpha(100);
			// This sets only the paint width, not strokeWidth, so getPaintStrokeWidth and
			// getStrokeWidth can differ.
			paint.setStrokeWidth(highlighterThinWidth);
			paint.setDither(true);
			paint.setAntiAlias(true);
		}
		else if(tool == ToolType.TEXT)
		{
			paint.setXfermode(null);
			paint.setAlpha(255);
			paint.setColor(textColor);
		}
		
		// The tool is stored before notifying, so a listener that calls getTool sees the new
		// value.
		this.tool = tool;
		if(listener != null)
			listener.onToolChanged(tool);
	}

	
	public float getPaintStrokeWidth()
	{
		return paint.getStrokeWidth();
	}
	
	
	public float getBrushSize()
	{
		return brushSize;
	}

	
	public float getStrokeWidth()
	{
		return strokeWidth;
	}
	
	
	public Thickness getCurrentThickness()
	{
		if(tool == ToolType.PEN)
			return this.penThickness;
		else
			return this.highlighterThickness;
	}
	
	
	public ToolType getTool()
	{
		return tool;
	}
	
	
	public float getTextSize()
	{
		return paint.getTextSize();
	}
}
