/*
 * Supplies the points that a FingerPaintView redraws on every frame in live mode.
 */
package it.seat.mapdrawarea.widget;

import android.graphics.Point;

import java.util.List;

public interface LivePathSource {
    List<Point> getLivePath();
}
