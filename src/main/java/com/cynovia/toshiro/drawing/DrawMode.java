/*
 * FULL redraws a whole stroke; PARTIAL draws only what was added since the last draw.
 */
package com.cynovia.toshiro.drawing;

public enum DrawMode {
	FULL,
	PARTIAL;
}
