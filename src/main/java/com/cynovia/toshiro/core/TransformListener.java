package com.cynovia.toshiro.core;

import android.graphics.Matrix;

/**
 * Receives notice of resets, finished saves and restored views; onTransform carries the restored
 * page, scale and offsets along with the matrix.
 */
public interface TransformListener {
	
	void onReset();
	void onSaveFinished(int reason);
	void onTransform(float page, float scale, float offsetX, float offsetY, Matrix matrix);
}
