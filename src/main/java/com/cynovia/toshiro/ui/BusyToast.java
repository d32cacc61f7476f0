/*
 * Shows an untimed, toast-style message in its own window. Every instance is kept in a static list
 * so cancelAll can remove them all at once. makeText inflates the layout, show adds it to the
 * window manager and registers the toast, and it stays on screen until cancelAll.
 */
package com.cynovia.toshiro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynovia.toshiro.R;

import java.util.ArrayList;

public class BusyToast 
{
	private static ArrayList<BusyToast> toasts = new ArrayList<BusyToast>();
	private View view;
	private final Context context;

	
	public BusyToast(Context context) 
	{
		this.context = context;
	}

	
	@SuppressLint("InflateParams")
	public static BusyToast makeText(Context context, CharSequence text)
	{
		BusyToast toast = new BusyToast(context);

		View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.indicator_busytoast, null);
		TextView tv = v.findViewById(R.id.tvIBTmessage);
		tv.setText(text);
		toast.view = v;
		
		return toast;
	}
	
	
	public static void cancelAll()
	{
		try
		{
			if(toasts.size() != 0)
			{
				// One window manager, taken from the first toast's context, removes every view; if
				// a removal throws, the stack trace is printed and the list is left uncleared.
				WindowManager wm = (WindowManager)toasts.get(0).context.getSystemService(Context.WINDOW_SERVICE);
				
				for(BusyToast toast : toasts)
					wm.removeView(toast.view);

				toasts.clear();
			}
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	

	public void show() 
	{
		if(context != null)
		{
			WindowManager.LayoutParams defaultParams = new WindowManager.LayoutParams();
			defaultParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			defaultParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			defaultParams.format = PixelFormat.TRANSLUCENT;
				

			defaultParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			defaultParams.setTitle("BusyToast");
			// The window takes neither focus nor touches, so input goes to the app beneath, and it
			// keeps the screen on while shown.
			defaultParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			defaultParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			defaultParams.windowAnimations = android.R.style.Animation_Toast;
			defaultParams.verticalMargin = 0.01f;
			
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			wm.addView(view, defaultParams);
			// Only a toast on screen is registered, so cancelAll removes no view that was never added.
			toasts.add(this);
		}
	}
}
