package com.cynovia.toshiro.core;

import android.view.View;

/**
 * Shared view and scroll offsets, kept in static fields. One instance exists per process.
 */
final class CanvasViewState {
    public static float offsetX;
    public static float offsetY;
    public static View view;
}
