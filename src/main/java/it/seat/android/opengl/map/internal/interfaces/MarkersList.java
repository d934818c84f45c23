/*
 * Marker collection built on MapObjectList that adds a lookup from a tapped UTM point to a
 * MarkerImpl and a forced redraw.
 */
package it.seat.android.opengl.map.internal.interfaces;

import it.seat.android.opengl.map.internal.MarkerImpl;
import it.seat.android.opengl.map.model.MarkerOptions;
import it.seat.android.opengl.map.model.Utm;

public interface MarkersList extends MapObjectList<MarkerImpl, MarkerOptions> {
  MarkerImpl tap(Utm point);
  void forceDraw();
}
