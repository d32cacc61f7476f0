package com.cynovia.toshiro;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

//keeps toggle buttons inside a radio group in sync with the checked id
final class ToggleGroupListener implements RadioGroup.OnCheckedChangeListener
{

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		for (int i=0; i< group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			// Non-toggle children are skipped so other views in the group are left untouched.
			if (!(child instanceof ToggleButton)) continue;
			((ToggleButton)child).setChecked(child.getId() == checkedId);
		}
	}

}
