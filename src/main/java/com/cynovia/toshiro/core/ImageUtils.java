/*
 * Static helpers for image sizing: a power-of-two decode sample size, unit conversion to whole
 * pixels, and a centered rect that fits one aspect ratio inside another.
 */
package com.cynovia.toshiro.core;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ImageUtils 
{


    /**
     * Doubles the factor while both halved sides, divided by it, still exceed the request.
     * 2000x1600 for 500x400: halves 1000 and 800 exceed at 1, but 800/2 is not above 400, so 2.
     * Gives 1 when the source already fits.
     */
    public static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) 
    {
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) 
            {
                    int halfHeight = height / 2;
                    int halfWidth = width / 2;

                    while ((halfHeight / inSampleSize) > reqHeight
                                    && (halfWidth / inSampleSize) > reqWidth) 
                    {
                            inSampleSize *= 2;
                    }
            }

            return inSampleSize;
    }
      
    public static  int dipToPixels(DisplayMetrics metrics, int dip)
    {
      // The cast truncates, so 1.5 pixels becomes 1.
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }
    
    public static int pxToPixels(DisplayMetrics metrics, int px)
    {
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, metrics);
    }
     
    /**
     * Fits the source aspect into the desired box and centers it. A 400x200 source in 100x100 has
     * ratio 2, giving height 50 and rect (0,25,100,75). A 200x400 source would need height 200, so
     * height is capped at 100, width becomes 50, giving (25,0,75,100).
     */
    public static Rect computeCropRect(int srcWidth, int srcHeight, int desiredWidth, int desiredHeight)
	{ 
		Rect r = new Rect();
		float srcRatio = srcWidth / (float) srcHeight;
		
		int scaledWidth = desiredWidth;
		int scaledHeight =  (int)Math.floor(scaledWidth / srcRatio);
		int x = 0;
		int y = (desiredHeight - scaledHeight) / 2;
         
		if (scaledHeight > desiredHeight)
        {
        	scaledHeight = desiredHeight;
            scaledWidth = (int)Math.floor(scaledHeight * srcRatio);
            x = (desiredWidth - scaledWidth) / 2;
            y = 0;
        }
         
     	r.left = x;
    	r.top = y;
        r.right = x + scaledWidth;
        r.bottom = y + scaledHeight;
        
        return r;
	 }
    
}
