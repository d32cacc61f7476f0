/*
 * Previews a stroke by drawing one Path with its own round-capped, antialiased Paint. Callers set
 * the color, the width, and whether the path is a straight line or an S-shaped cubic curve. The
 * path is first built in onSizeChanged, so onDraw and setStrokeStyle depend on the view having
 * been laid out.
 */
package com.cynovia.toshiro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class PathView extends View 
{
	private Path path;
	
	private Paint paint = new Paint()
	{{
		setStyle(Paint.Style.STROKE); 
		setStrokeCap(Paint.Cap.ROUND); 
		setStrokeWidth(3);
		setAntiAlias(true);
	}};
		
    public PathView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
	}

    public int getColor()
    {
    	return paint.getColor();
    }
    
    
    public float getThickness()
    {
    	return paint.getStrokeWidth();
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
    	canvas.drawPath(path, paint);
    }
    
    
    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
    	// Points are inset by a tenth of the height. For a 300 by 60 view they are (6,54),
    	// (100,6), (200,54) and (294,6), and the control points are pushed a full height further
    	// out, to (100,-54) and (200,114), to deepen the curve.
    	Point points[] = {new Point(newHeight/10, newHeight - newHeight/10),
    			new Point(newWidth/3, newHeight/10),
    			new Point(newWidth/3*2, newHeight - newHeight/10),
    			new Point(newWidth/3*3 - newHeight/10, newHeight/10)};
    	
    	path = new Path();
    	
    	path.moveTo(points[0].x, points[0].y);
    	path.cubicTo(points[1].x, points[1].y - newHeight, points[2].x, points[2].y + newHeight, points[3].x, points[3].y);
    }
    
    
    public void setColor(int color)
    {
    	paint.setColor(color);
    	invalidate();
    }
    
    
    public void setStrokeStyle(StrokeStyle style)
    {
    	// The path is rebuilt from the current size on every call, and the SPLINE branch repeats
    	// the geometry of onSizeChanged.
    	path.reset();
    	
    	if(style == StrokeStyle.LINE)
    	{
    		path.moveTo(getHeight()/10, getHeight()/2);
    		path.lineTo(getWidth() - getHeight()/10, getHeight()/2);
    	}
    	else
    	{
    		Point points[] = {new Point(getHeight()/10, getHeight() - getHeight()/10),
    				new Point(getWidth()/3, getHeight()/10),
    				new Point(getWidth()/3*2, getHeight() - getHeight()/10),
    				new Point(getWidth()/3*3 - getHeight()/10, getHeight()/10)};
    		
    		path.moveTo(points[0].x, points[0].y);
	    	path.cubicTo(points[1].x, points[1].y - getHeight(), points[2].x, points[2].y + getHeight(), points[3].x, points[3].y);
    	}

    	invalidate();
    }
    
    
    public void setThickness(float thickness)
    {
    	paint.setStrokeWidth(thickness);
    	invalidate();
    }
}
