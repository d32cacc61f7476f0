package com.cynovia.toshiro.drawing;

/**
 * Maps a point's d value to a divisor used in PressureStroke width.
 */
public enum WidthMode {
	FasterThinner {
		@Override
		float scale(float pressure) {
			return pressure;
		}
	},
	FasterThicker {
		@Override
		float scale(float pressure) {
			return 1.0f / pressure;
		}
	};
	
	abstract float scale(float pressure);
}
