package com.cynovia.toshiro.drawing.core;

/**
 * One sampled point of a stroke: its position, the width drawn there and the finger's speed
 * when it was taken, from the velocity tracker's x and y components.
 */
public class StrokePoint {
	public float x, y;
	public float width;
	public float speed;

	public StrokePoint(float x, float y, float velocityX, float velocityY) {
		this.x = x;
		this.y = y;
		this.speed = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
	}
}
