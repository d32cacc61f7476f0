package com.cynovia.toshiro.drawing;

/**
 * Maps a point's speed to a divisor used in PressureStroke width.
 */
public enum WidthMode {
	FasterThinner {
		@Override
		float scale(float speed) {
			return speed;
		}
	},
	FasterThicker {
		@Override
		float scale(float speed) {
			return 1.0f / speed;
		}
	};
	
	abstract float scale(float speed);
}
