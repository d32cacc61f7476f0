package com.cynovia.toshiro.core;

import android.view.View;

/**
 * The touched view and where the touch went down, kept in static fields. One instance exists per process.
 */
final class CanvasViewState {
    public static float touchDownX;
    public static float touchDownY;
    public static View view;
}
