package com.cynovia.toshiro.core;

import android.graphics.Matrix;

/**
 * Receives notice of resets, index changes and transform steps; onTransform carries per-step
 * deltas along with the resulting matrix.
 */
public interface TransformListener {
	
	void onReset();
	void onIndexChange(int index);
	void onTransform(float dX, float dY, float dS, float
            dR, Matrix matrix);
}
