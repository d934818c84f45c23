/*
 * Bundle of final references posted to the drawing layout: the simplified area in map coordinates,
 * its drawable Path, and the screen points behind both.
 */
package it.seat.mapdrawarea.widget;

import android.graphics.Path;
import android.graphics.Point;

import it.seat.mapdrawarea.MathUtils;

import java.util.List;

public class PathSimplifierResult {
    final MathUtils.AreaResult simplifiedArea;
    final Path simplifiedPath;
    final List<Point> simplifiedPointList;

    public PathSimplifierResult(MathUtils.AreaResult simplifiedArea, Path simplifiedPath, List<Point> simplifiedPointList) {
        this.simplifiedArea = simplifiedArea;
        this.simplifiedPath = simplifiedPath;
        this.simplifiedPointList = simplifiedPointList;
    }
}
