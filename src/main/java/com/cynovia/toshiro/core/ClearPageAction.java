/*
 * Undo record that wipes a page's strokes and bitmap, keeping a full bitmap copy and the stroke
 * list so revert can put both back.
 */
package com.cynovia.toshiro.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.cynovia.toshiro.drawing.Stroke;

import java.util.ArrayList;

public class ClearPageAction implements UndoableAction {
    private Page page;
    private Bitmap snapshot;
    private ArrayList<Stroke> savedItems = new ArrayList<>();

    public ClearPageAction(Page layer) {
        // Save current state
        snapshot = Bitmap.createBitmap(layer.getBitmap());
        // Both copies are taken before apply, which the constructor calls next and which empties
        // this same list and bitmap.
        savedItems.addAll(layer.getItems());
        page = layer;
        apply();
    }

    @Override
    public void apply() {
        // Clear layer
        page.getItems().clear();
        page.setInMemory(true);
        page.getBitmap().eraseColor(Color.TRANSPARENT);
    }

    @Override
    public void revert() {
        Canvas c = new Canvas(page.getBitmap());
        Paint p = new Paint();
        // SRC mode overwrites the cleared pixels with the snapshot, transparent ones included,
        // instead of blending over them.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        p.setFilterBitmap(true);
        p.setDither(true);
        p.setAntiAlias(true);
        c.drawBitmap(snapshot, 0, 0, p);
        page.getItems().addAll(savedItems);
        page.setInMemory(true);
    }

    @Override
    public float getSizeMb() {
        // A 1000x1000 snapshot at 4 bytes per pixel is 4,000,000 bytes, about 3.81 MB.
        return snapshot.getByteCount() / 1024f / 1024f;
    }


    @Override
    public Page getLayer() {
        return page;
    }
}
