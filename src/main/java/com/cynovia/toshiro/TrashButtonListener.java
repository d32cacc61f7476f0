/*
 * Drives the home screen's trash button. Drag start and end ask the activity to update the button.
 * A drop on the button flips an armed flag kept in a view tag, switching the label between the
 * trash and empty-trash captions. Every drop then shows the trash.
 */
package com.cynovia.toshiro;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynovia.toshiro.core.TrashTouchListener;

final class TrashButtonListener extends TrashTouchListener {
	final HomeActivity activity;
	
	TrashButtonListener(HomeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDropOnTrash(View view) {
		TextView tvTrashCount = activity.findViewById(R.id.tvTrashCount);
		// The count is parsed from the label text, so that text must be a plain integer.
		int trashCount = Integer.parseInt(tvTrashCount.getText().toString());
		
		if (trashCount != 0) { // do nothing if trash is empty
			Button trash = (Button) view;
			// A missing tag counts as unarmed. The first drop stores true and shows the
			// empty-trash caption; the next stores false and restores the trash caption.
			boolean armed = trash.getTag(
				R.string.tag_swipe) == null ?
					false : (Boolean) trash.getTag(R.string.tag_swipe);

			// update click logic
			trash.setTag(R.string.tag_swipe, Boolean.valueOf(!armed));
			
			Resources r = activity.getResources();
			
			// update texts
			String actionText;
			if (armed) {
				actionText = r.getString(R.string.trash);
			} else {
				actionText = r.getString(R.string.empty_trash);
			}
			trash.setText(actionText);
		}

		// always refresh view
		activity.selectTrash();
	}
	
	@Override
	public void onDragStart(@SuppressWarnings("unused") View view) {
		activity.updateTrashButton(false, true);
	}
	
	@Override
	public void onDragEnd(@SuppressWarnings("unused") View view) {
		activity.updateTrashButton(true, true);
	}
}
